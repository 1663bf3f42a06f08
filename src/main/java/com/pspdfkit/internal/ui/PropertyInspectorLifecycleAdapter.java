/*
 * Turns off keyboard focus on the main views and the toolbar layout while a property inspector is
 * shown, and turns it back on when the inspector is removed. Each callback sets one fixed state,
 * so display and remove calls are expected in pairs.
 */
package com.pspdfkit.internal.ui;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.ViewContainer;
import com.pspdfkit.ui.inspector.PropertyInspector;
import com.pspdfkit.ui.inspector.PropertyInspectorCoordinatorLayoutController;

class PropertyInspectorLifecycleAdapter implements PropertyInspectorCoordinatorLayoutController.PropertyInspectorLifecycleListener {
    @NonNull
    private final MainUiController mainUiController;

    PropertyInspectorLifecycleAdapter(@NonNull MainUiController mainUiController) {
        this.mainUiController = mainUiController;
    }

    /**
     * No preparation is needed; focus only changes on display and remove.
     */
    @Override
    public void onPreparePropertyInspector(@NonNull PropertyInspector propertyInspector) {
    }

    @Override
    public void onDisplayPropertyInspector(@NonNull PropertyInspector propertyInspector) {
        ((ViewContainer) mainUiController.views).setViewsFocusable(false);
        // FOCUS_BLOCK_DESCENDANTS stops every child of the toolbar layout from taking focus while
        // the inspector is up.
        mainUiController.toolbarCoordinatorLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    @Override
    public void onRemovePropertyInspector(@NonNull PropertyInspector propertyInspector) {
        ((ViewContainer) mainUiController.views).setViewsFocusable(true);
        // FOCUS_AFTER_DESCENDANTS lets the toolbar's children take focus again, with the layout
        // itself taking focus only when no child does.
        mainUiController.toolbarCoordinatorLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    }
}
