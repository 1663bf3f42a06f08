/*
 * Passes search events to a result highlighter and scrolls the fragment to the chosen hit. New
 * batches of results are added to the highlights, and a cleared search removes them all. A
 * selected result becomes the highlighted one before the view moves to it.
 */
package com.pspdfkit.internal.ui;

import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.document.search.SearchResult;
import com.pspdfkit.internal.GeometryUtils;
import com.pspdfkit.ui.search.SearchResultHighlighter;
import com.pspdfkit.ui.search.SimpleSearchResultListener;

import java.util.List;

class SearchResultListener extends SimpleSearchResultListener {
    @NonNull
    private final SearchResultHighlighter highlighter;
    @NonNull
    private final MainUiController mainUiController;

    SearchResultListener(@NonNull MainUiController mainUiController,
                         @NonNull SearchResultHighlighter highlighter) {
        this.mainUiController = mainUiController;
        this.highlighter = highlighter;
    }

    @Override
    public void onMoreSearchResults(@NonNull List<SearchResult> searchResults) {
        highlighter.addSearchResults(searchResults);
    }

    @Override
    public void onSearchCleared() {
        highlighter.clearSearchResults();
    }

    @Override
    public void onSearchResultSelected(@Nullable SearchResult searchResult) {
        highlighter.setSelectedSearchResult(searchResult);
        // A null selection only clears the selected highlight and leaves the scroll position
        // unchanged.
        if (searchResult != null) {
            RectF boundingBox = GeometryUtils.getBoundingBox(searchResult.textBlock.pageRects);
            // The box grows by 10% of its size on each side. For example, a 100 x 20 box gets
            // insets of -10 and -2 and becomes 120 x 24, so the hit does not sit against the
            // screen edge.
            float extraMarginWidth = boundingBox.width() * 0.1f;
            float extraMarginHeight = boundingBox.height() * 0.1f;
            boundingBox.inset(-extraMarginWidth, -extraMarginHeight);
            // Scrolls over 200 ms to the padded box on the result's own page.
            mainUiController.fragment.scrollTo(boundingBox, searchResult.pageIndex,
                    200, false);
        }
    }
}
