// Stand-in of the PSPDFKit SDK's resize state: the initial bounds and how far each side has moved from them.
package com.pspdfkit.internal;

import android.graphics.RectF;

public class ResizeState {
    private RectF initialBounds = new RectF();
    /** The caller's rectangle: how far each side has moved from the initial bounds. */
    private RectF resizeBounds = new RectF();

    public void update(RectF initialBounds, RectF resizeBounds) {
        this.initialBounds = initialBounds;
        this.resizeBounds = resizeBounds;
    }

    public float getLeft() {
        return initialBounds.left + resizeBounds.left;
    }

    public float getTop() {
        return initialBounds.top + resizeBounds.top;
    }

    public float getRight() {
        return initialBounds.right + resizeBounds.right;
    }

    public float getBottom() {
        return initialBounds.bottom + resizeBounds.bottom;
    }

    public float getWidth() {
        return Math.abs(getRight() - getLeft());
    }

    public float getHeight() {
        return Math.abs(getTop() - getBottom());
    }

    public RectF getResizeBounds() {
        return resizeBounds;
    }

    public RectF getInitialBounds() {
        return initialBounds;
    }
}
