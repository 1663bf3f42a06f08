// Stand-in of the PSPDFKit SDK's annotation view: its resize handles sit on its corners and the middles of its sides.
package com.pspdfkit.internal.views.annotations;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

public class AnnotationView extends View {
    public enum ResizeHandle {
        TOP_LEFT, TOP_CENTER, TOP_RIGHT, CENTER_LEFT, CENTER_RIGHT, BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT
    }

    private final float zoomScale;

    public AnnotationView(Context context, float zoomScale) {
        super(context);
        this.zoomScale = zoomScale;
    }

    public float getZoomScale() {
        return zoomScale;
    }

    /** The handle's position in the view, read from its name (TOP/CENTER/BOTTOM, LEFT/CENTER/RIGHT). */
    public Point getHandlePosition(ResizeHandle handle) {
        String name = handle.name();
        int x = name.endsWith("LEFT") ? 0 : name.endsWith("RIGHT") ? getWidth() : getWidth() / 2;
        int y = name.startsWith("TOP") ? 0 : name.startsWith("BOTTOM") ? getHeight() : getHeight() / 2;
        return new Point(x, y);
    }
}
