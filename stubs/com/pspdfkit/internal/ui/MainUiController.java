// Stand-in of the PSPDFKit SDK's UI controller: holds what its listeners read, creates them and hands each to the part that calls it; no rendering.
package com.pspdfkit.internal.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.ViewContainer;
import com.pspdfkit.ui.DocumentCoordinator;
import com.pspdfkit.ui.DocumentDescriptor;
import com.pspdfkit.ui.PSPDFKitViews;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.inspector.PropertyInspectorCoordinatorLayoutController;
import com.pspdfkit.ui.search.SearchResultHighlighter;

public class MainUiController {
    final Activity activity;
    final PdfDocument document;
    final PdfFragment fragment;
    final PSPDFKitViews views;
    final FrameLayout toolbarCoordinatorLayout;
    final Toolbar toolbar;
    final UserInterfaceCoordinator userInterfaceCoordinator;
    final PropertyInspectorCoordinatorLayoutController propertyInspectorCoordinator =
            new PropertyInspectorCoordinatorLayoutController();
    final SearchResultHighlighter searchResultHighlighter = new SearchResultHighlighter();
    private final DocumentCoordinator documentCoordinator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable clearWindowFlags = new ClearWindowFlagsRunnable(this);
    /** How long the screen stays on after the last user interaction, in milliseconds. */
    private final long screenTimeout;

    public MainUiController(Activity activity, PdfDocument document, long screenTimeout) {
        this.activity = activity;
        this.document = document;
        this.screenTimeout = screenTimeout;
        fragment = new PdfFragment(document);
        ViewContainer viewContainer = new ViewContainer(activity);
        views = viewContainer;
        toolbarCoordinatorLayout = new FrameLayout(activity);
        toolbar = new Toolbar(activity);
        toolbarCoordinatorLayout.addView(toolbar);
        userInterfaceCoordinator = new UserInterfaceCoordinator(toolbarCoordinatorLayout);
        documentCoordinator = new DocumentCoordinator(DocumentDescriptor.fromDocumentSource(document.getDocumentSource()));

        fragment.addDocumentScrollListener(new DocumentScrollStateListener(this));
        fragment.addOnAnnotationSelectedListener(new SearchAnnotationSelectionListener(this));
        toolbar.setOnMenuItemClickListener(new MenuItemClickListener(this));
        propertyInspectorCoordinator.setPropertyInspectorLifecycleListener(new PropertyInspectorLifecycleAdapter(this));
        viewContainer.getSearchView().setSearchViewListener(new SearchResultListener(this, searchResultHighlighter));
        viewContainer.getThumbnailBarView().setOnPageChangedListener(new ThumbnailBarPageChangeListener(this));
        ThumbnailGridListener thumbnailGridListener = new ThumbnailGridListener(this);
        viewContainer.getThumbnailGridView().setOnPageClickListener(thumbnailGridListener);
        viewContainer.getThumbnailGridView().setOnDocumentSavedListener(thumbnailGridListener);
    }

    public PSPDFKitViews.Type getActiveView() {
        return views.getActiveViewType();
    }

    public void toggleView(PSPDFKitViews.Type type) {
        views.toggleView(type);
    }

    public DocumentCoordinator getDocumentCoordinator() {
        return documentCoordinator;
    }

    /** The activity's state: with the fragment's under "PdfActivity.FragmentState" if asked (the views keep none here). */
    public Bundle getActivityState(boolean includeFragmentState, boolean includeViewsState) {
        Bundle state = new Bundle();
        if (includeFragmentState) {
            Bundle fragmentState = new Bundle();
            fragmentState.putParcelable("PSPDFKit.ViewState", fragment.getViewState());
            state.putBundle("PdfActivity.FragmentState", fragmentState);
        }
        return state;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return activity.onOptionsItemSelected(item);
    }

    /** The host calls this on each user interaction: the screen stays on until screenTimeout passes without one. */
    public void onUserInteraction() {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        handler.removeCallbacks(clearWindowFlags);
        handler.postDelayed(clearWindowFlags, screenTimeout);
    }
}
