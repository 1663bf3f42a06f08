/*
 * Checks that an EdgeLayout takes its scanResult from the current document's last page once that
 * page is processed. With a new, empty document the field is null. After a page is given a result
 * and marked FINISHED, a newly built layout holds that same result object.
 */
package ch.melvelia.document_scanner.ui.resizeView;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import ch.melvelia.document_scanner.model.ModelBase;
import ch.melvelia.document_scanner.model.SMPageModel;
import ch.melvelia.document_scanner.model.ScanManager;
import ch.melvelia.document_scanner.scanner.SMScanResult;
import ch.melvelia.document_scanner.ui.SMDocumentScannerActivityTest;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EdgeLayoutTest {

    @Test
    public void aStyledLayoutTakesTheLastPagesResultOnceItIsProcessed() {
        SMDocumentScannerActivityTest.host();
        Context context = RuntimeEnvironment.getApplication();
        ScanManager.getInstance().startNewDocument(false);
        assertNull(new EdgeLayout(context, null, 0).scanResult);

        SMPageModel page = ScanManager.getInstance().getDocument().newPage();
        // An empty corner list is enough because only object identity is asserted.
        page.setScanResult(new SMScanResult(SMScanResult.ImageTestResult.SUCCESS, Collections.emptyList()));
        page.setProcessingState(ModelBase.ProcessState.FINISHED);
        assertSame(page.getScanResult(), new EdgeLayout(context, null, 0).scanResult);
    }
}
