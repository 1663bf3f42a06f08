// Stand-in of the PSPDFKit SDK's style of the resize guide line.
package com.pspdfkit.internal;

public class GuideStyle {
    public final int color;
    public final float strokeWidth;
    /** How far the guide line reaches past the handles, in pixels. */
    public final float offset;

    public GuideStyle(int color, float strokeWidth, float offset) {
        this.color = color;
        this.strokeWidth = strokeWidth;
        this.offset = offset;
    }
}
