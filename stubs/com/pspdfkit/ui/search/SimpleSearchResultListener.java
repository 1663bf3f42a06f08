// Stand-in of the PSPDFKit SDK's listener of a search view's results, with empty methods to override.
package com.pspdfkit.ui.search;

import com.pspdfkit.document.search.SearchResult;

import java.util.List;

public class SimpleSearchResultListener {
    public void onMoreSearchResults(List<SearchResult> searchResults) {
    }

    public void onSearchCleared() {
    }

    public void onSearchResultSelected(SearchResult searchResult) {
    }
}
