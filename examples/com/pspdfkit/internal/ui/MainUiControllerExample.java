/*
 * Drives a MainUiController over a 5-page document under Robolectric, one user action at a time,
 * and prints the state each action leaves. The actions are a selected search result, a drag, a
 * thumbnail bar page change, a thumbnail grid click, and a top-left resize of an annotation view
 * through ResizeGuideDrawer. The controller's views, fragment and toolbar layout are read directly
 * after each step. Order matters, because each step starts from the page and navigation history
 * the previous one left.
 */
package com.pspdfkit.internal.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.DocumentSource;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.search.SearchResult;
import com.pspdfkit.internal.ViewContainer;
import com.pspdfkit.internal.views.annotations.AnnotationView;
import com.pspdfkit.internal.views.annotations.ResizeGuideDrawer;
import com.pspdfkit.ui.PSPDFKitViews;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Plays the host of the PSPDFKit pieces: a document of 5 pages in the stand-in SDK, and a user's gestures on it. */
@RunWith(RobolectricTestRunner.class)
public class MainUiControllerExample {

    @Test
    public void run() throws InterruptedException {
        Activity activity = Robolectric.setupActivity(Activity.class);
        PdfDocument document = new PdfDocument(new DocumentSource(Uri.parse("file:///sample.pdf"), null), 5);
        MainUiController controller = new MainUiController(activity, document, 60000);
        // The cast reaches the concrete container, whose search, thumbnail bar and grid views the
        // steps below drive.
        ViewContainer views = (ViewContainer) controller.views;

        // A hit on page index 2; each RectF is given with top larger than bottom, as are the
        // annotation bounds and page rect further down.
        SearchResult result = new SearchResult(2, new SearchResult.TextBlock(Arrays.asList(
                new RectF(72, 700, 200, 688), new RectF(72, 686, 150, 674))));
        controller.toggleView(PSPDFKitViews.Type.VIEW_SEARCH);
        views.getSearchView().addSearchResults(Collections.singletonList(result));
        views.getSearchView().selectSearchResult(result);
        System.out.println("search result selected: page " + controller.fragment.getPageIndex()
                + ", scrolled to " + controller.fragment.getViewState().viewport);

        controller.fragment.drag();
        System.out.println("document dragged: toolbars " + (controller.toolbarCoordinatorLayout.getVisibility() == View.VISIBLE ? "shown" : "hidden"));

        views.getThumbnailBarView().changePage(4);
        // Waits 600 ms of wall time, then runs everything on the main looper, so work the page
        // change schedules has had its chance to finish before page and history are read.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("thumbnail bar to page 4: page " + controller.fragment.getPageIndex()
                + ", back history " + controller.fragment.getNavigationHistory().getBackItems());

        controller.toggleView(PSPDFKitViews.Type.VIEW_THUMBNAIL_GRID);
        views.getThumbnailGridView().clickPage(1);
        System.out.println("grid page 1 clicked: page " + controller.fragment.getPageIndex()
                + ", back history " + controller.fragment.getNavigationHistory().getBackItems()
                + ", view shown " + controller.getActiveView());

        AnnotationView annotationView = new AnnotationView(activity, 1f);
        // Laid out at 100 x 100, so the view has a size before the guide drawer is built on it.
        annotationView.layout(0, 0, 100, 100);
        ResizeGuideDrawer guides = new ResizeGuideDrawer(annotationView, new PdfConfiguration(10f, Arrays.asList(7, 7)));
        RectF bounds = new RectF(100, 300, 200, 200);
        RectF moved = new RectF(-10, 13, 0, 0);
        // moved is passed in and printed again afterwards, so any change applyResize makes to it
        // in place shows in the output; bounds is passed twice.
        boolean snapped = guides.applyResize(moved, AnnotationView.ResizeHandle.TOP_LEFT, bounds, bounds,
                new RectF(0, 792, 612, 0), false, Float.MAX_VALUE, Float.MAX_VALUE);
        System.out.println("annotation " + bounds + " resized by its top left handle by (-10, 13): snapped to the diagonal "
                + snapped + ", sides moved by " + moved);
    }
}
