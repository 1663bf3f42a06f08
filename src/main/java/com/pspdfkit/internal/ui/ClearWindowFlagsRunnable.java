/*
 * Runnable that clears the keep-screen-on flag from the controller's activity window when it runs,
 * so the screen may turn off again after it is posted and executed.
 */
package com.pspdfkit.internal.ui;

import android.view.WindowManager;

import androidx.annotation.NonNull;

class ClearWindowFlagsRunnable implements Runnable {
    @NonNull
    private final MainUiController mainUiController;

    ClearWindowFlagsRunnable(
            @NonNull MainUiController mainUiController) {
        this.mainUiController = mainUiController;
    }

    @Override
    public void run() {
        mainUiController.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
