/*
 * Runs the scanning screen: it shows the live camera preview, a header and a bottom bar of
 * toggles, and reacts to camera events that arrive through fragmentDataChanged. The flash,
 * auto-snap and multi-page toggles live in the shared CameraManager and ScanManager singletons.
 * They are stored through UIStateManager on every toggle, restored in loadUIStates, and shown only
 * through the button icons that updateUI sets. A picture moves from TAKE_PICTURE (progress shown,
 * messages frozen) to PICTURE_TAKEN (progress hidden, vibration, and in single-page mode a switch
 * to the overview). A gallery import rotates the picked image by its EXIF tag and saves it as a
 * JPEG in the app files directory. It then adds the file as a new page, processes the document and
 * opens the overview.
 */
package ch.melvelia.document_scanner.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import ch.melvelia.document_scanner.R;
import ch.melvelia.document_scanner.camera.CameraManager;
import ch.melvelia.document_scanner.camera.CameraPreview;
import ch.melvelia.document_scanner.camera.ImageProcessingManager;
import ch.melvelia.document_scanner.camera.PictureManager;
import ch.melvelia.document_scanner.camera.PictureManager.CameraEvents;
import ch.melvelia.document_scanner.factory.SMDocumentScannerFactory;
import ch.melvelia.document_scanner.factory.SML10n;
import ch.melvelia.document_scanner.model.SMPageModel;
import ch.melvelia.document_scanner.model.ScanManager;
import ch.melvelia.document_scanner.model.ScanSettings;
import ch.melvelia.document_scanner.model.UISettings;
import ch.melvelia.document_scanner.notification.SMNotifiableFragment;
import ch.melvelia.document_scanner.scanner.SMScanResult;
import ch.melvelia.document_scanner.ui.header.HeaderModel;
import ch.melvelia.document_scanner.ui.messages.MessageCenter;
import ch.melvelia.document_scanner.ui.messages.MessageView;
import ch.melvelia.document_scanner.ui.states.UIStateManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.opencv.core.Size;

/**
 * Also acts as the header's click listener (registered in setUpHeader and updateSaveButton), so
 * header save and back taps arrive in onClick; bottom-bar buttons use their own anonymous
 * listeners.
 */
public class ScanFragment extends SMNotifiableFragment implements View.OnClickListener {

    // Debug
    protected static final String TAG = "ScanFragment";

    // Camera Preview Stuff
    private CameraPreview cameraPreview;
    /**
     * Package-private; its width is recomputed once by setSizeAndScale after the first layout
     * pass.
     */
    RelativeLayout cameraLayout;
    private CameraManager cameraManager;

    // Listener Handler & Settings
    private ScanManager scanManager;
    private HeaderModel headerModel;
    private UIStateManager stateManager;
    private ProgressBar progressBarCamera;

    // Translation
    private SML10n translator;

    // Toaster & Message Center
    private MessageCenter messageCenter;

    // For Debug
    private ImageView debugImageView;

    // Image Picker (from gallery)
    private int PICK_IMAGE_REQUEST = 1;

    // Buttons
    private ImageButton imageFromGalleryButton;
    private ImageButton singleMultiPageButton;
    private ImageButton enterDetailedNamePopUpButton;
    private ImageButton manualCaptureButton;
    private ImageButton autoManualSnapButton;
    private ImageButton flashOnOffButton;

    /**
     * The order matters: setUpCameraAndCameraLayout assigns cameraManager and scanManager, and
     * setUpBottomBarButtons looks up the buttons, before loadUIStates uses both to apply stored
     * states and set icons.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan, container, false);
        setUpHeader(view);
        setUpCameraAndCameraLayout(view);
        setUpBottomBarButtons(view);
        loadUIStates();
        return view;
    }

    /**
     * The keep-screen-on flag is added to the host activity's window, not to this fragment's view.
     */
    private void setUpHeader(View view) {
        debugImageView = view.findViewById(R.id.debugImageView);
        translator = SML10n.getSharedInstance();
        headerModel = new HeaderModel();
        headerModel.registerClickListener(this);

        // Keep the screen on while scanning
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Hands this layout's toast view to the MessageCenter singleton so scan messages are drawn
     * here, and turns message updates on.
     */
    private void setUpCameraAndCameraLayout(View view) {
        MessageView messageView = view.findViewById(R.id.toastView);
        messageCenter = MessageCenter.getInstance();
        messageCenter.setMessageView(messageView);
        messageCenter.setShouldUpdateMessages(true);

        cameraPreview = view.findViewById(R.id.preview_container);
        cameraLayout = view.findViewById(R.id.camLayout);
        cameraLayout.setBackgroundColor(Color.BLACK);

        cameraManager = CameraManager.getInstance();
        cameraManager.updateCameraOrientation(getActivity());

        progressBarCamera = view.findViewById(R.id.progressBarCamera);
        progressBarCamera.setVisibility(View.INVISIBLE);
        scanManager = ScanManager.getInstance();

        // Before the first layout pass cameraLayout.getHeight() is still zero, so sizing waits for
        // it; the listener removes itself so the width is set only once.
        cameraLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                setSizeAndScale();
                cameraLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void setUpBottomBarButtons(View view) {
        getButtonsById(view);
        applyUISettingsToBottomBar();
        setOnClickListenersForButtons();
    }

    private void getButtonsById(View view) {
        imageFromGalleryButton = view.findViewById(R.id.imageFromGalleryButton);
        singleMultiPageButton = view.findViewById(R.id.singleMultiPageButton);
        enterDetailedNamePopUpButton = view.findViewById(R.id.enterDetailedNamePopUp);
        manualCaptureButton = view.findViewById(R.id.manualCaptureButton);
        autoManualSnapButton = view.findViewById(R.id.autoManualSnapButton);
        flashOnOffButton = view.findViewById(R.id.flashOnOffButton);
    }

    /**
     * Hidden buttons use GONE, so they take no space in the bar; the manual capture button has no
     * visibility setting and is only tinted when scannerTintCameraButton is set.
     */
    private void applyUISettingsToBottomBar() {
        UISettings uiSettings = SMDocumentScannerFactory.getSharedInstance().getUiSettings();
        imageFromGalleryButton.setVisibility(uiSettings.scannerShowGalleryIcon ? View.VISIBLE : View.GONE);
        singleMultiPageButton.setVisibility(uiSettings.scannerShowSinglePageMultiPageIcon ? View.VISIBLE : View.GONE);
        enterDetailedNamePopUpButton.setVisibility(uiSettings.scannerShowEnterDetailedName ? View.VISIBLE : View.GONE);
        if (uiSettings.scannerTintCameraButton) {
            manualCaptureButton.getDrawable().setColorFilter(getResources().getColor(R.color.SMTabbarTintColor), PorterDuff.Mode.SRC_ATOP);
        }
        autoManualSnapButton.setVisibility(uiSettings.scannerShowAutoManualSnapIcon ? View.VISIBLE : View.GONE);
        flashOnOffButton.setVisibility(uiSettings.scannerShowFlashOnOffIcon ? View.VISIBLE : View.GONE);
    }

    /**
     * Each listener only forwards to a public action method, so those methods can also be called
     * directly with the same effect.
     */
    private void setOnClickListenersForButtons() {
        // open gallery + import option
        imageFromGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getImageFromGallery();
            }
        });

        // single Page, Multi-page toggle
        singleMultiPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleMultiPageToggled();
            }
        });

        // open enter Detailed Name dialog (enterDetailedNamePopUp)
        enterDetailedNamePopUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEnterDetailedNamePopUp();
            }
        });

        // manual capture picture
        manualCaptureButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                takeManualPictureClicked();
            }
        });

        // manual auto-snap toggle
        autoManualSnapButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                autoManualSnapToggled();
            }
        });

        // flash on/off toggle
        flashOnOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flashOnOffToggled();
            }
        });
    }

    /**
     * Calls forcePause on processing before reloading states and refreshing the header page count,
     * and restarts the preview last, after the display orientation is set from the updated camera
     * orientation.
     */
    @Override
    public void onResume() {
        super.onResume();
        ImageProcessingManager.getInstance().forcePause();
        CameraManager.getInstance().updateCameraOrientation(getActivity());
        loadUIStates();

        messageCenter.setLastTimeToCurrent();
        headerModel.refreshPageCount(getActivity());
        headerModel.commit();
        updateSaveButton();
        cameraPreview.setDisplayOrientation();
        cameraPreview.restartPreview();
    }

    /**
     * Releases the shared camera and calls processAgain, the counterpart of forcePause in
     * onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        CameraManager.getInstance().releaseCamera();
        ImageProcessingManager.getInstance().processAgain();
    }

    // UI State handler

    private void saveAndUpdateUIState() {
        saveUIStates();
        updateUI();
    }

    /**
     * Reads the live values from the singletons and stores them under the UIStates keys. It relies
     * on loadUIStates having assigned stateManager first, which onCreateView guarantees.
     */
    public void saveUIStates() {
        stateManager.setUIState(UIStates.SNAP_STATE, scanManager.getAutoSnapEnabled());
        stateManager.setUIState(UIStates.FLASH_STATE, cameraManager.isFlashLightOn());
        stateManager.setUIState(UIStates.PAGE_STATE, scanManager.getMultiScanEnabled());
    }

    /**
     * Each stored state falls back to its ScanSettings default when absent. Any exception resets
     * all three to defaults, even values already applied in the try block. Icons are refreshed at
     * the end either way.
     */
    public void loadUIStates() {
        this.stateManager = UIStateManager.getInstance();
        ScanSettings settings = SMDocumentScannerFactory.getSharedInstance().getScanSettings();
        try {
            boolean flashLightOn = stateManager.getUIState(UIStates.FLASH_STATE, settings.flashOnByDefault);
            cameraManager.setFlashLightOn(flashLightOn);
            boolean multiPageEnabled = stateManager.getUIState(UIStates.PAGE_STATE, settings.MultiPageEnabledByDefault);
            scanManager.setMultiScanEnabled(multiPageEnabled);
            boolean autoSnapEnabled = stateManager.getUIState(UIStates.SNAP_STATE, settings.autoSnapEnabledByDefault);
            scanManager.setAutoSnapEnabled(autoSnapEnabled);
        } catch (Exception ex) {
            Log.d(TAG, "states empty, or could not read sharedPrefs. Setting Default state.");
            scanManager.setMultiScanEnabled(settings.MultiPageEnabledByDefault);
            scanManager.setAutoSnapEnabled(settings.autoSnapEnabledByDefault);
            cameraManager.setFlashLightOn(settings.flashOnByDefault);
        }
        updateUI();
    }

    // Update UI

    public void updateUI() {
        // Only changes icons; the underlying flash, snap and page states are left as they are.
        setFlashOn(cameraManager.isFlashLightOn());
        setAutoSnap(scanManager.getAutoSnapEnabled());
        setMultipage(scanManager.getMultiScanEnabled());
    }

    /**
     * enable is unboxed, so it must be non-null; the same holds for setAutoSnap and setMultipage.
     */
    public void setFlashOn(Boolean enable) {
        if (enable) {
            flashOnOffButton.setImageResource(R.drawable.sm_icon_flash_on);
        } else {
            flashOnOffButton.setImageResource(R.drawable.sm_icon_flash_off);
        }
    }

    public void setAutoSnap(Boolean enable) {
        if (enable) {
            autoManualSnapButton.setImageResource(R.drawable.sm_icon_snap_auto);
        } else {
            autoManualSnapButton.setImageResource(R.drawable.sm_icon_snap_man);
        }
    }

    public void setMultipage(Boolean enable) {
        if (enable) {
            singleMultiPageButton.setImageResource(R.drawable.sm_icon_multipage);
        } else {
            singleMultiPageButton.setImageResource(R.drawable.sm_icon_single_page);
        }
    }

    /**
     * Save is hidden only when multi-page is off and the document has no pages. For example,
     * single-page with 0 pages hides it, single-page with 1 page shows it, and multi-page with 0
     * pages shows it. The show branch re-registers this fragment as the click listener.
     */
    private void updateSaveButton() {
        if (!ScanManager.getInstance().getMultiScanEnabled() && ScanManager.getInstance().getDocument().getPages().size() <= 0) {
            headerModel.setShowSave(false);
            headerModel.commit();
        } else {
            headerModel.setShowSave(true);
            headerModel.registerClickListener(this);
            headerModel.commit();
        }
    }


    // Camera Preview Layout Scale
    public void setSizeAndScale() {
        // Keeps the preview aspect ratio by fixing the layout height and deriving the width as
        // (previewWidth / previewHeight) * height. The OpenCV Size fields are doubles, so the
        // division is not integer division. For example, 1920x1080 on a 1080 px tall layout gives
        // 1920 px; the cast truncates any fraction. Any failure is logged and leaves the layout as
        // it was.
        try {
            cameraManager.updatePreviewFrameSize();
            Size previewSize = cameraManager.getPreviewSize();

            // RESIZE VIEW FOR CORRECT ASPECT RATIO!

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cameraLayout.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            layoutParams.width = (int) ((previewSize.width / previewSize.height) * cameraLayout.getHeight());
            cameraLayout.setLayoutParams(layoutParams);

        } catch (Exception ex) {
            Log.e(TAG, "setSizeAndScale: Cannot get Preview size for Camera. Camera was not release somewhere", ex);
        }
    }

    // Events

    @Override
    public void fragmentDataChanged(Object object) {
        // Events are compared by identity with the CameraEvents constants. PICTURE_TAKEN undoes
        // what TAKE_PICTURE set: it re-enables messages and hides the progress bar.
        if (object == CameraEvents.PICTURE_TAKEN) {
            headerModel.refreshPageCount(getActivity());
            headerModel.commit();
            messageCenter.setShouldUpdateMessages(true);
            progressBarCamera.setVisibility(View.INVISIBLE);
            vibrate();
            if (!scanManager.getMultiScanEnabled()) {
                FragmentStateHandler.getInstance().replaceFrag(FragmentStateHandler.FragmentType.SCAN_OVERVIEW);
            }
            updateUI();
        }

        // Scan results go to the message center, which picks what to display by priority.
        if (object != null && object instanceof SMScanResult) {
            messageCenter.handleScanResultWithPrio((SMScanResult) object);
        }

        // Message updates stay frozen and the progress bar visible until a PICTURE_TAKEN event
        // arrives. Any Bitmap event is treated as a debug frame for debugImageView.
        if (object == CameraEvents.TAKE_PICTURE) {
            messageCenter.setShouldUpdateMessages(false);
            progressBarCamera.setVisibility(View.VISIBLE);
        } else if (object instanceof Bitmap) {
            Log.d(TAG, "fragmentDataChanged: new debug bitmap");
            debugImageView.setImageBitmap((Bitmap) object);
        }

        // Runs for every event, so PICTURE_TAKEN refreshes the icons twice.
        updateUI();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.manualCaptureButton) {
            progressBarCamera.setVisibility(View.VISIBLE);
            PictureManager.getInstance().takePictureManual(getActivity());
        } else if (v.getId() == R.id.imageViewSaveButton) {
            FragmentStateHandler.getInstance().replaceFrag(FragmentStateHandler.FragmentType.SCAN_OVERVIEW);
        } else if (v.getId() == R.id.imageViewBackButton) {
            getActivity().onBackPressed();
        }
    }

    // Button Actions

    public void getImageFromGallery() {
        // startActivityForResult returns at once, so the states are stored now; the picked image
        // is handled later in onActivityResult.
        startGalleryPicturePickerIntent();
        saveAndUpdateUIState();
    }

    public void singleMultiPageToggled() {
        // The save button is refreshed here because its visibility depends on the multi-page
        // state.
        scanManager.toggleMultiScanEnabled();
        updateSaveButton();
        saveAndUpdateUIState();
    }

    public void autoManualSnapToggled() {
        scanManager.toggleAutoSnapEnabled();
        saveAndUpdateUIState();
    }

    public void flashOnOffToggled() {
        cameraManager.toggleFlash();
        saveAndUpdateUIState();
    }

    public void takeManualPictureClicked() {
        // Same capture path as the onClick branch for manualCaptureButton, plus storing the UI
        // states.
        progressBarCamera.setVisibility(View.VISIBLE);
        PictureManager.getInstance().takePictureManual(getActivity());
        saveAndUpdateUIState();
    }

    public void openEnterDetailedNamePopUp() {
        // Only asks FragmentStateHandler to show its custom dialog; no scan state is changed here.
        FragmentStateHandler.getInstance().showDialog(FragmentStateHandler.DialogType.CUSTOM_DIALOG_FRAGMENT);
    }

    // Gallery / Import

    public void startGalleryPicturePickerIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All four conditions must hold; a cancelled picker or one returning no URI leaves the
        // document unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        // if PICK_IMAGE_REQUEST Activity Finished, with result code coming from image PICKER, and has data with URI... continue.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && null != data && null != data.getData()) {

            // The intent's URI form is only logged; the image itself is read from data.getData().
            String intentPath = data.toUri(0);
            Uri imageUri = data.getData();
            Log.d(TAG, "onActivityResult: " + intentPath);
            try {
                // load a Bitmap from the picked image uri
                Bitmap bitmap =  MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUri);

                // Rotate Bitmap if necessary
                Matrix matrix = new Matrix();
                // The EXIF rotation is applied as a matrix rotation, and 0 leaves the pixels as
                // they are. For example, ORIENTATION_ROTATE_90 gives postRotate(90), so a
                // 4000x3000 image becomes 3000x4000. The filter flag smooths the resampling.
                matrix.postRotate(getRotationInDegrees(imageUri));
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap,0,0, bitmap.getWidth(), bitmap.getHeight(),matrix,true);

                // Save rotated bitmap to the app's files directory
                String fileName = "document_scanner_pic_" + getDate(System.currentTimeMillis(), "dd_MM_yyyy_hh_mm_ss_SSS");

                // The name is the prefix plus a timestamp down to milliseconds in the pattern
                // dd_MM_yyyy_hh_mm_ss_SSS, with a .jpg extension added below.
                File directory = getActivity().getFilesDir();
                File imageFile = new File(directory,fileName + ".jpg");
                // try-with-resources closes the stream even if compress throws. JPEG quality 100
                // is the highest the encoder allows. The rotated bitmap is recycled after writing
                // and must not be used afterwards.
                try (FileOutputStream fos = new FileOutputStream(imageFile)) {
                    rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                }
                rotatedBitmap.recycle();

                Log.d(TAG, imageFile + ",Bitmap= " + fileName);
                Log.d(TAG, "fileName: " + fileName);

                // Create new Page once its image is saved, set Path, process document, switch to overview
                SMPageModel pageModel = ScanManager.getInstance().getDocument().newPage();
                // The page only stores the saved file as its raw image; processDocument then runs
                // on the whole document. Any exception from decoding through here is logged, and
                // the overview is not opened.
                pageModel.setRawImage(imageFile);
                ImageProcessingManager.getInstance().processDocument(ScanManager.getInstance().getDocument());
                FragmentStateHandler.getInstance().replaceFrag(FragmentStateHandler.FragmentType.SCAN_OVERVIEW);

            } catch (Exception ex) {
                Log.e(TAG, "onActivityResult: ", ex);
            }
        }
    }

    /**
     * Returns 0 below API 24 or when the EXIF data cannot be read. The stream here is opened
     * separately from the one used to decode the bitmap and is closed by try-with-resources.
     */
    private int getRotationInDegrees(Uri uri) {
        int rotationInDegrees = 0;

        // reading exif data from a stream needs API level 24
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            try (InputStream imageStream = getActivity().getContentResolver().openInputStream(uri)) {
                ExifInterface exif = new ExifInterface(imageStream);

                int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                // convert to degrees
                rotationInDegrees = exifToDegrees(rotation);
            } catch (FileNotFoundException e) {
                Log.e("Image Import", "Can not read image rotation, file not found");
            } catch (IOException e) {
                Log.e("Image Import", "Can not read image rotation, IOExeption");
            }
        }
        return rotationInDegrees;
    }

    /**
     * Formats in the device's default locale and time zone, since both SimpleDateFormat and
     * Calendar.getInstance use them.
     */
    public String getDate(long milliSeconds, String dateFormat) {
        DateFormat formatter = new SimpleDateFormat(dateFormat);

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    private void vibrate() {
        // getSystemService can return null, so vibration is skipped in that case.
        Vibrator vibrator = (Vibrator) (getActivity().getSystemService(Context.VIBRATOR_SERVICE));
        if (vibrator != null) {
            // first time is the pause in ms, second the vibrate for
            vibrator.vibrate(new long[]{0, 100}, -1);
        }
    }

    /**
     * Only the three pure rotation tags map to degrees. Every other value, including
     * ORIENTATION_UNDEFINED, normal and the flipped or transposed tags, gives 0; for example
     * ORIENTATION_ROTATE_270 gives 270.
     */
    private int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90)
            return 90;
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180)
            return 180;
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270)
            return 270;
        return 0;
    }

    /**
     * Keys under which UIStateManager stores the multi-page, auto-snap and flash toggles.
     */
    public enum UIStates {

        PAGE_STATE, SNAP_STATE, FLASH_STATE

    }

}
