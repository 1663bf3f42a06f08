// Stand-in of the PSPDFKit SDK's switch map of a resize handle's axis (ResizeGuideDrawer.getHandleAxis) to its guide's case.
package com.pspdfkit.internal;

public final class ResizeAxisMapper {
    private ResizeAxisMapper() {
    }

    public static int map(int handleAxis) {
        switch (handleAxis) {
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return 3;
            case 5:
                return 4;
            default:
                return 0;
        }
    }
}
