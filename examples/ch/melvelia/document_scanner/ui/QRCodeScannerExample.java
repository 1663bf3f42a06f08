/*
 * Runs the QR code scanner activity under Robolectric. The test grants the camera permission,
 * registers a default camera, sets a result listener on the shared factory and starts the activity
 * from the factory's QR intent. It then raises surfaceCreated on the preview's callbacks and
 * passes one NV21 frame straight to the camera's preview callback. That frame is made from an
 * image fitted on white. The test prints whatever text the listener received and whether the
 * activity is finishing. toNV21 here only fits the image and leaves the pixel conversion to
 * ScannerExample.toNV21.
 */
package ch.melvelia.document_scanner.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import ch.melvelia.document_scanner.R;
import ch.melvelia.document_scanner.ScannerExample;
import ch.melvelia.document_scanner.camera.CameraManager;
import ch.melvelia.document_scanner.factory.ISMOnScanResultListener;
import ch.melvelia.document_scanner.factory.SMDocumentScannerFactory;
import ch.melvelia.document_scanner.model.SMDocumentModel;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Starts the QR code scanner as a host app does and shows it camera frames made from an image:
 * mvn -q test -Dtest=QRCodeScannerExample -Dimage=code.png (without -Dimage it draws a code of its own).
 */
@RunWith(RobolectricTestRunner.class)
public class QRCodeScannerExample {

    @Test
    public void scanImage() throws Exception {
        // Without -Dimage, drawCode writes a generated code under target and that file is used.
        File image = System.getProperty("image") != null ? new File(System.getProperty("image")) : drawCode("Hello from the QR code scanner");

        // the host app: context, listener, the activity from the factory's intent
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // A default CameraInfo, so camera 0 exists with orientation 0.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        SMDocumentScannerFactory factory = SMDocumentScannerFactory.getSharedInstance();
        factory.setContext(app);
        // A one-element array the anonymous listener writes the decoded text into; it stays null
        // if no code was reported by the time it is printed.
        final String[] text = {null};
        factory.setOnScanResultListener(new ISMOnScanResultListener() {
            public void finishedScanningDocument(SMDocumentModel document) {
            }

            public void finishedScanningQRCode(String qrCode) {
                text[0] = qrCode;
            }

            public void secondaryQRButtonPressed() {
            }
        });
        SMQRCodeScannerActivity activity = Robolectric.buildActivity(SMQRCodeScannerActivity.class, factory.getQRCodeScannerIntent()).setup().get();

        // the device: the preview's surface comes up, the camera shows the image
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(activity.findViewById(R.id.qrPreview))).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Camera camera = CameraManager.getInstance().openCamera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A single frame, given as a plain array rather than one of the camera's added buffers;
        // the listener's text is read right after, with no looper idling in between.
        shadowOf(camera).invokePreviewCallback(toNV21(ImageIO.read(image), size.width, size.height));

        System.out.println("image: " + image);
        System.out.println("the listener got: " + text[0] + (activity.isFinishing() ? " (scanner finished)" : ""));
    }

    /** The image fitted on white into a preview frame */
    static byte[] toNV21(BufferedImage image, int width, int height) {
        BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = scaled.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, width, height);
        // Fits the whole image: for a 640 x 480 preview and the 300 x 300 drawn code, scale =
        // min(2.133, 1.6) = 1.6, so the code is drawn 480 x 480 at (80, 0) with white bars on each
        // side.
        double scale = Math.min((double) width / image.getWidth(), (double) height / image.getHeight());
        int w = (int) (image.getWidth() * scale), h = (int) (image.getHeight() * scale);
        g.drawImage(image, (width - w) / 2, (height - h) / 2, w, h, null);
        g.dispose();
        return ScannerExample.toNV21(scaled, width, height);
    }

    private static File drawCode(String text) throws Exception {
        // The 300 x 300 matrix includes the quiet-zone margin the writer adds around the code.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                // Modules are set black (0) and the rest white; writing as PNG below keeps those
                // edges sharp, which JPEG compression would not.
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xffffff);
            }
        }
        File file = new File("target/example-qr.png");
        ImageIO.write(image, "png", file);
        return file;
    }
}
