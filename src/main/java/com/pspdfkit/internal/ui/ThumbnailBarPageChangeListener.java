/*
 * Turns thumbnail-bar page changes into one navigation session on the fragment. The first change
 * of a burst begins navigation. Each change sets the page and restarts a 500 ms timer. Navigation
 * ends only when that timer fires on the main thread, so rapid scrubbing counts as a single
 * navigation.
 */
package com.pspdfkit.internal.ui;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.AnalyticsTracker;
import com.pspdfkit.internal.DisposableUtils;
import com.pspdfkit.ui.PdfThumbnailBar;
import com.pspdfkit.ui.thumbnail.PdfThumbnailBarController;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

class ThumbnailBarPageChangeListener implements PdfThumbnailBar.OnPageChangedListener {

    @NonNull
    private final MainUiController mainUiController;
    /**
     * True from beginNavigation until the timer calls endNavigation. It keeps beginNavigation from
     * being called again in the middle of a burst.
     */
    boolean navigating = false;
    // Ends the navigation once no page change happened for 500 ms.
    @Nullable Disposable pageChangeTimer = null;

    ThumbnailBarPageChangeListener(@NonNull MainUiController mainUiController) {
        this.mainUiController = mainUiController;
    }

    @Override
    public void onPageChanged(@NonNull PdfThumbnailBarController pdfThumbnailBarController,
                              @IntRange(from = 0) int pageIndex) {
        AnalyticsTracker.getInstance().event("navigate_thumbnail_bar").addInt("page_index", pageIndex).send();

        if (!navigating) {
            mainUiController.fragment.beginNavigation();
            navigating = true;
        }

        mainUiController.fragment.setPageIndex(pageIndex);
        // Disposing the pending timer restarts the 500 ms wait, so endNavigation runs only after
        // page changes stop.
        DisposableUtils.dispose(pageChangeTimer);
        // The timer emits on RxJava's computation scheduler by default. observeOn moves the
        // callback to the main thread before it touches the fragment and the flag.
        pageChangeTimer = Observable.timer(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(unused -> {
            mainUiController.fragment.endNavigation();
            navigating = false;
        });
    }
}
