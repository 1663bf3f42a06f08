package ch.melvelia.document_scanner.dragComponents;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ch.melvelia.document_scanner.model.ScanManager;

// This class looks for start and end of the scrolling and the direction of the scroll
// When scrolling stops, it snaps to a page and sets it as the current page of the document

public class PaginationScrollListener extends RecyclerView.OnScrollListener {

    private LinearLayoutManager linearLayoutManager;
    private boolean scrollingLeft;
    /**
     * Offset in pixels from the start edge used by jumpToPosition.
     */
    private int pxOffset;
    private boolean scrolledProgrammatically = false;

    public PaginationScrollListener(LinearLayoutManager linearLayoutManager, int pxOffset) {
        this.linearLayoutManager = linearLayoutManager;
        this.pxOffset = pxOffset;
    }

    /**
     * A scroll with dx 0 counts as scrolling right.
     */
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Get which direction the user scrolled
        scrollingLeft = dx < 0;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        switch (newState) {
            case RecyclerView.SCROLL_STATE_DRAGGING:
                // the user scrolls: a jump before has no scroll of its own to end
                scrolledProgrammatically = false;
                break;
            case RecyclerView.SCROLL_STATE_IDLE:

                int currentPos;

                // Get a page that is wholly on the screen, otherwise the item in scroll direction
                int firstItem = linearLayoutManager.findFirstVisibleItemPosition();
                int lastItem = linearLayoutManager.findLastVisibleItemPosition();

                int firstCompletelyVisibleItem = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                int lastCompletelyVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition();

                // -1 means no item is fully visible. Two different fully visible items are
                // ambiguous, so the scroll direction decides.
                if (firstCompletelyVisibleItem == -1 || lastCompletelyVisibleItem == -1 || firstCompletelyVisibleItem != lastCompletelyVisibleItem) {
                    // no page is totally centered
                    currentPos = scrollingLeft ? firstItem : lastItem;
                } else {
                    // one page is totally centered
                    currentPos = firstCompletelyVisibleItem;
                }

                // Ignores the idle event after jumpToPosition, so the jump is neither snapped nor
                // written to the current page index.
                if (scrolledProgrammatically) {
                    scrolledProgrammatically = false;
                    return;
                }

                // scroll to that item
                linearLayoutManager.smoothScrollToPosition(recyclerView, null, currentPos);
                // update the current page in ScanManager
                ScanManager.getInstance().getDocument().setCurrentPageIndex(currentPos);
                break;
        }
    }

    public void jumpToPosition(final int position) {
        // The flag stays set until the next idle event or a user drag clears it.
        this.scrolledProgrammatically = true;
        linearLayoutManager.scrollToPositionWithOffset(position, pxOffset);
    }
}
