/*
 * Robolectric tests of the page pipeline behind ImageProcessingManager. A synthetic BGR photo of a
 * sheet is processed in the background, and the results are checked by size and pixel values.
 * Completion is seen through three one-shot latches: onPageFinished, the PROCESSING_FINISHED
 * notification and onFinishScanningDocument. setUp points the shared factory at a cache-dir save
 * path and registers both listeners. tearDown removes them, because the factory and the
 * notification center are shared across tests.
 */
package ch.melvelia.document_scanner.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.PointF;

import ch.melvelia.document_scanner.factory.ISMScanProcessListener;
import ch.melvelia.document_scanner.factory.SMDocumentScannerFactory;
import ch.melvelia.document_scanner.model.PageChange;
import ch.melvelia.document_scanner.model.SMDocumentModel;
import ch.melvelia.document_scanner.model.SMPageModel;
import ch.melvelia.document_scanner.notification.SMNotificationCenter;
import ch.melvelia.document_scanner.notification.SMNotificationListener;
import ch.melvelia.document_scanner.scanner.SMScanResult;

import java.io.File;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageProcessingManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so every test gets fresh latches counting from 1.
     */
    private final CountDownLatch pageFinished = new CountDownLatch(1);
    private final CountDownLatch processingFinished = new CountDownLatch(1);
    private final CountDownLatch documentFinished = new CountDownLatch(1);
    /**
     * Set before documentFinished counts down, so it is safe to read after that await.
     */
    private SMDocumentModel finishedDocument;

    private final SMNotificationListener notifications = new SMNotificationListener() {
        @Override
        public void dataChanged(Object data) {
            if (data instanceof PageChange && ((PageChange) data).type == PageChange.Change.PROCESSING_FINISHED) {
                processingFinished.countDown();
            }
        }
    };

    private final ISMScanProcessListener listener = new ISMScanProcessListener() {
        public void onNewDocument(SMDocumentModel document) {}
        public void onPageCreated(SMPageModel page) {}
        public void onStartProcessingPage(SMPageModel page) {}
        public void onCancelScanningDocument(SMDocumentModel document) {}

        public void onPageFinished(SMPageModel page) {
            pageFinished.countDown();
        }

        public void onFinishScanningDocument(SMDocumentModel document) {
            finishedDocument = document;
            documentFinished.countDown();
        }
    };

    @Before
    public void setUp() {
        SMDocumentScannerFactory factory = SMDocumentScannerFactory.getSharedInstance();
        factory.setContext(context);
        factory.setSavePath(new File(context.getCacheDir(), "docscan").getPath());
        factory.setScanProcessListener(listener);
        SMNotificationCenter.add(notifications);
    }

    @After
    public void tearDown() {
        SMNotificationCenter.remove(notifications);
        SMDocumentScannerFactory.getSharedInstance().setScanProcessListener(null);
    }

    /** A photo (BGR, 400 x 300) of a light 240 x 180 sheet at (80, 60), with a black mark in its top-left part */
    private File rawSheet() {
        // Mat(rows, cols): 300 high, 400 wide. submat takes row range then column range, so the
        // sheet covers x 80..320, y 60..240 and the mark x 100..160, y 80..120.
        Mat raw = new Mat(300, 400, CvType.CV_8UC3, new Scalar(60, 60, 60));
        raw.submat(60, 240, 80, 320).setTo(new Scalar(230, 230, 230));
        raw.submat(80, 120, 100, 160).setTo(new Scalar(0, 0, 0));
        File file = new File(context.getCacheDir(), "raw.png");
        Imgcodecs.imwrite(file.getPath(), raw);
        return file;
    }

    private static Mat read(File file) {
        return Imgcodecs.imread(file.getPath(), Imgcodecs.IMREAD_UNCHANGED);
    }

    @Test
    public void aPageIsCroppedToItsBorderRotatedAndColoured() throws Exception {
        SMDocumentModel document = new SMDocumentModel();
        SMPageModel page = document.newPage();
        page.setRawImage(rawSheet());
        // As fractions of 400 x 300 these are x 80 and 320, y 60 and 240: exactly the sheet, in
        // the order top-left, bottom-left, top-right, bottom-right.
        page.setCroppingRectangle(Arrays.asList(new PointF(.2f, .2f), new PointF(.2f, .8f), new PointF(.8f, .2f), new PointF(.8f, .8f)));
        page.setRotation(SMPageModel.Rotation.RIGHT);
        page.setColorAdjust(SMPageModel.ColorAdjust.GREY);

        assertTrue(ImageProcessingManager.getInstance().processDocument(document));
        // The timeouts make a stuck pipeline fail the test instead of hanging it.
        assertTrue(pageFinished.await(20, TimeUnit.SECONDS));
        assertTrue(processingFinished.await(5, TimeUnit.SECONDS));

        assertTrue(page.isFinished());
        assertFalse(page.isDirty());
        // the sheet brought in by 1% (the factory's line inset), turned right and grey
        Mat cropped = read(page.getCroppedImage());
        // Grey leaves one channel. The 238 x 178 crop turned right becomes 178 columns by 238
        // rows.
        assertEquals(1, cropped.channels());
        assertEquals(178, cropped.cols());
        assertEquals(238, cropped.rows());
        // the mark is now in the top-right part
        assertEquals(0, cropped.get(50, 137)[0], 30);
        assertEquals(230, cropped.get(50, 40)[0], 30);
        assertEquals(230, cropped.get(190, 137)[0], 30);

        Mat thumbnail = read(page.getThumbNail());
        // Fitting 178 x 238 into 1024 scales by 1024 / 238 = 4.30, so the width is 765.8, within 1
        // of 765. The raw 400 x 300 scales by 2.56 to 1024 x 768.
        assertEquals(1024, thumbnail.rows());
        assertEquals(765, thumbnail.cols(), 1);
        Mat rawThumbnail = read(page.getRawThumbNail());
        assertEquals(1024, rawThumbnail.cols());
        assertEquals(768, rawThumbnail.rows());
    }

    @Test
    public void aSavedUnfinishedDocumentIsProcessedAfterARestore() throws Exception {
        SMDocumentModel document = new SMDocumentModel();
        document.newPage().setRawImage(rawSheet());
        // as saveDocumentModel writes it while the document is in the queue
        String filename = "processingDoc-" + document.getDocumentId();
        ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(filename, 0));
        out.writeObject(document);
        out.close();

        // The restore is expected to return exactly the ids it found and queued, here the one
        // document.
        assertEquals(Collections.singleton(document.getDocumentId()),
                ImageProcessingManager.getInstance().restoreDocumentModels(context, listener));
        assertTrue(documentFinished.await(20, TimeUnit.SECONDS));

        SMPageModel page = finishedDocument.getPages().get(0);
        assertTrue(page.isFinished());
        // the page had no border: the scanner found the sheet's
        assertEquals(SMScanResult.ImageTestResult.SUCCESS, page.getScanResult().resultType);
        Mat cropped = read(page.getCroppedImage());
        assertEquals(240, cropped.cols(), 6);
        assertEquals(180, cropped.rows(), 6);
    }

    @Test
    public void theQualityScalesTheStoredPage() throws Exception {
        SMDocumentScannerFactory factory = SMDocumentScannerFactory.getSharedInstance();
        // Paired by index with the first three ScanQuality values. finally puts BEST back, so
        // later tests see the default.
        double[] scales = {.55, .7, .85};
        try {
            for (int i = 0; i < scales.length; i++) {
                factory.setQuality(SMDocumentScannerFactory.ScanQuality.values()[i]);
                SMDocumentModel document = new SMDocumentModel();
                SMPageModel page = document.newPage();
                page.setRawImage(rawSheet());
                page.setCroppingRectangle(Arrays.asList(new PointF(.2f, .2f), new PointF(.2f, .8f), new PointF(.8f, .2f), new PointF(.8f, .8f)));
                assertTrue(ImageProcessingManager.getInstance().processDocument(document));
                // The one-shot latch is spent after the first round, so each round polls
                // isFinished for up to 400 x 50 ms = 20 s.
                for (int wait = 0; wait < 400 && !page.isFinished(); wait++) {
                    Thread.sleep(50);
                }
                // the 238 x 178 page of the best quality, scaled; its thumbnail is not
                Mat cropped = read(page.getCroppedImage());
                // For example 238 x 0.55 = 130.9, and the page must be within one pixel of it.
                assertEquals(238 * scales[i], cropped.cols(), 1);
                assertEquals(178 * scales[i], cropped.rows(), 1);
                // The landscape thumbnail still fits 1024 across, whatever the quality.
                assertEquals(1024, read(page.getThumbNail()).cols());
            }
        } finally {
            factory.setQuality(SMDocumentScannerFactory.ScanQuality.BEST);
        }
    }

    @Test
    public void deleteAllPhotosEmptiesTheSavePath() throws Exception {
        SMDocumentModel document = new SMDocumentModel();
        SMPageModel page = document.newPage();
        page.setRawImage(rawSheet());
        assertTrue(ImageProcessingManager.getInstance().processDocument(document));
        assertTrue(pageFinished.await(20, TimeUnit.SECONDS));
        File savePath = new File(SMDocumentScannerFactory.getSharedInstance().getSavePath());
        // The cropped image is written straight into the save path, not into a subfolder.
        assertEquals(savePath, page.getCroppedImage().getParentFile());
        assertTrue(page.getCroppedImage().exists());

        SMDocumentScannerFactory.getSharedInstance().deleteAllPhotos();
        // deleteAllPhotos must leave the save path empty but keep the folder itself.
        assertEquals(0, savePath.list().length);
        assertTrue(savePath.exists());
    }

    @Test
    public void aPageIsQueuedOnce() {
        ImageProcessingManager manager = ImageProcessingManager.getInstance();
        SMPageModel page = new SMDocumentModel().newPage();
        // Pausing keeps the page from being taken off the queue, so its size shows the second
        // enqueue was dropped.
        manager.forcePause();
        manager.enqueuePageForProcessing(page);
        manager.enqueuePageForProcessing(page);
        assertEquals(1, manager.mImageProcessQueue.size());

        // The queue is cleared before processAgain, so the test's page is never processed and
        // later tests find a running, empty manager.
        manager.mImageProcessQueue.clear();
        manager.processAgain();
    }
}
