/*
 * Connects RecyclerView's ItemTouchHelper to an ItemTouchHelperAdapter. A long press starts a
 * horizontal drag that reorders items of the same view type, and a horizontal swipe removes the
 * item. During a swipe the row follows the finger and fades out. When a gesture ends, opacity is
 * restored, holders implementing ItemTouchHelperViewHolder get their selected and cleared
 * callbacks, and the list scrolls to the row that stayed.
 */
package ch.melvelia.document_scanner.dragComponents;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    public static final float ALPHA_FULL = 1.0f;

    private final ItemTouchHelperAdapter mAdapter;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }


    /**
     * Indicates which directions the view should honor: drag to LEFT and RIGHT, swipe to START and END.
     * @param recyclerView the recyclerview
     * @param viewHolder the view
     * @return makeMovementFlags
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Dragging is horizontal only; the START and END swipe flags follow layout direction, so
        // they mirror in right-to-left layouts.
        final int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Rows of different view types are never swapped; returning false tells ItemTouchHelper
        // the move did not happen.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        // Reports the move as done to ItemTouchHelper whatever onItemMove returns.
        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Removal is left to the adapter, at the swiped row's current position.
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        // We only want his on Swipe
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fade out the view as it is swiped out of the parent's bounds
            float alpha = ALPHA_FULL - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
            // Example: a 400 px wide row swiped 100 px gives alpha 0.75, and a swipe of the full
            // width gives 0.
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            // Drags keep the default drawing.
            super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // On idle, ItemTouchHelper passes a null holder, which the instanceof check below also
        // rejects.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof ItemTouchHelperViewHolder) {
                ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // Swipes fade views by hand, so opacity is reset here before the view is reused;
        // super.clearView resets the translation.
        viewHolder.itemView.setAlpha(ALPHA_FULL);

        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }

        // scroll to the page we dragged, unless it was swiped away
        if (viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            recyclerView.smoothScrollToPosition(viewHolder.getAdapterPosition());
        }
    }
}
