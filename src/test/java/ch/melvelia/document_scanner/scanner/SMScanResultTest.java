/*
 * Checks that an SMScanResult survives Java serialisation with its result type and its corners in
 * the editor's order intact, and that a result built with no corner list counts as empty.
 */
package ch.melvelia.document_scanner.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SMScanResultTest {

    @Test
    public void cornersOfTheEditorsOrderSurviveSerialization() throws Exception {
        // The corners are given as top left, bottom left, top right and bottom right, as the
        // getters below confirm.
        SMScanResult result = new SMScanResult(SMScanResult.ImageTestResult.MANUAL_DEFINED, Arrays.asList(
                new PointF(0.1f, 0.2f), new PointF(0.1f, 0.9f), new PointF(0.8f, 0.2f), new PointF(0.8f, 0.9f)));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(result);
        SMScanResult read = (SMScanResult) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

        assertEquals(SMScanResult.ImageTestResult.MANUAL_DEFINED, read.resultType);
        // A manually defined border is not counted as a successful scan.
        assertFalse(read.isSuccess());
        // The corners are floats, so 0.1f read back as a double differs from 0.1 in its low
        // digits. The tolerance of 1e-6 absorbs that.
        assertEquals(0.1, read.getTopLeft().x, 1e-6);
        assertEquals(0.9, read.getBottomLeft().y, 1e-6);
        assertEquals(0.8, read.getTopRight().x, 1e-6);
        assertEquals(0.9, read.getBottomRight().y, 1e-6);
    }

    @Test
    public void aResultWithoutCornersIsEmpty() {
        assertTrue(new SMScanResult(SMScanResult.ImageTestResult.FAILED, null).isEmpty());
    }
}
