// Stand-in of the PSPDFKit SDK's coordinator of a PdfActivity's user interface: hides its toolbars.
package com.pspdfkit.internal.ui;

import android.view.View;

class UserInterfaceCoordinator {
    private final View toolbars;

    UserInterfaceCoordinator(View toolbars) {
        this.toolbars = toolbars;
    }

    void hideUserInterface() {
        toolbars.setVisibility(View.GONE);
    }
}
