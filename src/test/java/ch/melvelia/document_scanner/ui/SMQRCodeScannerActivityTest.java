/*
 * Robolectric tests for the QR scanner screen. Each test starts the activity from the shared
 * factory's intent, simulates the preview surface being created, and pushes synthetic NV21 frames
 * through the shadow camera's preview callback. The listener registered in setUp records every
 * decoded code and every secondary-button press in the test's fields, and the assertions read
 * those fields after the activity has reacted. The factory is a shared singleton, so setUp sets
 * the secondary-button flag back to false before each test.
 */
package ch.melvelia.document_scanner.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.View;

import ch.melvelia.document_scanner.R;
import ch.melvelia.document_scanner.camera.CameraManager;
import ch.melvelia.document_scanner.camera.CameraPreview;
import ch.melvelia.document_scanner.factory.ISMOnScanResultListener;
import ch.melvelia.document_scanner.factory.SMDocumentScannerFactory;
import ch.melvelia.document_scanner.model.SMDocumentModel;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class SMQRCodeScannerActivityTest {

    /**
     * Decoded texts in the order the listener received them. JUnit builds a new test instance per
     * test, so each test starts with an empty list.
     */
    private final List<String> codes = new ArrayList<>();
    /**
     * Number of secondary-button callbacks received.
     */
    private int secondaryPressed;
    private SMDocumentScannerFactory factory;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants the camera permission and registers one camera with id 0, so the activity's
        // camera code finds a camera to open under Robolectric.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        factory = SMDocumentScannerFactory.getSharedInstance();
        factory.setContext(app);
        // Set here because the factory instance outlives each test;
        // secondaryButtonTellsTheListener turns the flag on before starting the activity.
        factory.setShowSecondaryQRButton(false);
        factory.setOnScanResultListener(new ISMOnScanResultListener() {
            @Override
            public void finishedScanningDocument(SMDocumentModel document) {
            }

            @Override
            public void finishedScanningQRCode(String qrCode) {
                codes.add(qrCode);
            }

            @Override
            public void secondaryQRButtonPressed() {
                secondaryPressed++;
            }
        });
    }

    /** Starts the activity as the host does and lets the preview's surface come up */
    private SMQRCodeScannerActivity start() {
        SMQRCodeScannerActivity activity = Robolectric.buildActivity(SMQRCodeScannerActivity.class, factory.getQRCodeScannerIntent()).setup().get();
        CameraPreview preview = activity.findViewById(R.id.qrPreview);
        // Robolectric's SurfaceView never creates a real surface, so the fake holder's registered
        // callbacks are called with surfaceCreated by hand.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return activity;
    }

    /** A preview frame (NV21, the camera's preview size) showing the code's text, or nothing */
    static byte[] frame(String text) throws Exception {
        // The frame dimensions must match the preview size the scanner decodes with, or the luma
        // plane would be read with the wrong row stride.
        int width = 640, height = 480;
        // NV21 is a full-size luma plane followed by a half-size interleaved chroma plane: 640 *
        // 480 * 3 / 2 = 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // Only the first width * height luma bytes are overwritten below, so 128 leaves the chroma
        // plane at the neutral value.
        Arrays.fill(frame, (byte) 128);
        // The code is rendered as a 480 x 480 square, the frame's height. A null text gives no
        // matrix, so the whole luma plane becomes white.
        BitMatrix matrix = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Centres the square horizontally: the offset is (640 - 480) / 2 = 80, so x = 80
                // reads matrix column 0, x = 559 reads column 479, and columns outside that range
                // are white.
                int mx = x - (width - height) / 2;
                boolean dark = matrix != null && mx >= 0 && mx < height && matrix.get(mx, y);
                // Dark modules become luma 0 and all others 255. The index y * width + x stays
                // inside the luma plane.
                frame[y * width + x] = (byte) (dark ? 0 : 255);
            }
        }
        return frame;
    }

    private static void feed(byte[] frame) {
        // The frame is delivered through the shadow of the camera returned by the CameraManager
        // singleton. The test relies on this being the camera on which the activity registered its
        // preview callback.
        Camera camera = CameraManager.getInstance().openCamera();
        shadowOf(camera).invokePreviewCallback(frame);
    }

    @Test
    public void scannedCodeReachesTheListener() throws Exception {
        SMQRCodeScannerActivity activity = start();
        feed(frame("https://example.org/ticket/42"));
        // One decoded frame produces exactly one listener call, and a successful scan closes the
        // screen.
        assertEquals(Arrays.asList("https://example.org/ticket/42"), codes);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void frameWithoutCodeKeepsScanning() throws Exception {
        SMQRCodeScannerActivity activity = start();
        byte[] blank = frame(null);
        feed(blank);
        assertTrue(codes.isEmpty());
        assertFalse(activity.isFinishing());
        // A frame without a code must hand its buffer back to the camera. List.contains compares
        // arrays with equals, which is identity for arrays, so this checks that the very same
        // array was re-added.
        Camera camera = CameraManager.getInstance().openCamera();
        assertTrue(shadowOf(camera).getAddedCallbackBuffers().contains(blank));
        feed(frame("second"));
        // The scanner keeps decoding after an empty frame, and only the second frame's text is
        // reported.
        assertEquals(Arrays.asList("second"), codes);
    }

    @Test
    public void secondaryButtonIsHiddenByDefault() {
        SMQRCodeScannerActivity activity = start();
        // Hidden because setUp turned the flag off.
        assertEquals(View.GONE, activity.findViewById(R.id.buttonQRSecondary).getVisibility());
    }

    @Test
    public void secondaryButtonTellsTheListener() {
        // Set before the activity is built, since visibility is checked right after start.
        factory.setShowSecondaryQRButton(true);
        SMQRCodeScannerActivity activity = start();
        View button = activity.findViewById(R.id.buttonQRSecondary);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        assertEquals(1, secondaryPressed);
        // The secondary button reports no code but still closes the screen.
        assertTrue(codes.isEmpty());
        assertTrue(activity.isFinishing());
    }
}
