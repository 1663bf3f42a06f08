package ch.melvelia.document_scanner.scanBorderEdit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Test shadow of every SurfaceView (robolectric.properties): its holder hands out a canvas over a bitmap of the
 * view's size, as a device's surface does, where Robolectric's own hands out none.
 */
@Implements(SurfaceView.class)
public class ShadowDrawingSurfaceView extends ShadowSurfaceView {

    private final DrawingSurfaceHolder holder = new DrawingSurfaceHolder();

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    /**
     * Robolectric's own code gets the same drawing holder as getHolder.
     */
    @Override
    public FakeSurfaceHolder getFakeSurfaceHolder() {
        return holder;
    }

    private class DrawingSurfaceHolder extends FakeSurfaceHolder {
        @Override
        public Canvas lockCanvas() {
            // Both overloads hand out the same kind of canvas.
            return lockCanvas(null);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            // A view not yet laid out is 0 x 0, and Bitmap.createBitmap throws on a zero size,
            // hence at least 1. Each lock gives a new bitmap, so nothing drawn is kept between
            // locks.
            return new Canvas(Bitmap.createBitmap(Math.max(realView.getWidth(), 1), Math.max(realView.getHeight(), 1),
                    Bitmap.Config.ARGB_8888));
        }
    }
}
