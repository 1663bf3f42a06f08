// Stand-in of the PSPDFKit SDK's container of a PdfActivity's views: search view, thumbnail grid and bar; no rendering.
package com.pspdfkit.internal;

import android.content.Context;
import android.view.View;

import com.pspdfkit.ui.PSPDFKitViews;
import com.pspdfkit.ui.PdfThumbnailBar;
import com.pspdfkit.ui.PdfThumbnailGrid;
import com.pspdfkit.ui.search.PdfSearchView;

public class ViewContainer implements PSPDFKitViews {
    private final PdfSearchView searchView;
    private final PdfThumbnailGrid thumbnailGrid;
    private final PdfThumbnailBar thumbnailBar;

    public ViewContainer(Context context) {
        searchView = new PdfSearchView(context);
        thumbnailGrid = new PdfThumbnailGrid(context);
        thumbnailBar = new PdfThumbnailBar(context);
        searchView.setVisibility(View.GONE);
        thumbnailGrid.setVisibility(View.GONE);
    }

    public PdfSearchView getSearchView() {
        return searchView;
    }

    public PdfThumbnailGrid getThumbnailGridView() {
        return thumbnailGrid;
    }

    public PdfThumbnailBar getThumbnailBarView() {
        return thumbnailBar;
    }

    public void setViewsFocusable(boolean focusable) {
        searchView.setFocusable(focusable);
        thumbnailGrid.setFocusable(focusable);
        thumbnailBar.setFocusable(focusable);
    }

    @Override
    public Type getActiveViewType() {
        if (searchView.getVisibility() == View.VISIBLE) {
            return Type.VIEW_SEARCH;
        }
        return thumbnailGrid.getVisibility() == View.VISIBLE ? Type.VIEW_THUMBNAIL_GRID : Type.VIEW_NONE;
    }

    @Override
    public void toggleView(Type type) {
        Type active = getActiveViewType();
        if (active != Type.VIEW_NONE) {
            viewOf(active).setVisibility(View.GONE);
        }
        if (type != Type.VIEW_NONE && type != active) {
            viewOf(type).setVisibility(View.VISIBLE);
        }
    }

    private View viewOf(Type type) {
        return type == Type.VIEW_SEARCH ? searchView : thumbnailGrid;
    }
}
