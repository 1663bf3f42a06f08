package ch.melvelia.document_scanner.dragComponents;

// This class is used to ensure that the visual feedback of movement for items in the RecyclerView works correctly when items are reordered by the user.
public interface ItemTouchHelperViewHolder {
    /**
     * Called when a drag or swipe starts on this holder.
     */
    void onItemSelected();
    /**
     * Called when the interaction ends, after alpha is reset.
     */
    void onItemClear();
}
