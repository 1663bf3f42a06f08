/*
 * A full-screen zoom overlay for the document's current page. It inflates a hidden layout with a
 * subsampling image view and an exit button, and loads the current page's cropped image if that
 * page is finished. It reloads when notified that the current page changed or a page finished
 * processing, but only while hidden, so the page being viewed is not swapped. showOverlay reveals
 * it with zoom on. The exit button calls hideOverlay, which resets the zoom, writes the shown page
 * index back to the document and hides the layout.
 */
package ch.melvelia.document_scanner.ui.resizeView;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import ch.melvelia.document_scanner.R;
import ch.melvelia.document_scanner.model.PageChange;
import ch.melvelia.document_scanner.model.SMDocumentModel;
import ch.melvelia.document_scanner.model.SMPageModel;
import ch.melvelia.document_scanner.model.ScanManager;
import ch.melvelia.document_scanner.notification.SMNotificationListener;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

public class ScanOverviewZoomOverlay extends RelativeLayout implements SMNotificationListener {


    private View overlayView;
    private SubsamplingScaleImageView scaleImageView;
    private ImageButton mImageButton;
    /**
     * Index of the page last loaded into the image view; hideOverlay writes it back so the
     * document's current page matches what was shown.
     */
    private int currentPageIndex;

    public ScanOverviewZoomOverlay(Context context) {
        super(context);
        init(context);
    }

    public ScanOverviewZoomOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // With this as root, the page_zoom layout is attached here and the call returns this
        // layout itself, so hiding overlayView hides the whole overlay.
        this.overlayView = View.inflate(context, R.layout.page_zoom, this);
        overlayView.setVisibility(INVISIBLE);
        mImageButton = findViewById(R.id.page_zoom_fullscreen_exit);
        scaleImageView = this.findViewById(R.id.page_zoom_image);
        scaleImageView.setDoubleTapZoomDpi(80);
        updatePage();
        setCloseFullscreenListener();
    }

    public void showOverlay() {
        overlayView.setVisibility(View.VISIBLE);
        scaleImageView.setZoomEnabled(true);
    }

    public void hideOverlay() {
        // Zooming back out to the minimum scale makes the next showOverlay start fully zoomed out.
        scaleImageView.setScaleAndCenter(scaleImageView.getMinScale(), scaleImageView.getCenter());
        ScanManager.getInstance().getDocument().setCurrentPageIndex(currentPageIndex);
        overlayView.setVisibility(INVISIBLE);
    }

    @Override
    public void dataChanged(Object o) {
        if (o == SMDocumentModel.Change.CURRENT_PAGE_CHANGED || o instanceof PageChange && ((PageChange) o).type == PageChange.Change.PROCESSING_FINISHED) {
            if (this.overlayView.getVisibility() != VISIBLE) {
                // post defers the reload to the view's UI thread, where the image view may be
                // changed.
                post(this::updatePage);
            }
        }
    }

    private void updatePage() {
        SMPageModel page = ScanManager.getInstance().getDocument().getCurrentPage();
        // A page that is not finished is skipped, so the previous image and index stay in place.
        if (page != null && page.isFinished()) {
            currentPageIndex = ScanManager.getInstance().getDocument().getCurrentPageIndex();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds reads only the image size without loading pixels. The size is
            // passed to dimensions so the view can tile the full image while the thumbnail serves
            // as a preview.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(page.getCroppedImage().getAbsolutePath(), options);

            // A file that cannot be decoded leaves both sizes at -1, so the sum is not positive
            // and the old image stays.
            if (options.outWidth + options.outHeight > 0) {
                this.scaleImageView.setImage(ImageSource.uri(page.getCroppedImage().getAbsolutePath()).dimensions(options.outWidth, options.outHeight),
                        ImageSource.uri(page.getThumbNail().getAbsolutePath()));
            }
        }
    }

    private void setCloseFullscreenListener() {
        mImageButton.setOnClickListener(view -> hideOverlay());
    }

}
