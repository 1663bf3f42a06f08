/*
 * Lets the user adjust the four corners of the current page's crop border over the page's raw
 * thumbnail. onCreateView loads the thumbnail into a background image and into the magnifier, then
 * waits for the first layout pass. resizeSurfaceViewCallback then places the border surface
 * exactly over the scaled image and seeds the border from the page's scan result or from a
 * default. Reset restores that initial border, back leaves without saving, and save stores the
 * edited corners as the page's cropping rectangle, starts processing of the whole document and
 * leaves the screen. The header buttons reach onClick because the fragment registers itself as the
 * header's click listener.
 */
package ch.melvelia.document_scanner.ui.fragments;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ch.melvelia.document_scanner.R;
import ch.melvelia.document_scanner.camera.ImageProcessingManager;
import ch.melvelia.document_scanner.factory.SMDocumentScannerFactory;
import ch.melvelia.document_scanner.factory.SML10n;
import ch.melvelia.document_scanner.factory.TranslationKeys;
import ch.melvelia.document_scanner.model.SMPageModel;
import ch.melvelia.document_scanner.model.ScanManager;
import ch.melvelia.document_scanner.notification.SMNotifiableFragment;
import ch.melvelia.document_scanner.scanBorderEdit.BorderEditSurfaceView;
import ch.melvelia.document_scanner.scanBorderEdit.MagnifyingGlassSurfaceView;
import ch.melvelia.document_scanner.ui.header.HeaderModel;

import java.util.ArrayList;

import org.opencv.core.Point;

/**
 * Main class for EditBorderFragment. Shows the Image, as well as the surface in correct ratio, with initial Border.
 * Works with {@link BorderEditSurfaceView} (for Border) and {@link MagnifyingGlassSurfaceView} (to display the Magnifying Glass).
 */

public class BorderEditFragment extends SMNotifiableFragment implements View.OnClickListener {
    private static final String TAG = BorderEditFragment.class.getSimpleName();
    private BorderEditSurfaceView mBorderSurface;
    private MagnifyingGlassSurfaceView mGlass;
    private HeaderModel headerModel;
    private Button reset;
    private ImageView mBGImagePanel; // picture shown as background
    private SML10n translator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_border_edit, container, false);
        translator = SML10n.getSharedInstance();
        reset = view.findViewById(R.id.buttonBorderEditReset);
        reset.setOnClickListener(this);


        // The reset button loses its background only when the UI settings turn button backgrounds
        // off; otherwise it keeps the layout's background.
        if(!SMDocumentScannerFactory.getSharedInstance().getUiSettings().editBorderShowButtonBackground){
            reset.setBackgroundColor(Color.TRANSPARENT);
        }


        headerModel = new HeaderModel();


        mBorderSurface = view.findViewById(R.id.surfaceView); // surrounding borderedit surface
        mGlass = view.findViewById(R.id.magnifyingGlass); // Magn. Glass
        mGlass.scalingFactor = 1.5f;

        // The glass is handed to the border surface before any border is set on it.
        mBorderSurface.magnGlass = mGlass;

        final ImageView iv = view.findViewById(R.id.surfaceViewBackgroundImage);
        SMPageModel currentPage = ScanManager.getInstance().getDocument().getCurrentPage();

        // The background and the magnifier both load the current page's raw thumbnail file, so the
        // magnified picture matches the one under the border.
        iv.setImageURI(Uri.parse(currentPage.getRawThumbNail().getAbsolutePath()));
        mBGImagePanel = iv;

        mGlass.mImage = BitmapFactory.decodeFile(currentPage.getRawThumbNail().getAbsolutePath());
        mGlass.canvasBackground = getResources().getColor(R.color.scannerBackgroundColor);


        // View sizes are unknown until layout, so a one-time pre-draw listener reads the measured
        // size of the background view and only then positions the border surface.
        ViewTreeObserver vto = iv.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first so the resize runs once; returning true lets
                // that first frame draw.
                iv.getViewTreeObserver().removeOnPreDrawListener(this);
                int finalHeight = iv.getMeasuredHeight();
                int finalWidth = iv.getMeasuredWidth();
                resizeSurfaceViewCallback(finalWidth, finalHeight);
                return true;
            }
        });

        // The glass starts hidden.
        mGlass.setVisibility(View.INVISIBLE);
        return view;
    }

    @Override
    public void fragmentDataChanged(Object updatedData) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The label and the header are rebuilt on every resume, not only when the view is created.
        reset.setText(translator.getWord(TranslationKeys.SMLabelBorderEditReset));
        setUpHeader();
    }

    private void setUpHeader() {
        headerModel.setBackButtonImageResourceId(R.drawable.sm_icon_back);
        headerModel.registerClickListener(this);
        // The title shows the one-based page position and the page count; current index 1 in a
        // five-page document gives the page label followed by 2 / 5.
        String title = translator.getWord(TranslationKeys.SMLabelPage) + " " +
                (ScanManager.getInstance().getDocument().getCurrentPageIndex() + 1)
                + " / " + ScanManager.getInstance().getDocument().getPages().size();
        headerModel.setTitle(title);
        headerModel.setShowSave(true);
        headerModel.commit();
    }


    /**
     * The background image is scaled to fit inside the measured view, so the border surface gets
     * the scaled image's size and the same centering offsets, and its coordinates line up with the
     * picture.
     */
    public void resizeSurfaceViewCallback(int measuredWidth, int measuredHeight) {
        // size of the displayed image
        int imageHeight = mBGImagePanel.getDrawable().getIntrinsicHeight();
        int imageWidth = mBGImagePanel.getDrawable().getIntrinsicWidth();


        double heightRatio = (double)measuredHeight / imageHeight;
        double widthRatio = (double)measuredWidth / imageWidth;
        // Example: a 1000 by 1500 view and a 2000 by 4000 image give a width ratio of 0.5 and a
        // height ratio of 0.375, and the smaller ratio scales the image to 750 by 1500.
        double minRatio = Math.min(heightRatio, widthRatio); // smaller ratio keeps the whole image visible
        int actualResizedWidth = (int)(minRatio*imageWidth);
        int actualResizedHeight = (int)(minRatio*imageHeight);

        // 2 offset variables to move the Background accordingly
        int offsetLeft = Math.max((int) ((measuredWidth - actualResizedWidth) / 2.0), 0);
        // Continuing the example, the 250 pixels of spare width give offsetLeft 125 and offsetTop
        // 0; the max with zero keeps both offsets from going negative.
        int offsetTop = Math.max(((int) ((measuredHeight - actualResizedHeight) / 2.0)), 0);

        Log.d(TAG, "resizeSurfaceViewCallback: "+ Integer.toString(imageWidth) + " Width, " + Integer.toString(imageHeight) + " Height, "
        + Integer.toString(offsetLeft) + " MarginLeft, " + Integer.toString(offsetTop) + " MarginTop");

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(actualResizedWidth, actualResizedHeight);

        params.setMargins(offsetLeft,offsetTop,0,0);

        mBorderSurface.setLayoutParams(params);

        // Borders are set with the fitted size, so the default or stored corners are scaled to the
        // area the surface actually covers.
        setBordersFromPageModel(actualResizedWidth, actualResizedHeight);

        // resize glass
        if (actualResizedWidth < (mGlass.getMeasuredWidth()*2)){
            // glass is to big, needs to be reduced
            Log.d(TAG, "resizeSurfaceViewCallback: glass to big: resizing");
            // The glass is shrunk when the image is less than twice the glass's width: a 400 wide
            // glass over a 750 wide image becomes a (int)(750*0.45) = 337 square. It is never
            // enlarged here.
            mGlass.getLayoutParams().width = (int)(actualResizedWidth*0.45);
            mGlass.getLayoutParams().height = (int)(actualResizedWidth*0.45);

        }

        RelativeLayout.LayoutParams glassParam = (RelativeLayout.LayoutParams) mGlass.getLayoutParams();
        // The glass is aligned with the image's left edge and keeps a top margin of zero.
        glassParam.setMargins(offsetLeft, 0,0,0);


        mGlass.setLayoutParams(glassParam);
    }

    private void setBordersFromPageModel(int width, int height) {
        final SMPageModel currentPage = ScanManager.getInstance().getDocument().getCurrentPage();
        // Without a scan result, a default border fills the given size; otherwise the detected
        // corners are passed in the order top-left, bottom-left, bottom-right, top-right, together
        // with the size.
        if (currentPage.getScanResult() == null) {
            Log.d(TAG, "onCreateView: Scanresult is null");
            // no result yet, sets border to default
            mBorderSurface.resetBorderToDefault(width, height);
        } else {
            Log.d(TAG, "onCreateView: Scanresult not null");
            Point topLeft = currentPage.getScanResult().getTopLeft();
            Point bottomLeft = currentPage.getScanResult().getBottomLeft();
            Point topRight = currentPage.getScanResult().getTopRight();
            Point bottomRight = currentPage.getScanResult().getBottomRight();
            Log.d(TAG, "onCreateView: Got the Points: " + topLeft.toString() + " , " + bottomLeft.toString() + " , " + topRight.toString() + " , " + bottomRight.toString());
            mBorderSurface.setBorderWithPoints(topLeft, bottomLeft, bottomRight, topRight, width, height);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.buttonBorderEditReset) {
            Log.d(TAG, "onClick: resetBorder.");
            // Reset reuses the surface's current size, which resizeSurfaceViewCallback set to the
            // fitted image size, so the border goes back to the stored scan result or the default.
            setBordersFromPageModel(mBorderSurface.getWidth(), mBorderSurface.getHeight());
        } else if (id == R.id.imageViewSaveButton) {
            // Save and back arrive from the header buttons registered in setUpHeader.
            saveCropped();
        } else if (id == R.id.imageViewBackButton) {
            getActivity().onBackPressed();
        }
    }

    public void saveCropped() {
        Log.d(TAG, "onClick: save Edges");
        ArrayList results = mBorderSurface.getEdgePoints();
        // The cropping rectangle is stored on the current page before processDocument is called,
        // and the screen is closed through FragmentStateHandler only afterwards.
        ScanManager.getInstance().getDocument().getCurrentPage().setCroppingRectangle(mBorderSurface.getEdgePoints());
        ImageProcessingManager.getInstance().processDocument(ScanManager.getInstance().getDocument());
        FragmentStateHandler.getInstance().onBackPressed();
        Log.d(TAG, "onClick: " + results.toString());
    }
}
