/*
 * Robolectric tests for MainUiController, wired to a minimal host activity and a five-page
 * document. The tests drive the controller's child views and fragment directly, then check how the
 * controller reacts: hiding the UI on drag, routing toolbar items to the activity, and the
 * keep-screen-on timeout. They also cover focus while the property inspector is open, search
 * highlighting and scrolling, page navigation with history and analytics, and reloading or adding
 * documents after the grid saves or exports. One test swaps RxJava's computation scheduler, so
 * tearDown resets the plugins after every test.
 */
package com.pspdfkit.internal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.DocumentSource;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.search.SearchResult;
import com.pspdfkit.internal.AnalyticsTracker;
import com.pspdfkit.internal.PageSelectionEditor;
import com.pspdfkit.internal.ViewContainer;
import com.pspdfkit.internal.ViewStateParcelable;
import com.pspdfkit.ui.DocumentDescriptor;
import com.pspdfkit.ui.PSPDFKitViews;
import com.pspdfkit.ui.PdfThumbnailGrid;
import com.pspdfkit.ui.inspector.PropertyInspector;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainUiControllerTest {
    private HostActivity activity;
    private MainUiController controller;
    private ViewContainer views;

    public static class HostActivity extends Activity {
        /**
         * The last item passed to onOptionsItemSelected, so a test can see that a toolbar click
         * reached the activity.
         */
        MenuItem selectedItem;

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            selectedItem = item;
            return true;
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(HostActivity.class);
        // A five-page document. The 1000 passed to the controller matches the 1000 ms the
        // keep-screen-on test idles for.
        PdfDocument document = new PdfDocument(new DocumentSource(Uri.parse("file:///doc.pdf"), "secret"), 5);
        controller = new MainUiController(activity, document, 1000);
        // Cast to the concrete container to reach the search, thumbnail bar and grid views.
        views = (ViewContainer) controller.views;
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void draggingTheDocumentHidesTheUserInterface() {
        controller.fragment.drag();
        assertEquals(View.GONE, controller.toolbarCoordinatorLayout.getVisibility());
    }

    @Test
    public void aToolbarItemReachesOnOptionsItemSelected() {
        controller.toolbar.getMenu().add(0, 7, 0, "Search");
        // Returns true because the host's onOptionsItemSelected reports the item as handled.
        assertTrue(controller.toolbar.getMenu().performIdentifierAction(7, 0));
        assertEquals(7, activity.selectedItem.getItemId());
    }

    @Test
    public void theKeepScreenOnFlagIsClearedOnceTheTimeoutPassesAfterAnInteraction() {
        controller.onUserInteraction();
        // Idling the main looper for the whole timeout runs the delayed work that clears the flag.
        shadowOf(Looper.getMainLooper()).idleFor(1000, TimeUnit.MILLISECONDS);
        // A masked value of 0 means FLAG_KEEP_SCREEN_ON is no longer set on the window.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void aShownPropertyInspectorTakesTheFocusFromTheViewsAndToolbar() {
        controller.propertyInspectorCoordinator.showPropertyInspector(new PropertyInspector(activity));
        // While the inspector is shown, the search view loses focusability and the toolbar blocks
        // focus for its children. Hiding it restores both.
        assertFalse(views.getSearchView().isFocusable());
        assertEquals(ViewGroup.FOCUS_BLOCK_DESCENDANTS, controller.toolbarCoordinatorLayout.getDescendantFocusability());

        controller.propertyInspectorCoordinator.hidePropertyInspector();
        assertTrue(views.getThumbnailGridView().isFocusable());
        assertEquals(ViewGroup.FOCUS_AFTER_DESCENDANTS, controller.toolbarCoordinatorLayout.getDescendantFocusability());
    }

    @Test
    public void searchResultsAreHighlightedAndASelectedOneIsScrolledToWithA10PercentMargin() {
        // Rects are given as left, top, right, bottom with top above bottom. Their union is left
        // 10, top 100, right 110, bottom 60, which is 100 wide and 40 high.
        SearchResult result = new SearchResult(3, new SearchResult.TextBlock(Arrays.asList(
                new RectF(10, 100, 60, 80), new RectF(20, 80, 110, 60))));
        views.getSearchView().addSearchResults(Collections.singletonList(result));
        views.getSearchView().selectSearchResult(result);

        assertEquals(Collections.singletonList(result), controller.searchResultHighlighter.getSearchResults());
        assertSame(result, controller.searchResultHighlighter.getSelectedSearchResult());
        ViewStateParcelable viewState = controller.fragment.getViewState();
        assertEquals(3, viewState.currentPageIndex);
        // Adding a 10% margin to each side widens the union by 10 and heightens it by 4: (10 - 10,
        // 100 + 4, 110 + 10, 60 - 4) = (0, 104, 120, 56). The page index 3 comes from the search
        // result itself.
        assertEquals(new RectF(0, 104, 120, 56), viewState.viewport);
    }

    @Test
    public void selectingAnAnnotationClosesAnActiveSearchViewOrElseClearsTheSearch() {
        SearchResult result = new SearchResult(0, new SearchResult.TextBlock(Collections.singletonList(new RectF(0, 10, 10, 0))));
        views.getSearchView().addSearchResults(Collections.singletonList(result));
        // Opens the search view so that the first annotation selection has an active view to
        // close.
        controller.toggleView(PSPDFKitViews.Type.VIEW_SEARCH);

        // The first selection only closes the search view and keeps the results. The second, with
        // no view open, clears them.
        controller.fragment.setSelectedAnnotation(new Annotation());
        assertEquals(PSPDFKitViews.Type.VIEW_NONE, controller.getActiveView());
        assertEquals(1, controller.searchResultHighlighter.getSearchResults().size());

        controller.fragment.setSelectedAnnotation(new Annotation());
        assertTrue(controller.searchResultHighlighter.getSearchResults().isEmpty());
    }

    @Test
    public void thumbnailBarPageChangesNavigateAndEndTheNavigation500msAfterTheLast() {
        TestScheduler timer = new TestScheduler();
        // Returns the test scheduler for every computation scheduler request, so advanceTimeBy
        // controls the delay instead of real time.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> timer);
        // Page changes happen at 0 ms and 400 ms. At 800 ms only 400 ms have passed since the last
        // change.
        views.getThumbnailBarView().changePage(1);
        timer.advanceTimeBy(400, TimeUnit.MILLISECONDS);
        views.getThumbnailBarView().changePage(3);
        timer.advanceTimeBy(400, TimeUnit.MILLISECONDS);
        // Runs the work posted back to the main thread after the scheduler fired.
        shadowOf(Looper.getMainLooper()).idle();

        // The navigation itself is already applied: page 3 is shown and the analytics event
        // carries page index 3. History is still empty because the navigation has not ended.
        assertEquals(3, controller.fragment.getPageIndex());
        List<Bundle> events = AnalyticsTracker.getInstance().getSentEvents();
        assertEquals("navigate_thumbnail_bar", events.get(events.size() - 1).getString("event"));
        assertEquals(3, events.get(events.size() - 1).getInt("page_index"));
        assertTrue(controller.fragment.getNavigationHistory().getBackItems().isEmpty());

        // At 900 ms, 500 ms after the last change, the navigation ends. Only the starting page 0
        // enters the back history, not the intermediate page 1.
        timer.advanceTimeBy(100, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(0), controller.fragment.getNavigationHistory().getBackItems());
    }

    @Test
    public void aGridPageClickNavigatesAndHidesTheGrid() {
        controller.toggleView(PSPDFKitViews.Type.VIEW_THUMBNAIL_GRID);
        views.getThumbnailGridView().clickPage(2);

        assertEquals(2, controller.fragment.getPageIndex());
        // A grid click records the starting page 0 in history right away, and the grid closes.
        assertEquals(Collections.singletonList(0), controller.fragment.getNavigationHistory().getBackItems());
        assertEquals(PSPDFKitViews.Type.VIEW_NONE, controller.getActiveView());
    }

    @Test
    public void aSavedDocumentReloadsAtTheSelectedPageWithAnEmptiedHistory() {
        PdfThumbnailGrid grid = views.getThumbnailGridView();
        controller.toggleView(PSPDFKitViews.Type.VIEW_THUMBNAIL_GRID);
        // The page click closes the grid, so it is toggled open again before pages are selected.
        grid.clickPage(1);
        controller.toggleView(PSPDFKitViews.Type.VIEW_THUMBNAIL_GRID);
        ((PageSelectionEditor) grid.getDocumentEditor()).setSelectedPages(new HashSet<>(Arrays.asList(4, 2)));
        // With pages 4 and 2 selected, saving reloads the same document source at page 2. It also
        // clears the history, closes the grid and keeps a single document.
        grid.documentSaved();

        assertEquals(PSPDFKitViews.Type.VIEW_NONE, controller.getActiveView());
        assertTrue(controller.fragment.getNavigationHistory().getBackItems().isEmpty());
        DocumentDescriptor reloaded = controller.getDocumentCoordinator().getVisibleDocument();
        assertSame(controller.document.getDocumentSource(), reloaded.getDocumentSource());
        assertEquals(2, viewStateOf(reloaded).currentPageIndex);
        assertEquals(1, controller.getDocumentCoordinator().getDocuments().size());
    }

    @Test
    public void anExportedDocumentIsAddedAndShownAtItsFirstPageWhenTheSelectedOneIsBeyondTheDocument() {
        PdfThumbnailGrid grid = views.getThumbnailGridView();
        ((PageSelectionEditor) grid.getDocumentEditor()).setSelectedPages(Collections.singleton(7));
        Uri exported = Uri.parse("file:///exported.pdf");
        grid.documentExported(exported);

        DocumentDescriptor visible = controller.getDocumentCoordinator().getVisibleDocument();
        assertEquals(2, controller.getDocumentCoordinator().getDocuments().size());
        assertEquals(exported, visible.getDocumentSource().getFileUri());
        assertEquals("secret", visible.getDocumentSource().getPassword());
        assertEquals(0, viewStateOf(visible).currentPageIndex);
    }

    private static ViewStateParcelable viewStateOf(DocumentDescriptor descriptor) {
        // The view state is nested in the descriptor's saved state under the fragment-state
        // bundle; a missing bundle fails here rather than with a null dereference.
        Bundle fragmentState = descriptor.getState().getBundle("PdfActivity.FragmentState");
        assertNotNull(fragmentState);
        return fragmentState.getParcelable("PSPDFKit.ViewState");
    }
}
