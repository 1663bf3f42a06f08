/*
 * Holds the views of one page card: an image with the page thumbnail, a progress bar shown while
 * the page is still being processed, and a button that opens the zoom overlay of the surrounding
 * screen. updateWithPage switches between the processing and finished states. The drag callbacks
 * dim the card while it is being dragged and restore it afterwards.
 */
package ch.melvelia.document_scanner.ui.adapters;

import android.graphics.Point;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import ch.melvelia.document_scanner.R;
import ch.melvelia.document_scanner.dragComponents.ItemTouchHelperViewHolder;
import ch.melvelia.document_scanner.model.SMPageModel;
import ch.melvelia.document_scanner.ui.resizeView.ScanOverviewZoomOverlay;

/**
 * Viewholder for PageOverview
 */
public class PageViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
    private static String TAG = "Recycler";
    private ProgressBar mProgressBar;
    public ImageView mImageView;
    private Point mMaxDisplaySize = null;

    /**
     * Child views are looked up once by id here and reused by every later bind of this holder.
     */
    public PageViewHolder(View itemView) {
        super(itemView);
        mImageView = itemView.findViewById(R.id.page_item_image);
        mProgressBar = itemView.findViewById(R.id.page_item_progress_bar);
        ImageButton fullScreen = itemView.findViewById(R.id.page_item_fullscreen);
        fullScreen.setOnClickListener(view -> showOverlay());
    }

    /**
     * Finds the zoom overlay in the surrounding layout and shows it.
     */
    private void showOverlay() {
        // This must run while the card is attached, since both getParent calls are chained without
        // a null check.
        ViewGroup parent = (ViewGroup) itemView.getParent().getParent(); // parent is Recycler and its parent is the scanOverview Layout
        ScanOverviewZoomOverlay zoomOverlay = parent.findViewById(R.id.scanCapturedOverlay);
        zoomOverlay.showOverlay();
    }

    public void updateWithPage(SMPageModel page) {
        Log.d(TAG, "updateWithPage: ");
        // A null page leaves both the image and the progress bar as they were.
        if(page == null){
            return;
        }
        // An unfinished page only shows the spinner; the image keeps whatever it last displayed.
        if(page.isFinished()){
            mProgressBar.setVisibility(View.INVISIBLE);
            // clear the old image so the view reloads the file
            mImageView.setImageURI(null);
            mImageView.setImageURI(Uri.fromFile(page.getThumbNail()));
        }else{
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemSelected() {
        // The card's size is recorded only on the first drag callback; later callbacks keep that
        // first measurement.
        if (mMaxDisplaySize == null){
            mMaxDisplaySize = new Point(itemView.getWidth(), itemView.getHeight());
            Log.d(TAG, "onItemSelected: point: " + mMaxDisplaySize);
        }
        // Half transparency marks the card being dragged until onItemClear restores full opacity.
        itemView.setAlpha(0.5f);
    }

    @Override
    public void onItemClear() {
        if (mMaxDisplaySize == null){
            mMaxDisplaySize = new Point(itemView.getWidth(), itemView.getHeight());
            Log.d(TAG, "OnItemclear: point: " + mMaxDisplaySize);
        }
        itemView.setAlpha(1.0f);
    }
}
