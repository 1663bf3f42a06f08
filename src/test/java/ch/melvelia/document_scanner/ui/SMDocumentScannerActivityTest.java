/*
 * UI tests of SMDocumentScannerActivity under Robolectric, built on static helpers for the host's
 * side. host resets the recorded callbacks, grants the camera, registers a camera and configures
 * the shared factory with fresh settings and listeners that append what they are told, in order,
 * to `told`. start builds the activity from the factory's intent, records its controller for
 * leave, settles, and calls surfaceCreated on the preview holder's callbacks. feed, importPage and
 * waitFor push camera frames and gallery photos in and wait on notifications and the main looper
 * until processing ends. The tests cover the first screen, camera refusal, auto snap, manual
 * capture, a storage failure, saving, resuming and the page overview's editing.
 */
package ch.melvelia.document_scanner.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ch.melvelia.document_scanner.dragComponents.ItemTouchHelperAdapter;
import ch.melvelia.document_scanner.dragComponents.PaginationScrollListener;
import ch.melvelia.document_scanner.dragComponents.SimpleItemTouchHelperCallback;
import ch.melvelia.document_scanner.factory.SML10n;
import ch.melvelia.document_scanner.factory.TranslationKeys;
import ch.melvelia.document_scanner.ui.fragments.ScanOverviewFragment;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import android.app.Activity;
import android.app.Application;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import ch.melvelia.document_scanner.R;
import ch.melvelia.document_scanner.camera.CameraManager;
import ch.melvelia.document_scanner.camera.PictureManager;
import ch.melvelia.document_scanner.camera.ScanTakePictureRunnable;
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
import ch.melvelia.document_scanner.ui.fragments.EditDocumentNameFragment;
import ch.melvelia.document_scanner.ui.fragments.FragmentStateHandler;
import ch.melvelia.document_scanner.ui.fragments.ScanFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class SMDocumentScannerActivityTest {

    /** What the host's listeners were told, in order */
    public static final List<String> told = new ArrayList<>();
    /**
     * Holds the document last passed to finishedScanningDocument, and stays null until that
     * callback is called.
     */
    public static SMDocumentModel savedDocument;

    /**
     * Holds every controller start created, so leave can take each one through pause, stop and
     * destroy.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() {
        host();
    }

    @After
    public void tearDown() {
        leave();
    }

    /** Closes the screens a test started, so that they hear no more notifications */
    public static void leave() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        // Cleared so that a later leave does not try to destroy the same screens again.
        started.clear();
    }

    /** The host's part: context, settings and listeners; the device's camera and its permission */
    public static void host() {
        told.clear();
        savedDocument = null;
        Application app = RuntimeEnvironment.getApplication();
        // Granted so the scanner goes straight to the camera. refusedCameraIsExplainedAndLeaves
        // denies the permission after this.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // A default camera at id 0, so the camera manager has a camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        SMDocumentScannerFactory factory = SMDocumentScannerFactory.getSharedInstance();
        factory.setContext(app);
        factory.setUiSettings(new UISettings());
        factory.setScanSettings(new ScanSettings());
        // Each start begins a new document. resumedDocumentOpensTheOverview uses
        // factory.resumeDocument to open an existing one instead.
        factory.setResumeDocument(false);
        factory.setCustomScanDialogFragment(new EditDocumentNameFragment());
        factory.setOnScanResultListener(new ISMOnScanResultListener() {
            public void finishedScanningDocument(SMDocumentModel document) {
                savedDocument = document;
                // Records the page count, or "null" when no document comes back, as when the
                // camera is refused.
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
        // setup takes the activity through create, start and resume and makes it visible.
        ActivityController<SMDocumentScannerActivity> controller = Robolectric.buildActivity(SMDocumentScannerActivity.class,
                SMDocumentScannerFactory.getSharedInstance().getDocumentScannerIntent()).setup();
        started.add(controller);
        SMDocumentScannerActivity activity = controller.get();
        // Settling first lets the notifications and UI work posted during startup run before the
        // preview is looked up.
        settle();
        View preview = activity.findViewById(R.id.preview_container);
        // Null when the first screen has no camera preview, such as the overview shown for a
        // resumed document.
        if (preview != null) {
            // Robolectric never brings up a real surface, so each callback registered on the fake
            // holder is told the surface was created, as a device would tell it.
            ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceCreated(holder);
            }
        }
        return activity;
    }

    /** Lets the notifications sent so far arrive and runs what they posted to the UI thread */
    public static void settle() {
        // Each round sends a marker and waits for it to come back, then idles the main looper so
        // that work posted by listeners runs. Three rounds allow that work to send and post more
        // in turn.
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
                // await simply returns after 10 s if the marker never arrives, and the round goes
                // on regardless.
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
        // NV21 holds a full luminance plane followed by half as many interleaved VU bytes: 640 *
        // 480 * 3 / 2 = 460800.
        byte[] frame = new byte[width * height * 3 / 2];
        // 128 in the VU plane means no colour, so only the luminance values set below matter.
        java.util.Arrays.fill(frame, (byte) 128);
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                // The sheet is 300 wide and 380 tall. At y 50 it ends on row 430, and at x 250,
                // the largest used, it ends on column 550, so it stays inside the frame.
                boolean sheet = col >= x && col < x + 300 && row >= y && row < y + 380;
                frame[row * width + col] = (byte) (sheet ? 230 : 30);
            }
        }
        return frame;
    }

    /** The camera shows the frame; returns once the scanner has looked at it */
    public static SMScanResult feed(byte[] frame) {
        // A one-element array lets the anonymous listener hand the result back.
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
        // Registered before the frame is fed, so a result published while the callback runs is not
        // missed.
        SMNotificationCenter.add(listener);
        byte[] buffer = PictureManager.getInstance().getBuffer();
        // The frame is copied into the buffer the picture manager handed out, and that same buffer
        // is what the callback receives. A frame longer than the buffer would throw here.
        System.arraycopy(frame, 0, buffer, 0, frame.length);
        shadowOf(CameraManager.getInstance().openCamera()).invokePreviewCallback(buffer);
        try {
            // On a timeout the method returns null, and callers that call isSuccess on it then
            // fail.
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        SMNotificationCenter.remove(listener);
        return result[0];
    }

    /** Waits (letting notifications arrive) until the condition holds */
    public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Up to 400 tries, sleeping 50 ms and settling each time. The final assertion turns a
        // timeout into a test failure.
        for (int i = 0; i < 400 && !condition.call(); i++) {
            Thread.sleep(50);
            settle();
        }
        assertTrue(condition.call());
    }

    /** A photo (JPEG) of a light sheet on a dark table */
    public static File photo() throws Exception {
        // 480 x 360 dark grey with a light 240 x 280 sheet at (120, 40).
        BufferedImage image = new BufferedImage(480, 360, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(40, 40, 40));
        g.fillRect(0, 0, 480, 360);
        g.setColor(new Color(235, 235, 235));
        g.fillRect(120, 40, 240, 280);
        g.dispose();
        // A temporary JPEG file that the import reads through a file URI.
        File file = File.createTempFile("photo", ".jpg");
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /** The user imports a photo from the gallery; the overview shows it once processed */
    public static SMPageModel importPage(Activity activity) throws Exception {
        activity.findViewById(R.id.imageFromGalleryButton).performClick();
        // The gallery button starts an activity for a result. Its intent is answered with
        // RESULT_OK and the photo's URI, as a picker would answer.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        // The page the import made current in the scan manager's document.
        final SMPageModel page = ScanManager.getInstance().getDocument().getCurrentPage();
        // Waits until the page is processed and the picture manager is stable, so its images and
        // views are in place.
        waitFor(() -> page.isFinished() && PictureManager.getInstance().isStable());
        return page;
    }

    @Test
    public void startShowsTheCameraUnderTheHeaderInTheHostsWords() {
        // The translation is overridden only while the screen starts. The header is built during
        // start, and the reset keeps later tests in the default wording.
        SML10n.getSharedInstance().setTranslations(Collections.singletonMap(TranslationKeys.SMLabelPage, "Seite"));
        Activity activity = start();
        SML10n.getSharedInstance().resetTranslations();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragmentHolder) instanceof ScanFragment);
        // The header is the translated label followed by the first page's number.
        assertEquals("Seite 1", ((TextView) activity.findViewById(R.id.textViewHeader)).getText().toString());
        // Only the new document has been announced. Nothing is finished or cancelled yet.
        assertEquals(Arrays.asList("onNewDocument"), told);
        assertTrue(shadowOf(CameraManager.getInstance().openCamera()).isPreviewing());
    }

    @Test
    public void refusedCameraIsExplainedAndLeaves() {
        // Overrides host's grant, so start has to ask for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Activity activity = start();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Answers the activity's own request code with a denial, as the system would after the
        // user refuses.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Document Scanner", shadowOf(alert).getTitle().toString());
        assertEquals("Access to the camera was denied. Please allow it in the settings.", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Confirming the dialog reports no document to the result listener, then cancels the scan,
        // in that order.
        assertEquals(Arrays.asList("finishedScanningDocument null", "onCancelScanningDocument"), told);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void autoSnapTakesThePageOnlyAfterAgreeingResults() {
        start();
        // The sheet's position alternates between x 100 and 250, so each frame is detected but
        // consecutive results disagree.
        for (int i = 0; i < 15; i++) {
            assertTrue(feed(sheetFrame(i % 2 == 0 ? 100 : 250, 50)).isSuccess());
        }
        for (int i = 0; i < 12; i++) {
            feed(sheetFrame(170, 50));
        }
        // No page after 27 successful detections, the last 12 of them agreeing.
        assertEquals(0, ScanManager.getInstance().getDocument().getPages().size());
        for (int i = 0; i < 3; i++) {
            // Three more agreeing frames, 15 in a row, and the page is taken.
            feed(sheetFrame(170, 50));
        }
        // Lets the taken picture be processed and the screen move on to the overview.
        settle();
        assertEquals(1, ScanManager.getInstance().getDocument().getPages().size());
        assertEquals(FragmentStateHandler.FragmentType.SCAN_OVERVIEW, FragmentStateHandler.getInstance().getCurrentFragment());
    }

    @Test
    public void manualCaptureInMultiPageModeStaysOnTheCamera() {
        Activity activity = start();
        activity.findViewById(R.id.singleMultiPageButton).performClick();
        activity.findViewById(R.id.manualCaptureButton).performClick();
        settle();
        assertEquals(1, ScanManager.getInstance().getDocument().getPages().size());
        assertEquals(FragmentStateHandler.FragmentType.SCAN, FragmentStateHandler.getInstance().getCurrentFragment());
        // In multi page mode the camera stays open and the header moves on to the next page
        // number.
        assertEquals("Page 2", ((TextView) activity.findViewById(R.id.textViewHeader)).getText().toString());
    }

    @Test
    public void aPictureThatCannotBeStoredLeavesNoPage() throws Exception {
        SMDocumentScannerFactory factory = SMDocumentScannerFactory.getSharedInstance();
        String savePath = factory.getSavePath();
        // The save path lies under a regular file, so the pages directory cannot be created there
        // and storing the picture fails.
        factory.setSavePath(new File(File.createTempFile("file", null), "pages").getPath());
        try {
            start();
            // The runnable is run directly on the test thread with the JPEG bytes of the photo.
            ScanTakePictureRunnable picture = new ScanTakePictureRunnable(null, RuntimeEnvironment.getApplication());
            picture.setData(java.nio.file.Files.readAllBytes(photo().toPath()));
            picture.run();
            assertEquals(0, ScanManager.getInstance().getDocument().getPages().size());
        } finally {
            // Restored in finally so later tests store pages in the usual place, even when this
            // one fails.
            factory.setSavePath(savePath);
        }
    }

    @Test
    public void importedPageIsShownAndSaved() throws Exception {
        Activity activity = start();
        SMPageModel page = importPage(activity);
        assertEquals("Page 1 / 1", ((TextView) activity.findViewById(R.id.scanCapturedPageCounterTextView)).getText().toString());
        assertNotNull(((ImageView) activity.findViewById(R.id.page_item_image)).getDrawable());
        // The progress bar is hidden once the page has been processed.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.page_item_progress_bar).getVisibility());
        activity.findViewById(R.id.imageViewSaveButton).performClick();
        // Saving reports the one-page document, then the finish, after the new document announced
        // at start.
        assertEquals(Arrays.asList("onNewDocument", "finishedScanningDocument 1", "onFinishScanningDocument"), told);
        // The saved page's cropped image has been written to disk.
        assertTrue(savedDocument.getPages().get(0).getCroppedImage().exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resumedDocumentOpensTheOverview() throws Exception {
        // The first screen imports a page. The document is then handed back to the factory to
        // resume, and a second screen is started.
        importPage(start());
        SMDocumentModel document = ScanManager.getInstance().getDocument();
        SMDocumentScannerFactory.getSharedInstance().resumeDocument(document);
        Activity activity = start();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragmentHolder) instanceof ScanOverviewFragment);
        // A resumed document's header shows its name rather than a page number.
        assertEquals(document.getName(), ((TextView) activity.findViewById(R.id.textViewHeader)).getText().toString());
    }

    @Test
    public void overviewEditsThePages() throws Exception {
        Activity activity = start();
        // Multi page mode lets the camera open again after the first import so that a second page
        // can be added.
        activity.findViewById(R.id.singleMultiPageButton).performClick();
        SMPageModel first = importPage(activity);
        // Returns to the camera for the second import.
        FragmentStateHandler.getInstance().replaceFrag(FragmentStateHandler.FragmentType.SCAN);
        settle();
        SMPageModel second = importPage(activity);
        SMDocumentModel document = ScanManager.getInstance().getDocument();
        assertEquals("Page 2 / 2", ((TextView) activity.findViewById(R.id.scanCapturedPageCounterTextView)).getText().toString());

        // The rotation applies to the current page, which is the second one after its import.
        activity.findViewById(R.id.button_rotate_left).performClick();
        assertEquals(SMPageModel.Rotation.LEFT, second.getRotation());
        activity.findViewById(R.id.button_edit_color).performClick();
        settle();
        // Position 1 in the colour dialog's list is the item that gives BLACK_WHITE, and the
        // positive button confirms it.
        Dialog colors = ShadowDialog.getLatestDialog();
        ((AlertDialog) colors).getListView().performItemClick(null, 1, 1);
        ((AlertDialog) colors).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(SMPageModel.ColorAdjust.BLACK_WHITE, second.getColorAdjust());
        // Changing the colour makes the page processed again, so the test waits until it is
        // finished once more.
        waitFor(() -> second.isFinished() && PictureManager.getInstance().isStable());

        // after a jump, which raises no scroll state, the user's next scroll still selects the page it stops on
        RecyclerView pages = activity.findViewById(R.id.recycler_view_document);
        PaginationScrollListener scrolling = new PaginationScrollListener((LinearLayoutManager) pages.getLayoutManager(), 0);
        scrolling.jumpToPosition(1);
        // The current page is moved to first by hand, so the check below passes only if the idle
        // scroll state selects the page again.
        document.setCurrentPage(first);
        scrolling.onScrollStateChanged(pages, RecyclerView.SCROLL_STATE_DRAGGING);
        scrolling.onScrollStateChanged(pages, RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(second, document.getCurrentPage());

        // dragging the second page first, swiping it away; the swiped page's view is let go
        ((ItemTouchHelperAdapter) pages.getAdapter()).onItemMove(1, 0);
        // The move reorders the document's pages, not just the list.
        assertEquals(Arrays.asList(second, first), document.getPages());
        // The holder is taken before the dismiss, while position 0 still shows the page being
        // swiped away.
        RecyclerView.ViewHolder swiped = pages.findViewHolderForAdapterPosition(0);
        ((ItemTouchHelperAdapter) pages.getAdapter()).onItemDismiss(0);
        // clearView is called as the touch helper calls it after a swipe, letting the swiped view
        // go.
        new SimpleItemTouchHelperCallback((ItemTouchHelperAdapter) pages.getAdapter()).clearView(pages, swiped);
        assertEquals(Arrays.asList(first), document.getPages());
        settle();
        // After settling, the counter reflects the single page that is left.
        assertEquals("Page 1 / 1", ((TextView) activity.findViewById(R.id.scanCapturedPageCounterTextView)).getText().toString());

        activity.findViewById(R.id.page_item_fullscreen).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scanCapturedOverlay).getVisibility());
        // a tap where the exit button shows reaches it, not the bottom bar's button beneath
        View exit = activity.findViewById(R.id.page_zoom_fullscreen_exit);
        int[] at = new int[2];
        exit.getLocationInWindow(at);
        // The centre of the exit button in window coordinates.
        float x = at[0] + exit.getWidth() / 2f, y = at[1] + exit.getHeight() / 2f;
        View window = activity.getWindow().getDecorView();
        // Sent through the decor view so that normal hit testing picks the target. A down followed
        // by an up at the same point is a tap.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        settle();
        // The overlay is hidden again, which shows the tap reached the exit button.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.scanCapturedOverlay).getVisibility());
    }
}
