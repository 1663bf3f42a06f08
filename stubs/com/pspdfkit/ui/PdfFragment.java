// Stand-in of the PSPDFKit SDK's PdfFragment: current page, viewport, navigation history, scroll and annotation selection listeners; no rendering.
package com.pspdfkit.ui;

import android.graphics.RectF;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.ViewStateParcelable;
import com.pspdfkit.listeners.scrolling.DocumentScrollListener;
import com.pspdfkit.listeners.scrolling.ScrollState;
import com.pspdfkit.ui.navigation.NavigationBackStack;
import com.pspdfkit.ui.special_mode.manager.OnAnnotationSelectedListenerAdapter;

import java.util.ArrayList;
import java.util.List;

public class PdfFragment {
    private final PdfDocument document;
    private final NavigationBackStack navigationHistory = new NavigationBackStack();
    private final List<DocumentScrollListener> scrollListeners = new ArrayList<>();
    private final List<OnAnnotationSelectedListenerAdapter> annotationSelectedListeners = new ArrayList<>();
    private final RectF viewport = new RectF();
    private int pageIndex;
    private int navigationStartPage;

    public PdfFragment(PdfDocument document) {
        this.document = document;
    }

    public int getPageCount() {
        return document.getPageCount();
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /** Navigation from here to the page at endNavigation() goes into the history. */
    public void beginNavigation() {
        navigationStartPage = pageIndex;
    }

    public void endNavigation() {
        if (pageIndex != navigationStartPage) {
            navigationHistory.push(navigationStartPage);
        }
    }

    public NavigationBackStack getNavigationHistory() {
        return navigationHistory;
    }

    /** Shows the given rectangle (PDF coordinates) of the given page. */
    public void scrollTo(RectF rect, int pageIndex, long animationDuration, boolean zoom) {
        // Only the page and viewport are set, at once; animationDuration and zoom are ignored in
        // this stub, whereas PSPDFKit's fragment animates the scroll over the given duration and
        // can zoom to the rectangle.
        this.pageIndex = pageIndex;
        viewport.set(rect);
    }

    public ViewStateParcelable getViewState() {
        return new ViewStateParcelable(new RectF(viewport), pageIndex, 1f);
    }

    public void addDocumentScrollListener(DocumentScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void addOnAnnotationSelectedListener(OnAnnotationSelectedListenerAdapter listener) {
        annotationSelectedListeners.add(listener);
    }

    /** The user drags the document and lets go. */
    public void drag() {
        for (DocumentScrollListener listener : scrollListeners) {
            listener.onScrollStateChanged(this, ScrollState.DRAGGED);
            listener.onScrollStateChanged(this, ScrollState.IDLE);
        }
    }

    /** The user selects the annotation. */
    public void setSelectedAnnotation(Annotation annotation) {
        for (OnAnnotationSelectedListenerAdapter listener : annotationSelectedListeners) {
            listener.onAnnotationSelected(annotation, false);
        }
    }
}
