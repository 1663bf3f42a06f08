// Stand-in of the PSPDFKit SDK's page editor of the thumbnail grid: the pages selected in it.
package com.pspdfkit.internal;

import com.pspdfkit.document.editor.PdfDocumentEditor;

import java.util.Set;
import java.util.TreeSet;

public class PageSelectionEditor implements PdfDocumentEditor {
    private final TreeSet<Integer> selectedPages = new TreeSet<>();

    public void setSelectedPages(Set<Integer> pages) {
        selectedPages.clear();
        selectedPages.addAll(pages);
    }

    public Set<Integer> getSelectedPages() {
        return selectedPages;
    }

    /** The first selected page, or null when none is selected. */
    public Integer getSelectedPageIndex() {
        return selectedPages.isEmpty() ? null : selectedPages.first();
    }
}
