/*
 * Runs the camera scan path end to end under Robolectric. Each test writes a synthetic NV21 frame
 * holding a light rectangle into the picture manager's buffer and hands it to the preview callback
 * through the shadow camera. It then waits on a blocking queue that the notification listener
 * fills with scan results and bitmaps. Setup registers a back camera at 90 degrees, gives the
 * shared factory an activity, pauses image processing, clears the preview callback, applies the
 * orientation, starts the preview and only then registers the listener. Teardown removes the
 * listener, releases the camera, resumes processing and switches debug mode off.
 */
package ch.melvelia.document_scanner.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.SurfaceView;

import ch.melvelia.document_scanner.factory.SMDocumentScannerFactory;
import ch.melvelia.document_scanner.notification.SMNotificationCenter;
import ch.melvelia.document_scanner.notification.SMNotificationListener;
import ch.melvelia.document_scanner.scanner.SMScanResult;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class ScanRunnableTest {

    /**
     * Filled by the listener and drained by next, so a test can block until the payload it wants
     * has been published.
     */
    private final BlockingQueue<Object> published = new LinkedBlockingQueue<>();
    private final SMNotificationListener listener = new SMNotificationListener() {
        @Override
        public void dataChanged(Object data) {
            // Other notification payloads are dropped here, and next skips whichever of these two
            // kinds the test did not ask for.
            if (data instanceof SMScanResult || data instanceof Bitmap) {
                published.add(data);
            }
        }
    };

    @Before
    public void startPreview() {
        // the device's back camera
        Camera.CameraInfo back = new Camera.CameraInfo();
        // A back camera at 90 degrees is what makes both tests expect a portrait 480 x 640 frame
        // rather than the 640 x 480 one that was fed.
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SMDocumentScannerFactory.getSharedInstance().setContext(activity);
        // as the scan screen does, with no other screen taking the frames
        ImageProcessingManager.getInstance().forcePause();
        CameraManager.getInstance().setPreviewCallback(null);
        CameraManager.getInstance().updateCameraOrientation(activity);
        // Setup fails here if the preview cannot start, rather than a test later waiting out its
        // poll timeout in next.
        assertTrue(CameraManager.getInstance().startPreview(new SurfaceView(activity).getHolder()));
        // Registered after the preview is running and before any frame is fed, so no result from
        // frameWithSheet can be missed.
        SMNotificationCenter.add(listener);
    }

    @After
    public void releaseCamera() {
        // Undoes setup: the listener goes first so nothing more is queued, then the camera, then
        // processing resumes for other tests.
        SMNotificationCenter.remove(listener);
        CameraManager.getInstance().releaseCamera();
        ImageProcessingManager.getInstance().processAgain();
        // debugMode is a static flag, so it is reset here to keep the bitmap output from reaching
        // later tests.
        SMDocumentScannerFactory.debugMode = false;
    }

    /** The camera fills the preview buffer (NV21, 640 x 480) with a light 320 x 240 sheet at (200, 100) and calls back */
    private void frameWithSheet() {
        // The frame is written into the manager's own buffer. Filling it with 128 first leaves the
        // VU plane after the first 640 * 480 luminance bytes neutral, so the frame is grey.
        byte[] frame = PictureManager.getInstance().getBuffer();
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // For example, pixel (300, 200) lies inside the sheet and gets luminance 220,
                // while (100, 200) lies outside and gets 40.
                frame[y * 640 + x] = (byte) (x >= 200 && x < 520 && y >= 100 && y < 340 ? 220 : 40);
            }
        }
        // The shadow camera passes the buffer to whatever preview callback the camera manager has
        // set on the opened camera.
        shadowOf(CameraManager.getInstance().openCamera()).invokePreviewCallback(frame);
    }

    private <T> T next(Class<T> type) throws InterruptedException {
        Object data;
        do {
            // Each poll waits up to 20 s. A null ends the loop, type.cast(null) returns null, and
            // the caller then fails when it dereferences the result.
            data = published.poll(20, TimeUnit.SECONDS);
        } while (data != null && !type.isInstance(data));
        return type.cast(data);
    }

    @Test
    public void aFrameHoldingASheetFindsItsCorners() throws Exception {
        frameWithSheet();

        SMScanResult result = next(SMScanResult.class);
        assertTrue(result.isSuccess());
        // the portrait screen turns the frame a quarter clockwise: 480 x 640, the sheet at x 140..380, y 200..520
        assertEquals(140 / 480.0, result.getTopLeft().x, .015);
        assertEquals(200 / 640.0, result.getTopLeft().y, .015);
        assertEquals(380 / 480.0, result.getBottomRight().x, .015);
        assertEquals(520 / 640.0, result.getBottomRight().y, .015);
        assertEquals(140 / 480.0, result.getBottomLeft().x, .015);
        assertEquals(520 / 640.0, result.getBottomLeft().y, .015);
    }

    @Test
    public void inDebugModeTheFrameIsPublishedAsAnImage() throws Exception {
        SMDocumentScannerFactory.debugMode = true;
        frameWithSheet();

        Bitmap image = next(Bitmap.class);
        // The debug image is the frame after the quarter turn, so it is 480 wide and 640 tall.
        assertEquals(480, image.getWidth());
        assertEquals(640, image.getHeight());
        // (260, 360) lies inside the turned sheet (x 140..380, y 200..520), where the frame is
        // 220, and (60, 360) lies outside it, where the frame is 40.
        assertTrue(Color.green(image.getPixel(260, 360)) > 200);
        assertTrue(Color.green(image.getPixel(60, 360)) < 60);
    }
}
