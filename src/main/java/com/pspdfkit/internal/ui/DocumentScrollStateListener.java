/*
 * Watches document scrolling and hides the controller's user interface once the user starts
 * dragging the page. Position updates are ignored, so only the change of scroll state matters.
 */
package com.pspdfkit.internal.ui;

import androidx.annotation.NonNull;

import com.pspdfkit.listeners.scrolling.DocumentScrollListener;
import com.pspdfkit.listeners.scrolling.ScrollState;
import com.pspdfkit.ui.PdfFragment;

class DocumentScrollStateListener implements DocumentScrollListener {
    @NonNull
    private final MainUiController mainUiController;

    DocumentScrollStateListener(@NonNull MainUiController mainUiController) {
        this.mainUiController = mainUiController;
    }

    @Override
    public void onDocumentScrolled(@NonNull PdfFragment pdfFragment, int xStart, int yStart, int xEnd, int yEnd, int diffX, int diffY) {

    }

    @Override
    public void onScrollStateChanged(@NonNull PdfFragment pdfFragment, @NonNull ScrollState scrollState) {
        // Only the DRAGGED state hides the interface. When the controller has no interface
        // coordinator set, a drag does nothing.
        if (scrollState == ScrollState.DRAGGED && mainUiController.userInterfaceCoordinator != null) {
            mainUiController.userInterfaceCoordinator.hideUserInterface();
        }
    }
}
