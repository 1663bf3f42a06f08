// Stand-in of the PSPDFKit SDK's theme manager: the one guide style of this stand-in's theme.
package com.pspdfkit.internal;

import android.graphics.Color;

public final class ThemeManager {
    private ThemeManager() {
    }

    public static GuideStyle getGuideStyle() {
        return new GuideStyle(Color.rgb(33, 150, 243), 2f, 20f);
    }
}
