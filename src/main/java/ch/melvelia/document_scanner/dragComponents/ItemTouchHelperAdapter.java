/*
 * Callbacks through which drag moves and swipe dismissals reach an adapter.
 */
package ch.melvelia.document_scanner.dragComponents;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
