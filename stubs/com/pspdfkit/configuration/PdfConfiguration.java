// Stand-in of the PSPDFKit SDK's document view configuration: the resize guides' settings.
package com.pspdfkit.configuration;

import java.util.List;

public class PdfConfiguration {
    private final float resizeGuideSnapAllowance;
    private final List<Integer> guideLineIntervals;

    public PdfConfiguration(float resizeGuideSnapAllowance, List<Integer> guideLineIntervals) {
        this.resizeGuideSnapAllowance = resizeGuideSnapAllowance;
        this.guideLineIntervals = guideLineIntervals;
    }

    public float getResizeGuideSnapAllowance() {
        return resizeGuideSnapAllowance;
    }

    /** The dash pattern of the guide line: lengths of the dashes and gaps. */
    public List<Integer> getGuideLineIntervals() {
        return guideLineIntervals;
    }
}
