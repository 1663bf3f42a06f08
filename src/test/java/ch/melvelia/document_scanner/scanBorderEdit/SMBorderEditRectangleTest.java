/*
 * Checks that SMBorderEditRectangle, given four corners in an order whose sides cross, returns the
 * same corners ordered so that each side runs along an edge of the square.
 */
package ch.melvelia.document_scanner.scanBorderEdit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import ch.melvelia.document_scanner.camera.ImageProcessingManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SMBorderEditRectangleTest {

    @Test
    public void aCrossedBorderComesBackUncrossed() {
        // the app has the scanner's library loaded before any border is edited
        ImageProcessingManager.getInstance();
        // Taken in this order, the sides from (0,0) to (100,100) and from (100,0) to (0,100) are
        // the square's diagonals, so the outline crosses itself.
        List<PointF> corners = Arrays.asList(new PointF(0, 0), new PointF(100, 100), new PointF(100, 0), new PointF(0, 100));

        List points = new SMBorderEditRectangle(corners.get(0), corners.get(1), corners.get(2), corners.get(3)).getEdgePoints();

        // Comparing as sets checks that the same four corners come back while ignoring their new
        // order.
        assertEquals(new HashSet<>(corners), new HashSet<>(points));
        // each side now joins neighbouring corners of the square
        for (int i = 0; i < 4; i++) {
            PointF a = (PointF) points.get(i);
            PointF b = (PointF) points.get((i + 1) % 4);
            // The XOR holds only when neighbours share exactly one coordinate: a diagonal shares
            // none, and a repeated point shares both.
            assertTrue(a + " to " + b, a.x == b.x ^ a.y == b.y);
        }
    }
}
