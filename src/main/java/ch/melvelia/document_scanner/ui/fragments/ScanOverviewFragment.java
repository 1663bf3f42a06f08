/*
 * Shows the pages of the current scanned document in a horizontal, drag-reorderable list, with a
 * page counter, bottom-bar actions that change the current page, and a header holding the title,
 * save and back controls. onCreateView builds the list, the buttons and the shared click listener,
 * and onResume then registers the zoom overlay with the notification center and publishes a fresh
 * header model. Later changes arrive through fragmentDataChanged from the document model,
 * ImageProcessingManager and PictureManager, which refresh the counter, the header's save state
 * and the adapter. Saving is enabled only while stableDocument() holds.
 */
package ch.melvelia.document_scanner.ui.fragments;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ch.melvelia.document_scanner.R;
import ch.melvelia.document_scanner.camera.ImageProcessingManager;
import ch.melvelia.document_scanner.camera.PictureManager;
import ch.melvelia.document_scanner.dragComponents.CenterLayoutManager;
import ch.melvelia.document_scanner.dragComponents.OnStartDragListener;
import ch.melvelia.document_scanner.dragComponents.PaginationScrollListener;
import ch.melvelia.document_scanner.dragComponents.SimpleItemTouchHelperCallback;
import ch.melvelia.document_scanner.factory.SMDocumentScannerFactory;
import ch.melvelia.document_scanner.factory.SML10n;
import ch.melvelia.document_scanner.factory.TranslationKeys;
import ch.melvelia.document_scanner.model.SMDocumentModel;
import ch.melvelia.document_scanner.model.ScanManager;
import ch.melvelia.document_scanner.model.UISettings;
import ch.melvelia.document_scanner.notification.SMNotifiableFragment;
import ch.melvelia.document_scanner.notification.SMNotificationCenter;
import ch.melvelia.document_scanner.notification.SMNotificationListener;
import ch.melvelia.document_scanner.ui.adapters.DocumentRecyclerAdapter;
import ch.melvelia.document_scanner.ui.adapters.PageListDecoration;
import ch.melvelia.document_scanner.ui.header.HeaderModel;
import ch.melvelia.document_scanner.ui.resizeView.ScanOverviewZoomOverlay;

import java.io.File;

/**
 * The scan overview displays the scanned pages of the document, handles the changes and export.
 */
public class ScanOverviewFragment extends SMNotifiableFragment implements OnStartDragListener {
    /**
     * Also used by the static nested OnClickListener for its log output.
     */
    static String TAG = "ScanOverviewFragment";
    private DocumentRecyclerAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private PaginationScrollListener mScrollListener;
    protected ItemTouchHelper mItemTouchHelper;
    /**
     * Kept as a listener type because it is only added to and removed from the notification
     * center, in onResume and onPause.
     */
    private SMNotificationListener mScanZoomOverlay;
    private TextView mTextViewPageCount;
    /**
     * Created anew in every onResume, and fragmentDataChanged dereferences it for name and
     * processing notifications, so those notifications assume onResume has already run.
     */
    private HeaderModel headerModel;
    /**
     * One instance serves both the header text view and the header model.
     */
    protected OnClickListener mClickListener;

    // Allows saving before all pages have finished processing
    private static boolean earlyExitEnabled = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan_overview, container, false);
        setUpRecyclerView(view);
        setUpBottomBarButtons(view);

        // Must exist before onResume, because setUpHeaderModel registers this same instance with
        // the header model.
        mClickListener = new OnClickListener(this);

        // The header belongs to the activity layout rather than this fragment's view, so it is
        // looked up through the activity.
        TextView headerTextView = this.getActivity().findViewById(R.id.textViewHeader);
        headerTextView.setOnClickListener(mClickListener);

        return view;
    }

    private void setUpRecyclerView(View view) {

        //Setup pageCount above overlay
        this.mTextViewPageCount = view.findViewById(R.id.scanCapturedPageCounterTextView);
        //Setup overlay
        mScanZoomOverlay = (ScanOverviewZoomOverlay) view.findViewById(R.id.scanCapturedOverlay);
        //Setup Recycler
        mRecyclerView = view.findViewById(R.id.recycler_view_document);
        // Window size in pixels, handed to the adapter.
        Point displaySize = new Point();
        this.getActivity().getWindowManager().getDefaultDisplay().getSize(displaySize);
        mAdapter = new DocumentRecyclerAdapter(displaySize);
        // Horizontal and not reversed, so index 0 is the leftmost page.
        mLayoutManager = new CenterLayoutManager(this.getActivity(), RecyclerView.HORIZONTAL, false);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.setLayoutManager(mLayoutManager);

        // The callback wraps the adapter, so drag gestures are applied to the adapter's data.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
        // A 50 dp value is converted to pixels for the scroll listener, which pageCountChanged
        // also uses to jump to a page.
        mScrollListener = new PaginationScrollListener(mLayoutManager, this.computePxPageOffset(50));
        mRecyclerView.addOnScrollListener(mScrollListener);

        // Keeps up to five off-screen page views cached rather than rebinding them.
        mRecyclerView.setItemViewCacheSize(5);
        mRecyclerView.addItemDecoration(new PageListDecoration(this.computePxPageOffset(10)));

    }

    private void setUpBottomBarButtons(View view) {
        // Each flag decides one button's visibility; GONE also removes the hidden button's space
        // from the bar.
        UISettings uiSettings = SMDocumentScannerFactory.getSharedInstance().getUiSettings();

        //click listeners
        ImageButton editColorsButton = view.findViewById(R.id.button_edit_color);
        editColorsButton.setVisibility(uiSettings.scanOverviewShowEditColorsIcon ? View.VISIBLE : View.GONE);
        editColorsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editColors();
            }
        });
        ImageButton editBordersButton = view.findViewById(R.id.button_edit_border);
        editBordersButton.setVisibility(uiSettings.scanOverviewShowEditBorderIcon ? View.VISIBLE : View.GONE);
        editBordersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editBorders();
            }
        });
        ImageButton rotateLeftButton = view.findViewById(R.id.button_rotate_left);
        rotateLeftButton.setVisibility(uiSettings.scanOverviewShowRotateLeftIcon ? View.VISIBLE : View.GONE);
        rotateLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rotateLeft();
            }
        });
        ImageButton turnRightButton = view.findViewById(R.id.button_rotate_right);
        turnRightButton.setVisibility(uiSettings.scanOverviewShowRotateRightIcon ? View.VISIBLE : View.GONE);
        turnRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rotateRight();
            }
        });
        ImageButton deletePageButton = view.findViewById(R.id.button_delete_page);
        deletePageButton.setVisibility(uiSettings.scanOverviewShowDeletePageIcon ? View.VISIBLE : View.GONE);
        deletePageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deletePage();
            }
        });

    }

    /**
     * Runs after onCreateView, so the layout manager, scroll listener and counter view already
     * exist when pageCountChanged uses them.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //page count viewmanager sync to model
        pageCountChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with addListener in onResume, so the overlay gets notifications only while the
        // fragment is resumed.
        SMNotificationCenter.getInstance().removeListener(mScanZoomOverlay);
    }

    @Override
    public void onResume() {
        super.onResume();
        SMNotificationCenter.getInstance().addListener(mScanZoomOverlay);

        //header Model
        setUpHeaderModel();
        // Restores the list to the page the model marks as current.
        mRecyclerView.scrollToPosition(ScanManager.getInstance().getDocument().getCurrentPageIndex());
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void setUpHeaderModel() {
        headerModel = new HeaderModel();
        headerModel.registerClickListener(mClickListener);
        headerModel.setTitle(ScanManager.getInstance().getDocument().getName());
        headerModel.setShowSave(true);
        // Save starts enabled or disabled according to the document's processing state, and
        // fragmentDataChanged updates it later.
        headerModel.setSaveEnabled(stableDocument());
        headerModel.setShowUnderline(true);
        // The back slot shows an add-page icon; its click returns to the SCAN fragment.
        headerModel.setBackButtonImageResourceId(R.drawable.sm_icon_add_page);
        SMNotificationCenter.getInstance().notifyDataChanged(headerModel);
    }

    public static void setEarlyExitEnabled(boolean earlyExitBoolean) {
        earlyExitEnabled = earlyExitBoolean;
    }

    /**
     * True only when PictureManager reports stable and either processing of this document id is
     * done or early exit is on; for example stable, not done, early exit off gives false.
     */
    public boolean stableDocument() {
        String documentID = ScanManager.getInstance().getDocument().getDocumentId();
        boolean documentDone = ImageProcessingManager.getInstance().isDocumentDone(documentID);

        boolean allPicturesAreStable = PictureManager.getInstance().isStable();
        return allPicturesAreStable && (documentDone || earlyExitEnabled);
    }

    /**
     * For example, 10 dp at a density of 2.0 gives 20 px; the cast truncates any fraction.
     */
    private int computePxPageOffset(int dpSpace) {
        // Convert the dps to pixels
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpSpace, this.getResources().getDisplayMetrics());
    }

    /**
     * Syncs the list and the counter to the model's current page, or leaves the overview when no
     * pages remain.
     */
    private void pageCountChanged() {
        if (ScanManager.getInstance().getDocument().getPages().size() > 0) {
            //set page count
            int currentPageNr = ScanManager.getInstance().getDocument().getCurrentPageIndex();
            // Jumps only when a different page is fully visible; NO_POSITION, where no item is
            // fully visible, skips the jump.
            if (mLayoutManager.findFirstCompletelyVisibleItemPosition() != currentPageNr && mLayoutManager.findFirstCompletelyVisibleItemPosition() != RecyclerView.NO_POSITION) {
                mScrollListener.jumpToPosition(currentPageNr);
            }
            // The index is zero-based, so current index 0 of 3 pages shows the translated page
            // label followed by "1 / 3".
            this.mTextViewPageCount.setText(SML10n.getSharedInstance().getWord(TranslationKeys.SMLabelPage) + " " + (currentPageNr + 1) + " / " + ScanManager.getInstance().getDocument().getPages().size());
        } else {
            //the document is empty
            FragmentStateHandler.getInstance().replaceFrag(FragmentStateHandler.FragmentType.SCAN);
        }
    }

    /**
     * Notifications are told apart by the identity of the caller, either a document-model change
     * constant or a manager singleton. Independent ifs rather than else-ifs let one caller trigger
     * several updates.
     */
    @Override
    public void fragmentDataChanged(Object caller) {
        if (caller == SMDocumentModel.Change.PAGE_ADDED || caller == SMDocumentModel.Change.PAGE_REMOVED || caller == SMDocumentModel.Change.CURRENT_PAGE_CHANGED) {
            this.pageCountChanged();
        }
        if (caller == SMDocumentModel.Change.NAME_CHANGED) {
            headerModel.setTitle(ScanManager.getInstance().getDocument().getName());
            SMNotificationCenter.getInstance().notifyDataChanged(headerModel);
        }
        if (caller == ImageProcessingManager.getInstance() || caller == PictureManager.getInstance()) {
            headerModel.setSaveEnabled(stableDocument());
            SMNotificationCenter.getInstance().notifyDataChanged(headerModel);
        }

        // The adapter sees every notification, matched or not, and decides for itself what to
        // refresh.
        if (mAdapter != null) {
            mAdapter.checkForUpdates(caller);
        }
    }

    /**
     * Hands the held view to the ItemTouchHelper so the drag starts without a long press.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        Log.d(TAG, "onStartDrag: ");
        mItemTouchHelper.startDrag(viewHolder);
    }

    public void editColors() {
        FragmentStateHandler.getInstance().showDialog(FragmentStateHandler.DialogType.COLOR_ADJUSTER);
    }

    public void editBorders() {
        // Opens the border editor only when the current page has a raw thumbnail file; otherwise
        // the click does nothing.
        File currentImage = ScanManager.getInstance().getDocument().getCurrentPage().getRawThumbNail();
        if (currentImage != null) {
            FragmentStateHandler.getInstance().replaceFrag(FragmentStateHandler.FragmentType.BORDER_EDIT);
        }
    }

    public void rotateLeft() {
        // The page is rotated first and then the whole document is queued for reprocessing, so
        // processing works from the new orientation.
        ScanManager.getInstance().getDocument().getCurrentPage().rotateLeft();
        ImageProcessingManager.getInstance().processDocument(ScanManager.getInstance().getDocument());
    }

    public void rotateRight() {
        ScanManager.getInstance().getDocument().getCurrentPage().rotateRight();
        ImageProcessingManager.getInstance().processDocument(ScanManager.getInstance().getDocument());
    }

    public void deletePage() {
        // Deletion goes through a warning dialog. If a removal then arrives as PAGE_REMOVED,
        // pageCountChanged runs and an emptied document returns to the SCAN fragment.
        FragmentStateHandler.getInstance().showDialog(FragmentStateHandler.DialogType.DELETE_CURRENT_WARNING);
    }

    /**
     * Static nested class holding an explicit fragment reference; it dispatches by view id for the
     * header's save, back and title views.
     */
    public static class OnClickListener implements View.OnClickListener {
        final ScanOverviewFragment fragment;

        public OnClickListener(ScanOverviewFragment caller) {
            this.fragment = caller;
        }

        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == R.id.imageViewSaveButton) {
                // A disabled save button is ignored. Otherwise the result is sent, document
                // resuming is turned off, and the hosting activity is finished.
                if (view.isEnabled()) {
                    SMDocumentScannerFactory.getSharedInstance().sendCurrentResult();
                    SMDocumentScannerFactory.getSharedInstance().setResumeDocument(false);
                    fragment.getActivity().finish();
                }
            } else if (viewId == R.id.imageViewBackButton) {
                // Returns to the scan screen so another page can be captured.
                FragmentStateHandler.getInstance().replaceFrag(FragmentStateHandler.FragmentType.SCAN);
            } else if (viewId == R.id.textViewHeader) {
                Log.d(TAG, "onClick: textview");
                // Tapping the title opens the rename dialog; a NAME_CHANGED notification then
                // refreshes the header title.
                FragmentStateHandler.getInstance().showDialog(FragmentStateHandler.DialogType.EDIT_DOCUMENT_NAME);
            }
        }
    }
}
