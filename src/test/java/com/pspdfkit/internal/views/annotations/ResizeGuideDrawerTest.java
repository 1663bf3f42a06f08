/*
 * Drives ResizeGuideDrawer with the side deltas of a resize and checks several things: when it
 * rewrites them so the bounds keep their aspect ratio, which guide it then draws on a 100 x 100
 * view, how the page limits a snapped resize, and that bounds stretched beyond 3 to 1 snap only at
 * the end of a resize. Each test calls applyResize, then updateGuidePath before drawing, and reads
 * the guide back from a recording canvas.
 */
package com.pspdfkit.internal.views.annotations;

import static com.pspdfkit.internal.views.annotations.AnnotationView.ResizeHandle.BOTTOM_CENTER;
import static com.pspdfkit.internal.views.annotations.AnnotationView.ResizeHandle.BOTTOM_LEFT;
import static com.pspdfkit.internal.views.annotations.AnnotationView.ResizeHandle.BOTTOM_RIGHT;
import static com.pspdfkit.internal.views.annotations.AnnotationView.ResizeHandle.CENTER_LEFT;
import static com.pspdfkit.internal.views.annotations.AnnotationView.ResizeHandle.CENTER_RIGHT;
import static com.pspdfkit.internal.views.annotations.AnnotationView.ResizeHandle.TOP_CENTER;
import static com.pspdfkit.internal.views.annotations.AnnotationView.ResizeHandle.TOP_LEFT;
import static com.pspdfkit.internal.views.annotations.AnnotationView.ResizeHandle.TOP_RIGHT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.pspdfkit.configuration.PdfConfiguration;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Bounds are in PDF coordinates (top above bottom); the resize rectangle holds how far each side moved. */
@RunWith(RobolectricTestRunner.class)
public class ResizeGuideDrawerTest {
    /**
     * A 100 x 100 square with top 100 over bottom 0, passed both as the annotation's bounds and as
     * the next bounds argument.
     */
    private static final RectF SQUARE = new RectF(0, 100, 100, 0);
    /**
     * Reaches 1000 beyond the square on every side, so it limits no resize unless a test passes a
     * smaller page.
     */
    private static final RectF PAGE = new RectF(-1000, 1000, 1000, -1000);
    private static final float MAX = Float.MAX_VALUE;
    // The guides on the 100 x 100 view, reaching 20 px (the guide offset) past the handles.
    private static final RectF DIAGONAL = new RectF(-20, -20, 120, 120);
    /**
     * A horizontal line at half the view's height, so its bounds have zero height.
     */
    private static final RectF ACROSS = new RectF(-20, 50, 120, 50);
    private static final RectF DOWN = new RectF(50, -20, 50, 120);

    /**
     * Recreated for each test in setUp, so guide state from one test never reaches another.
     */
    private ResizeGuideDrawer drawer;
    private RectF drawnGuide;

    @Before
    public void setUp() {
        AnnotationView view = new AnnotationView(RuntimeEnvironment.getApplication(), 1f);
        // Laid out at 100 x 100 px, so the drawn guides share the pixel space of the expected
        // rectangles.
        view.layout(0, 0, 100, 100);
        // A snap allowance of 10 and a dash pattern of 7 on, 7 off.
        drawer = new ResizeGuideDrawer(view, new PdfConfiguration(10f, Arrays.asList(7, 7)));
    }

    private RectF drawGuide() {
        // Cleared first so that a draw that strokes no path returns null instead of the previous
        // guide.
        drawnGuide = null;
        // The canvas subclass records the exact bounds of each stroked path instead of painting;
        // the 1 x 1 bitmap only backs it.
        drawer.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                drawnGuide = new RectF();
                path.computeBounds(drawnGuide, true);
            }
        });
        return drawnGuide;
    }

    @Test
    public void aResetClearsTheGuideAndACornerFarFromTheDiagonalDoesNotSnap() {
        // Builds a snapped guide first, so the null below shows that reset removed it.
        drawer.applyResize(new RectF(-10, 12, 0, 0), TOP_LEFT, SQUARE, SQUARE, PAGE, false, MAX, MAX);
        drawer.updateGuidePath();
        drawer.reset();
        assertNull(drawGuide());
        // 110 wide by 140 tall is 30 away from square, against 2 for the (-10, 12) resize, so
        // nothing snaps and false comes back.
        assertFalse(drawer.applyResize(new RectF(-10, 40, 0, 0), TOP_LEFT, SQUARE, SQUARE, PAGE, false, MAX, MAX));
    }

    @Test
    public void eachHandleSnapsTheBoundsToASquareAndDrawsTheGuideOfItsAxis() {
        // Each row holds a handle, the side deltas a drag from it produces and the guide expected
        // afterwards: corner handles move two sides and draw the diagonal, side handles move one
        // side.
        Object[][] cases = {
                {TOP_LEFT, new RectF(-10, 12, 0, 0), DIAGONAL},
                {TOP_RIGHT, new RectF(0, 12, 10, 0), DIAGONAL},
                {BOTTOM_LEFT, new RectF(-10, 0, 0, -12), DIAGONAL},
                {BOTTOM_RIGHT, new RectF(0, 0, 10, -12), DIAGONAL},
                {TOP_CENTER, new RectF(0, -8, 0, 0), ACROSS},
                {BOTTOM_CENTER, new RectF(0, 0, 0, 8), ACROSS},
                {CENTER_LEFT, new RectF(8, 0, 0, 0), DOWN},
                {CENTER_RIGHT, new RectF(0, 0, -8, 0), DOWN},
        };
        for (Object[] c : cases) {
            AnnotationView.ResizeHandle handle = (AnnotationView.ResizeHandle) c[0];
            RectF resize = (RectF) c[1];
            assertTrue(handle.name(), drawer.applyResize(resize, handle, SQUARE, SQUARE, PAGE, false, MAX, MAX));
            // Width delta plus 100 must equal height delta plus 100, so the bounds end square; the
            // TOP_LEFT input alone gives 110 by 112, so applyResize rewrote the deltas in place.
            assertEquals(handle.name(), resize.right - resize.left + 100, resize.top - resize.bottom + 100, 1e-3);
            drawer.updateGuidePath();
            // RectF equality compares exact floats, so the guide's ends must land exactly on the
            // expected pixels.
            assertEquals(handle.name(), c[2], drawGuide());
        }
    }

    @Test
    public void aSnappedCornerOutsideThePageMovesAlongTheDiagonalOntoThePageAndASideIsClampedToIt() {
        RectF resize = new RectF(-10, 12, 0, 0);
        assertTrue(drawer.applyResize(resize, TOP_LEFT, SQUARE, SQUARE, new RectF(-100, 105, 200, -100), false, MAX, MAX));
        // The snapped square would put its top above the page's top at 105, so the corner slides
        // back along the diagonal until the top lands on 105: left -5 and top +5 make 105 x 105.
        assertEquals(new RectF(-5, 5, 0, 0), resize);

        resize = new RectF(0, 0, -8, 0);
        drawer.applyResize(resize, CENTER_RIGHT, SQUARE, SQUARE, new RectF(-100, 200, 95, -100), false, MAX, MAX);
        // Snapping the -8 right side back to a square would put it at 100, past the page's right
        // edge at 95, so it stops there, a delta of -5, and the bounds stay 95 by 100.
        assertEquals(new RectF(0, 0, -5, 0), resize);
    }

    @Test
    public void boundsLongerThan3To1SnapOnlyWhenTheResizeEnds() {
        RectF wide = new RectF(0, 100, 400, 0);
        RectF resize = new RectF(-10, 3, 0, 0);
        // 410 by 103 while the drag goes on: bounds at 4 to 1 do not snap, and the deltas stay as
        // passed.
        assertFalse(drawer.applyResize(resize, TOP_LEFT, wide, wide, PAGE, false, MAX, MAX));
        assertEquals(new RectF(-10, 3, 0, 0), resize);

        // With the end flag set the height snaps to keep 4 to 1: 410 / 4 = 102.5, a top delta of
        // 2.5.
        assertTrue(drawer.applyResize(resize, TOP_LEFT, wide, wide, PAGE, true, MAX, MAX));
        assertEquals(new RectF(-10, 2.5f, 0, 0), resize);
    }
}
