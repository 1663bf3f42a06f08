package ch.melvelia.document_scanner.dragComponents;

import androidx.recyclerview.widget.RecyclerView;

// This interface is used to start the dragging of a ViewHolder
public interface OnStartDragListener {
    /**
     * Asks the owner to begin dragging the given holder.
     */
    void onStartDrag(RecyclerView.ViewHolder holder);
}
