/*
 * Feeds the page overview list with one card for each page of the document held by the ScanManager
 * singleton. It sizes each card from a display size and asks each holder to show its page. The
 * item count and page data are read from the model on every call and never cached, so each model
 * change must be followed by a notify call. checkForUpdates turns model notifications into full
 * refreshes, while the drag callbacks reorder or remove pages in the model first and then announce
 * the exact move or removal.
 */
package ch.melvelia.document_scanner.ui.adapters;

import android.graphics.Point;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ch.melvelia.document_scanner.R;
import ch.melvelia.document_scanner.dragComponents.ItemTouchHelperAdapter;
import ch.melvelia.document_scanner.model.PageChange;
import ch.melvelia.document_scanner.model.SMDocumentModel;
import ch.melvelia.document_scanner.model.ScanManager;

/**
 * Recycler Adapter for Page Overview
 */
public class DocumentRecyclerAdapter extends RecyclerView.Adapter<PageViewHolder> implements ItemTouchHelperAdapter {
    private static final String TAG = "DocumentRecyclerAdapter";
    private Point mMaxDisplayingSize;
    public int itemHeight;
    public int itemWidth;

    private PageViewHolder currentViewHolder;

    public DocumentRecyclerAdapter(@NonNull Point maxDisplaySize){
        setMaxDisplaySize(maxDisplaySize);
    }

    /**
     * Cards take 65% of the height and 75% of the width, truncated to int; a 1080 by 1920 size
     * gives itemWidth 810 and itemHeight 1248.
     */
    public void setMaxDisplaySize(Point maxDisplaySize) {
        mMaxDisplayingSize = maxDisplaySize;
        itemHeight = (int) (maxDisplaySize.y * 0.65);
        itemWidth = (int) (maxDisplaySize.x * 0.75);
    }

    @NonNull
    @Override
    public PageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.page_item, parent, false);
        PageViewHolder holder = new PageViewHolder(view);
        currentViewHolder = holder;
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull PageViewHolder holder, int position) {
        Log.d("Recycler", "onBindViewHolder: ");
        // The size is reapplied on every bind, so a recycled view takes the current itemWidth and
        // itemHeight.
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        lp.height = itemHeight;
        lp.width = itemWidth;
        holder.itemView.setLayoutParams(lp);
        SMDocumentModel document = ScanManager.getInstance().getDocument();
        // A position past the end of the page list passes null, which updateWithPage treats as
        // nothing to show, so the view keeps its previous content.
        holder.updateWithPage(position<document.getPages().size()?document.getPages().get(position):null);
        currentViewHolder = holder;
    }

    @Override
    public int getItemCount() {
        return ScanManager.getInstance().getDocument().getPages().size();
    }

    /**
     * A refresh happens only for page additions, page removals, and the start or end of a page's
     * processing, each as a full notifyDataSetChanged; any other notification object is ignored,
     * and the enum values are compared by identity.
     */
    public void checkForUpdates(Object observerableNotification) {
        // one of these will cause a refresh
        if(SMDocumentModel.Change.PAGE_ADDED == observerableNotification ||
            SMDocumentModel.Change.PAGE_REMOVED == observerableNotification){
            notifyDataSetChanged();
        }
        if(observerableNotification instanceof PageChange){
            PageChange pageChange = (PageChange) observerableNotification;
            if(pageChange.type == PageChange.Change.PROCESSING_STARTED ||
                    pageChange.type == PageChange.Change.PROCESSING_FINISHED){
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // The model is reordered before the notify so rebinds read pages in the new order; the
        // moved page also becomes the document's current page, and returning true accepts the
        // move.
        ScanManager.getInstance().getDocument().movePage(fromPosition, toPosition);
        ScanManager.getInstance().getDocument().setCurrentPageIndex(toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        // The page is removed from the model first, so getItemCount already returns the smaller
        // size when the removal is announced.
        ScanManager.getInstance().getDocument().removePageAtIndex(position);
        notifyItemRemoved(position);
    }
}
