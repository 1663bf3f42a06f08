/*
 * Ends any search when an annotation is selected. If the search view is the active view it is
 * closed by switching to no view; otherwise any existing search view has its results cleared.
 */
package com.pspdfkit.internal.ui;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.internal.ViewContainer;
import com.pspdfkit.ui.PSPDFKitViews;
import com.pspdfkit.ui.special_mode.manager.OnAnnotationSelectedListenerAdapter;

class SearchAnnotationSelectionListener extends OnAnnotationSelectedListenerAdapter {
    @NonNull
    private final MainUiController mainUiController;

    SearchAnnotationSelectionListener(@NonNull MainUiController mainUiController) {
        this.mainUiController = mainUiController;
    }

    @Override
    public void onAnnotationSelected(@NonNull Annotation annotation, boolean longPress) {
        // Selecting an annotation while searching closes the search view entirely. The else branch
        // runs only when search is not the active view but a search view exists.
        if (mainUiController.getActiveView() == PSPDFKitViews.Type.VIEW_SEARCH) {
            mainUiController.toggleView(PSPDFKitViews.Type.VIEW_NONE);
        } else if (((ViewContainer) mainUiController.views).getSearchView() != null) {
            // Clear the current search when an annotation gets selected.
            //noinspection ConstantConditions
            ((ViewContainer) mainUiController.views).getSearchView().clearSearch();
        }
    }
}
