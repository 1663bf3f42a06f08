/*
 * Hosts the scanner: it wires the header views into a HeaderManager, registers for notifications
 * and hands the FragmentStateHandler this activity's fragment manager. On first creation it starts
 * the scanner if the camera permission is held, and otherwise asks for it. The permission result
 * either starts the scanner or shows an alert whose OK cancels. HeaderModel notifications update
 * the header on the UI thread. Cancelling tells the factory and finishes, and happens on back with
 * nothing left to handle, on denied permission or on a camera error.
 */
package ch.melvelia.document_scanner.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ch.melvelia.document_scanner.R;
import ch.melvelia.document_scanner.camera.CameraPreview;
import ch.melvelia.document_scanner.factory.SMDocumentScannerFactory;
import ch.melvelia.document_scanner.factory.SML10n;
import ch.melvelia.document_scanner.factory.TranslationKeys;
import ch.melvelia.document_scanner.notification.SMNotificationCenter;
import ch.melvelia.document_scanner.notification.SMNotificationListener;
import ch.melvelia.document_scanner.ui.fragments.FragmentStateHandler;
import ch.melvelia.document_scanner.ui.header.HeaderManager;
import ch.melvelia.document_scanner.ui.header.HeaderModel;

/**
 * The scanner's screen: the header above the fragments that FragmentStateHandler shows (scan, overview, border edit).
 * Started with {@link SMDocumentScannerFactory#getDocumentScannerIntent()}.
 */
public class SMDocumentScannerActivity extends Activity implements SMNotificationListener, CameraPreview.OnCameraErrorListener {

    /**
     * Matched in onRequestPermissionsResult to pick out this request's answer.
     */
    static final int REQUEST_CAMERA_PERMISSION = 1;

    private HeaderManager headerManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_scanner);

        headerManager = new HeaderManager(findViewById(R.id.imageViewBackButton),
                findViewById(R.id.textViewHeader),
                findViewById(R.id.imageViewHeaderUnderline),
                findViewById(R.id.imageViewSaveButton),
                new HeaderModel());
        SMNotificationCenter.getInstance().addListener(this);
        // Must be set before startScanner calls replaceFrag.
        FragmentStateHandler.getInstance().setFragmentManager(getFragmentManager());

        // Skipped on recreation, where the saved state comes back instead, so no second document
        // or fragment is started.
        if (savedInstanceState == null) {
            if (hasCameraPermission(this)) {
                startScanner();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            }
        }
    }

    private void startScanner() {
        SMDocumentScannerFactory factory = SMDocumentScannerFactory.getSharedInstance();
        // A resumed document goes straight to its overview; otherwise a new document is created
        // before the scan fragment is shown.
        if (factory.isResumeDocument()) {
            FragmentStateHandler.getInstance().replaceFrag(FragmentStateHandler.FragmentType.SCAN_OVERVIEW);
        } else {
            factory.startNewDocument();
            FragmentStateHandler.getInstance().replaceFrag(FragmentStateHandler.FragmentType.SCAN);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // An empty grantResults, as for an interrupted request, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startScanner();
            } else {
                showAlert(this, TranslationKeys.SMLabelAlertDeniedAccess, (dialog, which) -> cancel());
            }
        }
    }

    @Override
    public void onCameraError() {
        showAlert(this, TranslationKeys.SMLabelAlertMessageErrorCamera, (dialog, which) -> cancel());
    }

    @Override
    public void onBackPressed() {
        // The handler returns false when it has nothing to go back to; only then is the scanner
        // left.
        if (!FragmentStateHandler.getInstance().onBackPressed()) {
            cancel();
        }
    }

    /**
     * Leaves the scanner without a document.
     */
    private void cancel() {
        // The factory hears of the cancel before the activity closes.
        SMDocumentScannerFactory.getSharedInstance().sendCanceledAction();
        finish();
    }

    @Override
    public void dataChanged(final Object data) {
        // Notifications can arrive from the processing thread, so header changes are posted to the
        // UI thread; other data is ignored.
        if (data instanceof HeaderModel) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    headerManager.modelChanged((HeaderModel) data);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Removes this listener, so the notification center stops calling a destroyed activity.
        SMNotificationCenter.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * True only when the camera permission is granted at the time of the call.
     */
    static boolean hasCameraPermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Says that the camera can't be used; OK leaves the screen.
     */
    static void showAlert(Activity activity, TranslationKeys message, DialogInterface.OnClickListener onOk) {
        // Title, message and button text all come from the shared translator by key; only the
        // positive button is set.
        SML10n translator = SML10n.getSharedInstance();
        new AlertDialog.Builder(activity)
                .setTitle(translator.getWord(TranslationKeys.SMLabelAlertAppName))
                .setMessage(translator.getWord(message))
                .setPositiveButton(translator.getWord(TranslationKeys.SMLabelGeneralOK), onOk)
                .show();
    }
}
