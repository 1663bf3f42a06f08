/*
 * Adds horizontal spacing around each page card, with five times the offset before the first card
 * and after the last; with pxOffset 10 a middle card gets 10 on each side and a lone card gets 50
 * on each side.
 */
package ch.melvelia.document_scanner.ui.adapters;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Class to set Decoration around Items for spacing on the sides
 */
public class PageListDecoration extends RecyclerView.ItemDecoration {
    private int pxOffset;
    public PageListDecoration(int pxOffset){
        this.pxOffset = pxOffset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        int left = pos == 0 ? pxOffset * 5 : pxOffset;
        int right = pos == state.getItemCount()-1 ? pxOffset * 5 : pxOffset;
        outRect.set(left, 0, right, 0);
    }
}
