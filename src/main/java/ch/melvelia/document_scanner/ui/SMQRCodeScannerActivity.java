/*
 * Reads QR codes from live camera frames, sends the first decoded text to the shared
 * SMDocumentScannerFactory and then closes. The screen is built only once the camera permission is
 * held; otherwise the permission is requested, and a denial shows an alert that closes the
 * activity. Each resume registers this activity as the CameraManager's preview callback and
 * restarts the preview, and each pause removes the callback and releases the camera.
 * onPreviewFrame decodes frames one at a time until a code is found, or the optional secondary
 * button ends the scan.
 */
package ch.melvelia.document_scanner.ui;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import ch.melvelia.document_scanner.R;
import ch.melvelia.document_scanner.camera.CameraManager;
import ch.melvelia.document_scanner.camera.CameraPreview;
import ch.melvelia.document_scanner.factory.SMDocumentScannerFactory;
import ch.melvelia.document_scanner.factory.SML10n;
import ch.melvelia.document_scanner.factory.TranslationKeys;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.opencv.core.Size;

/**
 * Scans a QR code from the camera's preview and hands its text to the factory's result listener.
 * Started with {@link SMDocumentScannerFactory#getQRCodeScannerIntent()}.
 */
public class SMQRCodeScannerActivity extends Activity implements Camera.PreviewCallback, CameraPreview.OnCameraErrorListener {

    private CameraPreview cameraPreview;
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the permission, setUpScanner is put off, so cameraPreview stays null and
        // onResume leaves the camera alone.
        if (SMDocumentScannerActivity.hasCameraPermission(this)) {
            setUpScanner();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, SMDocumentScannerActivity.REQUEST_CAMERA_PERMISSION);
        }
    }

    private void setUpScanner() {
        setContentView(R.layout.activity_qr_code_scanner);
        SML10n translator = SML10n.getSharedInstance();
        ((TextView) findViewById(R.id.textViewQRTitle)).setText(translator.getWord(TranslationKeys.SMLabelQRScanTitle));
        ((TextView) findViewById(R.id.textViewQRMessage)).setText(translator.getWord(TranslationKeys.SMLabelQRScanTopBarMessage));

        Button secondaryButton = findViewById(R.id.buttonQRSecondary);
        secondaryButton.setText(translator.getWord(TranslationKeys.SMLabelQRSecondaryButton));
        // The factory's setting decides whether the button shows; GONE also takes away its space
        // in the layout.
        secondaryButton.setVisibility(SMDocumentScannerFactory.getSharedInstance().getShowSecondaryQRButton() ? View.VISIBLE : View.GONE);
        secondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SMDocumentScannerFactory.getSharedInstance().sendSecondaryButtonClicked();
                finish();
            }
        });

        // This is assigned last, and a non-null cameraPreview is what tells onResume that the
        // screen has been built.
        cameraPreview = findViewById(R.id.qrPreview);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == SMDocumentScannerActivity.REQUEST_CAMERA_PERMISSION) {
            // An empty grantResults, as when the request is interrupted, counts as a denial and
            // closes the activity after the alert.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setUpScanner();
            } else {
                SMDocumentScannerActivity.showAlert(this, TranslationKeys.SMLabelAlertDeniedAccess, (dialog, which) -> finish());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cameraPreview != null) {
            // The orientation is refreshed before the preview restarts, so the restarted preview
            // matches the current display rotation.
            CameraManager.getInstance().updateCameraOrientation(this);
            CameraManager.getInstance().setPreviewCallback(this);
            cameraPreview.setDisplayOrientation();
            cameraPreview.restartPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The callback is cleared before the camera is released, so this activity gets no more
        // frames once it is no longer in front.
        CameraManager.getInstance().setPreviewCallback(null);
        CameraManager.getInstance().releaseCamera();
    }

    @Override
    public void onCameraError() {
        SMDocumentScannerActivity.showAlert(this, TranslationKeys.SMLabelAlertMessageErrorCamera, (dialog, which) -> finish());
    }

    /**
     * Decodes a preview frame; without a code the buffer goes back to the camera for the next one.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The frame is read as planar YUV whose first width*height bytes are luminance, with the
        // whole frame used and no crop or mirroring; for a 1280x720 preview that is the first
        // 921600 bytes of the buffer.
        Size size = CameraManager.getInstance().getPreviewSize();
        int width = (int) size.width;
        int height = (int) size.height;
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            SMDocumentScannerFactory.getSharedInstance().sendQRCodeResult(result.getText());
            finish();
        } catch (ReaderException e) {
            CameraManager.getInstance().addCameraBuffer(data);
        }
    }
}
