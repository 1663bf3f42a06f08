/*
 * Robolectric test of the border editor, using the document-scanner activity helpers for hosting,
 * starting, importing a page and waiting. It imports a page, drags one corner of the editor's
 * default border, and saves. It then checks the stored manual scan result and the size of the
 * cropped image. Finally it reopens the editor, makes a second drag, and presses reset to check
 * that the border returns to the saved corners rather than to the default.
 */
package ch.melvelia.document_scanner.ui.fragments;

import static ch.melvelia.document_scanner.ui.SMDocumentScannerActivityTest.importPage;
import static ch.melvelia.document_scanner.ui.SMDocumentScannerActivityTest.settle;
import static ch.melvelia.document_scanner.ui.SMDocumentScannerActivityTest.start;
import static ch.melvelia.document_scanner.ui.SMDocumentScannerActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import ch.melvelia.document_scanner.R;
import ch.melvelia.document_scanner.camera.PictureManager;
import ch.melvelia.document_scanner.model.SMPageModel;
import ch.melvelia.document_scanner.scanBorderEdit.BorderEditSurfaceView;
import ch.melvelia.document_scanner.scanner.SMScanResult;
import ch.melvelia.document_scanner.ui.SMDocumentScannerActivityTest;
import ch.melvelia.document_scanner.ui.fragments.FragmentStateHandler.FragmentType;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.imgcodecs.Imgcodecs;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BorderEditFragmentTest {

    @Before
    public void setUp() {
        SMDocumentScannerActivityTest.host();
    }

    @After
    public void tearDown() {
        SMDocumentScannerActivityTest.leave();
    }

    /** The user drags a finger on the view from one point to another */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // All four events share one down time, and their event times step by 50 ms. The view
        // therefore sees a down, a move to the midpoint, a move to the target and an up, as in a
        // real drag.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void draggedCornerIsSavedAndTheBorderResets() throws Exception {
        Activity activity = start();
        SMPageModel page = importPage(activity);
        activity.findViewById(R.id.button_edit_border).performClick();
        settle();
        // the page has no border yet: the editor's default one, on the whole picture's surface (320 x 320)
        BorderEditSurfaceView border = activity.findViewById(R.id.surfaceView);
        // Moves the corner at (100, 100) to (20, 40) on the 320 x 320 surface.
        drag(border, 100, 100, 20, 40);
        // The corners right after the first drag, kept so they can be compared with the editor
        // after reset.
        List edited = border.getEdgePoints();
        activity.findViewById(R.id.imageViewSaveButton).performClick();
        settle();
        // Saving returns to the page overview.
        assertEquals(FragmentType.SCAN_OVERVIEW, FragmentStateHandler.getInstance().getCurrentFragment());
        // Page processing continues after the fragment changes, so the result is read only once
        // the page is finished and the picture manager is stable.
        waitFor(() -> page.isFinished() && PictureManager.getInstance().isStable());

        SMScanResult result = page.getScanResult();
        // A border placed by hand is stored as MANUAL_DEFINED rather than as a detection result.
        assertEquals(SMScanResult.ImageTestResult.MANUAL_DEFINED, result.resultType);
        // Corners are stored as fractions of the 320 surface. The dragged corner (20, 40) becomes
        // 20 / 320 = 0.0625 and 40 / 320 = 0.125.
        assertEquals(Arrays.asList(new Point(.0625, .125), new Point(.3125, 1), new Point(1, .3125), new Point(1, 1)),
                Arrays.asList(result.getTopLeft(), result.getBottomLeft(), result.getTopRight(), result.getBottomRight()));
        // the imported photo is Robolectric's 100 x 100 picture: cut to the border's longest sides, less the 1% inset
        Mat cropped = Imgcodecs.imread(page.getCroppedImage().getPath());
        // Traced from the stored corners on the 100 x 100 picture, the top edge is about 95.6 px
        // long. Less 1% that gives about 94.6, hence 95. The left edge is about 91.0 px, less 1%
        // about 90.1, hence 90. The tolerance of 1 absorbs the rounding.
        assertEquals(95, cropped.cols(), 1);
        assertEquals(90, cropped.rows(), 1);

        activity.findViewById(R.id.button_edit_border).performClick();
        settle();
        border = activity.findViewById(R.id.surfaceView);
        // A second drag near the bottom-right corner changes the points, so reset has something to
        // undo.
        drag(border, 300, 300, 200, 250);
        assertNotEquals(edited, border.getEdgePoints());
        activity.findViewById(R.id.buttonBorderEditReset).performClick();
        // Reset restores the border saved on the page, not the editor's default border.
        assertEquals(edited, border.getEdgePoints());
    }
}
