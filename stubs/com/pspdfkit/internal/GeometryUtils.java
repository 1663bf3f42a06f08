// Stand-in of the PSPDFKit SDK's geometry helpers: bounding box and the crossing of two lines.
package com.pspdfkit.internal;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.List;

public final class GeometryUtils {
    private GeometryUtils() {
    }

    /** The smallest rectangle holding all the given ones, in PDF coordinates (top above bottom). */
    public static RectF getBoundingBox(List<RectF> rects) {
        RectF box = new RectF(Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE);
        for (RectF rect : rects) {
            box.left = Math.min(box.left, Math.min(rect.left, rect.right));
            box.right = Math.max(box.right, Math.max(rect.left, rect.right));
            box.top = Math.max(box.top, Math.max(rect.top, rect.bottom));
            box.bottom = Math.min(box.bottom, Math.min(rect.top, rect.bottom));
        }
        return box;
    }

    /** The point where the line through (x1, y1) and (x2, y2) crosses the line through (x3, y3) and (x4, y4). */
    public static PointF intersectLines(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        float d = (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4);
        float a = x1 * y2 - y1 * x2;
        float b = x3 * y4 - y3 * x4;
        return new PointF((a * (x3 - x4) - (x1 - x2) * b) / d, (a * (y3 - y4) - (y1 - y2) * b) / d);
    }
}
