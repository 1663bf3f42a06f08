/*
 * Forwards each toolbar menu item click to the controller's onOptionsItemSelected and returns that
 * result as the flag that says whether the click was handled.
 */
package com.pspdfkit.internal.ui;

import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

class MenuItemClickListener implements Toolbar.OnMenuItemClickListener {
    @NonNull
    private final MainUiController mainUiController;

    MenuItemClickListener(@NonNull MainUiController mainUiController) {
        this.mainUiController = mainUiController;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return mainUiController.onOptionsItemSelected(item);
    }
}
