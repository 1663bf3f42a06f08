// Stand-in of the PSPDFKit SDK's highlighter of search results: the results to highlight and the selected one; no drawing.
package com.pspdfkit.ui.search;

import com.pspdfkit.document.search.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class SearchResultHighlighter {
    private final List<SearchResult> searchResults = new ArrayList<>();
    private SearchResult selectedSearchResult;

    public void addSearchResults(List<SearchResult> results) {
        searchResults.addAll(results);
    }

    public void clearSearchResults() {
        searchResults.clear();
        selectedSearchResult = null;
    }

    public void setSelectedSearchResult(SearchResult searchResult) {
        selectedSearchResult = searchResult;
    }

    public List<SearchResult> getSearchResults() {
        return searchResults;
    }

    public SearchResult getSelectedSearchResult() {
        return selectedSearchResult;
    }
}
