// Stand-in of the PSPDFKit SDK's search view: results found, the one selected and the clearing reach its listener; it finds no text itself.
package com.pspdfkit.ui.search;

import android.content.Context;
import android.widget.FrameLayout;

import com.pspdfkit.document.search.SearchResult;

import java.util.List;

public class PdfSearchView extends FrameLayout {
    private SimpleSearchResultListener listener;

    public PdfSearchView(Context context) {
        super(context);
    }

    public void setSearchViewListener(SimpleSearchResultListener listener) {
        this.listener = listener;
    }

    /** The search has found these results. */
    public void addSearchResults(List<SearchResult> searchResults) {
        listener.onMoreSearchResults(searchResults);
    }

    /** The user selects the result. */
    public void selectSearchResult(SearchResult searchResult) {
        listener.onSearchResultSelected(searchResult);
    }

    public void clearSearch() {
        listener.onSearchCleared();
    }
}
