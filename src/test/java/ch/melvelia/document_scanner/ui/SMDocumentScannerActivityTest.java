package ch.melvelia.document_scanner.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import ch.melvelia.document_scanner.R;
import ch.melvelia.document_scanner.camera.CameraManager;
import ch.melvelia.document_scanner.camera.PictureManager;
import ch.melvelia.document_scanner.factory.ISMOnScanResultListener;
import ch.melvelia.document_scanner.factory.ISMScanProcessListener;
import ch.melvelia.document_scanner.factory.SMDocumentScannerFactory;
import ch.melvelia.document_scanner.model.SMDocumentModel;
import ch.melvelia.document_scanner.model.SMPageModel;
import ch.melvelia.document_scanner.model.ScanManager;
import ch.melvelia.document_scanner.model.ScanSettings;
import ch.melvelia.document_scanner.model.UISettings;
import ch.melvelia.document_scanner.notification.SMNotificationCenter;
import ch.melvelia.document_scanner.notification.SMNotificationListener;
import ch.melvelia.document_scanner.scanner.SMScanResult;
import ch.melvelia.document_scanner.ui.fragments.FragmentStateHandler;
import ch.melvelia.document_scanner.ui.fragments.ScanFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class SMDocumentScannerActivityTest {

    /** What the host's listeners were told, in order */
    public static final List<String> told = new ArrayList<>();
    public static SMDocumentModel savedDocument;

    @Before
    public void setUp() {
        told.clear();
        savedDocument = null;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        SMDocumentScannerFactory factory = SMDocumentScannerFactory.getSharedInstance();
        factory.setContext(app);
        factory.setUiSettings(new UISettings());
        factory.setScanSettings(new ScanSettings());
        factory.setResumeDocument(false);
        factory.setOnScanResultListener(new ISMOnScanResultListener() {
            public void finishedScanningDocument(SMDocumentModel document) {
                savedDocument = document;
                told.add("finishedScanningDocument " + (document == null ? null : document.getPages().size()));
            }

            public void finishedScanningQRCode(String qrCode) {
            }

            public void secondaryQRButtonPressed() {
            }
        });
        factory.setScanProcessListener(new ISMScanProcessListener() {
            public void onNewDocument(SMDocumentModel document) {
                told.add("onNewDocument");
            }

            public void onPageCreated(SMPageModel page) {
            }

            public void onPageFinished(SMPageModel page) {
            }

            public void onStartProcessingPage(SMPageModel page) {
            }

            public void onFinishScanningDocument(SMDocumentModel document) {
                told.add("onFinishScanningDocument");
            }

            public void onCancelScanningDocument(SMDocumentModel document) {
                told.add("onCancelScanningDocument");
            }
        });
    }

    /** Starts the scanner as the host does; the camera preview's surface comes up */
    public static SMDocumentScannerActivity start() {
        SMDocumentScannerActivity activity = Robolectric.buildActivity(SMDocumentScannerActivity.class,
                SMDocumentScannerFactory.getSharedInstance().getDocumentScannerIntent()).setup().get();
        settle();
        View preview = activity.findViewById(R.id.preview_container);
        if (preview != null) {
            ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceCreated(holder);
            }
        }
        return activity;
    }

    /** Lets the notifications sent so far arrive and runs what they posted to the UI thread */
    public static void settle() {
        for (int i = 0; i < 3; i++) {
            final Object marker = new Object();
            final CountDownLatch latch = new CountDownLatch(1);
            SMNotificationListener listener = new SMNotificationListener() {
                public void dataChanged(Object o) {
                    if (o == marker) {
                        latch.countDown();
                    }
                }
            };
            SMNotificationCenter.add(listener);
            SMNotificationCenter.notify(marker);
            try {
                latch.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            SMNotificationCenter.remove(listener);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A camera frame (NV21, 640x480) of a light sheet on a dark table, its top left corner at x, y */
    public static byte[] sheetFrame(int x, int y) {
        int width = 640, height = 480;
        byte[] frame = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                boolean sheet = col >= x && col < x + 300 && row >= y && row < y + 380;
                frame[row * width + col] = (byte) (sheet ? 230 : 30);
            }
        }
        return frame;
    }

    /** The camera shows the frame; returns once the scanner has looked at it */
    public static SMScanResult feed(byte[] frame) {
        final SMScanResult[] result = {null};
        final CountDownLatch latch = new CountDownLatch(1);
        SMNotificationListener listener = new SMNotificationListener() {
            public void dataChanged(Object o) {
                if (o instanceof SMScanResult) {
                    result[0] = (SMScanResult) o;
                    latch.countDown();
                }
            }
        };
        SMNotificationCenter.add(listener);
        byte[] buffer = PictureManager.getInstance().getBuffer();
        System.arraycopy(frame, 0, buffer, 0, frame.length);
        shadowOf(CameraManager.getInstance().openCamera()).invokePreviewCallback(buffer);
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        SMNotificationCenter.remove(listener);
        return result[0];
    }

    @Test
    public void startShowsTheCameraUnderTheHeader() {
        Activity activity = start();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragmentHolder) instanceof ScanFragment);
        assertEquals(FragmentStateHandler.FragmentType.SCAN, FragmentStateHandler.getInstance().getCurrentFragment());
        assertEquals("Page 1", ((TextView) activity.findViewById(R.id.textViewHeader)).getText().toString());
        assertTrue(told.contains("onNewDocument"));
        assertTrue(shadowOf(CameraManager.getInstance().openCamera()).isPreviewing());
    }

    @Test
    public void autoSnapTakesThePageOnlyAfterAgreeingResults() {
        SMDocumentScannerActivity activity = start();
        for (int i = 0; i < 15; i++) {
            assertTrue(feed(sheetFrame(i % 2 == 0 ? 100 : 250, 50)).isSuccess());
        }
        for (int i = 0; i < 12; i++) {
            feed(sheetFrame(170, 50));
        }
        assertEquals(0, ScanManager.getInstance().getDocument().getPages().size());
        for (int i = 0; i < 3; i++) {
            feed(sheetFrame(170, 50));
        }
        settle();
        assertEquals(1, ScanManager.getInstance().getDocument().getPages().size());
        assertEquals(FragmentStateHandler.FragmentType.SCAN_OVERVIEW, FragmentStateHandler.getInstance().getCurrentFragment());
    }
}
