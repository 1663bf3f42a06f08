/*
 * Runs the document scanner end to end under Robolectric. The test sets up a back camera and the
 * camera permission, registers result and process listeners on the shared factory, and starts the
 * scanner activity from the factory's intent. It then feeds the preview the photo as NV21 frames
 * until the scanner takes a picture. ShadowPhotoCamera replaces the camera's takePicture and
 * answers with the photo's JPEG, so its static fields jpeg and pictureTaken are shared between the
 * test and the shadow. After the picture, the test clicks save once the button is ready and prints
 * the pages the result listener received.
 */
package ch.melvelia.document_scanner;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;

import ch.melvelia.document_scanner.camera.CameraManager;
import ch.melvelia.document_scanner.factory.ISMOnScanResultListener;
import ch.melvelia.document_scanner.factory.ISMScanProcessListener;
import ch.melvelia.document_scanner.factory.SMDocumentScannerFactory;
import ch.melvelia.document_scanner.model.SMDocumentModel;
import ch.melvelia.document_scanner.model.SMPageModel;
import ch.melvelia.document_scanner.ui.SMDocumentScannerActivity;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Starts the document scanner as a host app does, shows its camera a photo until it takes the page, saves, and prints
 * what the listeners got: mvn -q test -Dtest=ScannerExample -Dphoto=photo.jpg (without -Dphoto it draws a sheet of its own).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScannerExample.ShadowPhotoCamera.class)
public class ScannerExample {

    @Test
    public void scanPhoto() throws Exception {
        // A photo given with -Dphoto is used as it is; otherwise drawPhoto writes a generated
        // sheet under target and that file is read.
        File photoFile = System.getProperty("photo") != null ? new File(System.getProperty("photo")) : drawPhoto();
        BufferedImage photo = ImageIO.read(photoFile);
        // Must be set before the scanner can take a picture, since the shadow's takePicture hands
        // this array to the JPEG callback as it stands.
        ShadowPhotoCamera.jpeg = jpeg(photo);

        // the device: a back camera turned like a phone's, held upright
        Camera.CameraInfo info = new Camera.CameraInfo();
        // If the scanner's orientation comes from CameraManager.updateCameraOrientation, a display
        // at rotation 0 gives (90 - 0 + 360) % 360 = 90 degrees.
        info.orientation = 90;
        // Registered as camera id 0, the id whose info CameraManager reads.
        ShadowCamera.addCameraInfo(0, info);
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so the permission is already held when the
        // activity runs its setup.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);

        // the host app: context, listeners, the activity from the factory's intent
        SMDocumentScannerFactory factory = SMDocumentScannerFactory.getSharedInstance();
        factory.setContext(app);
        // A one-element array, so the anonymous listener can store the document that the save loop
        // below polls for.
        final SMDocumentModel[] result = {null};
        factory.setOnScanResultListener(new ISMOnScanResultListener() {
            public void finishedScanningDocument(SMDocumentModel document) {
                result[0] = document;
            }

            public void finishedScanningQRCode(String qrCode) {
            }

            public void secondaryQRButtonPressed() {
            }
        });
        factory.setScanProcessListener(new ISMScanProcessListener() {
            public void onNewDocument(SMDocumentModel document) {
                System.out.println("process listener: new document " + document.getName());
            }

            public void onPageCreated(SMPageModel page) {
                System.out.println("process listener: page created");
            }

            public void onPageFinished(SMPageModel page) {
                System.out.println("process listener: page finished");
            }

            public void onStartProcessingPage(SMPageModel page) {
            }

            public void onFinishScanningDocument(SMDocumentModel document) {
                System.out.println("process listener: finished scanning document");
            }

            public void onCancelScanningDocument(SMDocumentModel document) {
                System.out.println("process listener: cancelled");
            }
        });
        // setup() runs the activity through create, start and resume, so its views exist before
        // the preview holder is looked up.
        Activity activity = Robolectric.buildActivity(SMDocumentScannerActivity.class, factory.getDocumentScannerIntent()).setup().get();

        // the camera's preview comes up and shows the photo, a frame into each buffer the scanner hands back
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(activity.findViewById(R.id.preview_container))).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Returns the camera the preview already opened, since CameraManager only opens one when
        // it holds none.
        Camera camera = CameraManager.getInstance().openCamera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame is built once and reused; its length, width * height * 3 / 2, matches a buffer
        // sized as area times 12 bits over 8, e.g. 640 x 480 gives 460800 bytes for both.
        byte[] frame = toNV21(photo, size.width, size.height);
        // Buffers the scanner has handed to the camera with addCallbackBuffer, in the order they
        // were added.
        List<byte[]> buffers = shadowOf(camera).getAddedCallbackBuffers();
        int frames = 0;
        // used counts buffers already filled, so a frame goes into a buffer only once it has been
        // handed back; the loop ends when the shadow records a picture or after 60 frames.
        for (int used = 0; !ShadowPhotoCamera.pictureTaken && frames < 60; ) {
            if (buffers.size() > used) {
                byte[] buffer = buffers.get(used++);
                // Copies into the scanner's own buffer, since the frame reaches the scanner
                // through invokePreviewCallback with that buffer.
                System.arraycopy(frame, 0, buffer, 0, frame.length);
                shadowOf(camera).invokePreviewCallback(buffer);
                frames++;
            }
            // Gives the scanner's work time to run, and its main-looper tasks a chance to execute,
            // before the next buffer is checked.
            waitAWhile();
        }
        System.out.println("camera frames shown: " + frames + (ShadowPhotoCamera.pictureTaken ? ", the scanner took the picture" : ", no picture taken"));

        // the user saves in the overview once the page is processed
        for (int i = 0; i < 600 && result[0] == null; i++) {
            View save = activity.findViewById(R.id.imageViewSaveButton);
            // Clicks only once the button is visible, enabled, fully opaque and has a listener,
            // which the test takes as the page being processed.
            if (save.getVisibility() == View.VISIBLE && save.isEnabled() && save.getAlpha() == 1f && save.hasOnClickListeners()) {
                save.performClick();
            }
            waitAWhile();
        }

        SMDocumentModel document = result[0];
        System.out.println("photo: " + photoFile);
        System.out.println("result listener: document " + (document == null ? null : document.getName()));
        if (document != null) {
            System.out.println("pages: " + document.getPages().size());
            for (SMPageModel page : document.getPages()) {
                // Each page's cropped image is read back with ImageIO to print its size in pixels.
                File cropped = page.getCroppedImage();
                BufferedImage image = ImageIO.read(cropped);
                System.out.println("  page " + page.getPageId() + ": " + cropped + " " + image.getWidth() + "x" + image.getHeight());
            }
        }
    }

    /**
     * Sleeps on the test thread so work on other threads can progress, then runs every task queued
     * on the main looper.
     */
    private static void waitAWhile() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The image scaled into a preview frame: its luminance, then neutral colour */
    public static byte[] toNV21(BufferedImage image, int width, int height) {
        BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = scaled.createGraphics();
        g.drawImage(image, 0, 0, width, height, null);
        g.dispose();
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int rgb = scaled.getRGB(x, y);
                // A white pixel gives (255 * 299 + 255 * 587 + 255 * 114) / 1000 = 255, stored as
                // byte -1, which a reader takes as 255 unsigned.
                frame[y * width + x] = (byte) ((((rgb >> 16) & 0xff) * 299 + ((rgb >> 8) & 0xff) * 587 + (rgb & 0xff) * 114) / 1000);
            }
        }
        // Every chroma byte at 128 means no colour, so the frame is grey whatever the photo's
        // colours.
        java.util.Arrays.fill(frame, width * height, frame.length, (byte) 128);
        return frame;
    }

    /**
     * Drawn onto an opaque RGB image first, so that an image with an alpha channel can still be
     * written by ImageIO's JPEG writer.
     */
    private static byte[] jpeg(BufferedImage image) throws Exception {
        BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        rgb.createGraphics().drawImage(image, 0, 0, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(rgb, "jpg", out);
        return out.toByteArray();
    }

    /** A sheet with lines of "text" on a dark table, as the camera's sensor sees it (landscape) */
    private static File drawPhoto() throws Exception {
        // 1600 x 1200, wider than tall like the sensor's landscape frame; toNV21 later scales it
        // to the preview size whatever the aspect.
        BufferedImage image = new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(60, 45, 35));
        g.fillRect(0, 0, 1600, 1200);
        g.setColor(new Color(240, 240, 235));
        // A skewed quadrilateral rather than a rectangle, so none of its four edges runs parallel
        // to the frame's.
        g.fillPolygon(new int[]{260, 1380, 1340, 230}, new int[]{190, 220, 1020, 990}, 4);
        g.setColor(new Color(40, 40, 40));
        // Fifteen text lines, y from 300 to 860; x = y / 4 + 300 shifts each one further right,
        // from 375 on the first line to 515 on the last.
        for (int y = 300; y < 900; y += 40) {
            g.fillRect(y / 4 + 300, y, 700, 12);
        }
        g.dispose();
        // Written under target, a folder that must already exist, as it does in a Maven build.
        File file = new File("target/example-photo.jpg");
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /** The camera: its pictures are the photo's JPEG (Robolectric's own hands an empty one) */
    @Implements(Camera.class)
    public static class ShadowPhotoCamera extends ShadowCamera {
        /**
         * Static because Robolectric creates the shadow instance; the test sets jpeg before the
         * scan and reads pictureTaken to stop feeding frames.
         */
        static byte[] jpeg;
        static boolean pictureTaken;

        /**
         * Robolectric injects the Camera this shadow belongs to, which the JPEG callback then
         * receives as its camera.
         */
        @RealObject
        private Camera realCamera;

        /**
         * Calls the JPEG callback at once on the calling thread and ignores shutter and raw, so
         * CameraManager's callback restarts the preview before takePicture returns.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
            pictureTaken = true;
            jpegCallback.onPictureTaken(jpeg, realCamera);
        }
    }
}
