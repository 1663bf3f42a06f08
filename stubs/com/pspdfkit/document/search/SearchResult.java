// Stand-in of the PSPDFKit SDK's search result: the page and the text block (its rectangles on the page) found.
package com.pspdfkit.document.search;

import android.graphics.RectF;

import java.util.List;

public class SearchResult {
    public final int pageIndex;
    public final TextBlock textBlock;

    public SearchResult(int pageIndex, TextBlock textBlock) {
        this.pageIndex = pageIndex;
        this.textBlock = textBlock;
    }

    public static class TextBlock {
        /** The text's rectangles in PDF page coordinates. */
        public final List<RectF> pageRects;

        public TextBlock(List<RectF> pageRects) {
            this.pageRects = pageRects;
        }
    }
}
