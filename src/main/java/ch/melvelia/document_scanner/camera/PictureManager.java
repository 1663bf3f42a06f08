/*
 * Decides when to capture a full picture from a stream of scan results, and hands the captured
 * bytes on for processing. Preview frames start ScanRunnables on a single-thread pool, and their
 * results arrive at onScannResult. With auto-snap on, every third result enters a five-entry
 * window, and a capture is requested once each neighbouring pair in that window has nearly the
 * same corners. takePicture records one pending ScanTakePictureRunnable and asks CameraManager to
 * shoot; onPictureTaken then attaches the bytes to that request and submits it to the same pool,
 * so scanning and picture handling never run at the same time. CameraManager.safeToTakePicture and
 * the pending-request list together allow only one capture request at a time.
 */
package ch.melvelia.document_scanner.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.util.TimingLogger;

import ch.melvelia.document_scanner.model.ScanManager;
import ch.melvelia.document_scanner.notification.SMNotificationCenter;
import ch.melvelia.document_scanner.scanner.SMScanResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class PictureManager implements Camera.PictureCallback, RunnableListener {

    private static PictureManager _instance;
    private static String TAG = "Image PictureManager";

    private TimingLogger timings;

    /**
     * Preview buffer: creatBuffer allocates it, and releaseBuffer hands it to CameraManager for
     * reuse.
     */
    private byte[] mBuffer;

    private ArrayList<SMScanResult> pastScanResults = new ArrayList<>();
    // number of scanresults used for similarity calculation. queue stores the last scanresults
    private int pastScanResultsQueueLength = 5;
    // only calculates every x scanned frames a similarity between scanresults
    private int counter;
    // maximal pixel difference between corners for scanresults to be similar
    private int similarityThreshold = 30;
    /**
     * Futures of submitted picture runnables, cleared by isStable once all of them are done.
     */
    List<Future<?>> futures = new ArrayList<>();
    /**
     * The single worker is shared by ScanRunnables and picture runnables, so they run one after
     * another in submission order.
     */
    private ExecutorService pool = Executors.newFixedThreadPool(1);

    // Handed to every ScanRunnable started in onPreviewFrame()
    private long timeSinceLastDocument;

    /**
     * Pending capture requests: takePicture adds one only when the list is empty, and
     * onPictureTaken removes it.
     */
    private ArrayList<ScanTakePictureRunnable> takePictureRequest = new ArrayList<>();

    private PictureManager() {
    }

    public static synchronized PictureManager getInstance() {
        if (_instance == null) {
            _instance = new PictureManager();
        }
        return _instance;
    }

    public void creatBuffer(int size) {
        mBuffer = new byte[size];
    }

    public byte[] getBuffer() {
        return mBuffer;
    }

    public void releaseBuffer() {
        CameraManager.getInstance().addCameraBuffer(mBuffer);
    }

    public void onPreviewFrame(Context context) {
        ScanRunnable runnable = new ScanRunnable(context);

        runnable.setTimeSinceLastDocument(timeSinceLastDocument);

        // Frames are queued on the single worker and none is dropped here, so a slow scan delays
        // the frames after it.
        pool.execute(runnable);
    }

    public synchronized boolean takePictureForScanResult(SMScanResult scanResult, Context context) {
        boolean didTransmitForProcess = false;
        Log.d("PictureManager", "Counter for results: " + counter);
        // Counts every result, including those that arrive while auto-snap is off.
        counter++;

        if ((ScanManager.getInstance().getAutoSnapEnabled() && ScanManager.getInstance().isMultiScanReady())) {
            // Samples every third result: starting from 0, calls 3, 6, 9, 12 and 15 fill the
            // five-entry window, so the earliest snap comes on the fifteenth result.
            if (counter % 3 == 0) {
                addScanResultToPastScanResults(scanResult);
                Log.d("PictureManager", "Counter for scanResult: " + counter);

                if (arePastScanResultsSimilar()) {
                    takePicture(scanResult, context);
                    // Clearing the window and resetting the counter means the next snap again
                    // needs five freshly sampled results.
                    pastScanResults.clear();
                    didTransmitForProcess = true;
                    Log.d("PictureManager", "Counter for scanResult over limit");
                    counter = 0;
                }
            }
        }
        return didTransmitForProcess;
    }

    private void addScanResultToPastScanResults(SMScanResult scanResult) {

        // Keeps only the newest five results and drops the oldest once the list is full.
        if (pastScanResults.isEmpty() || pastScanResults.size() < pastScanResultsQueueLength) {
            pastScanResults.add(scanResult);
        } else {
            // FIFO queue
            pastScanResults.remove(0);
            pastScanResults.add(scanResult);
        }
    }

    private boolean arePastScanResultsSimilar() {
        boolean similar = false;

        // Only a full window is judged. Each neighbouring pair is compared, which is four
        // comparisons for five entries, and a single dissimilar pair makes the result false.
        if (pastScanResults.size() == pastScanResultsQueueLength) {
            similar = true;
            for (int i = 0; i < pastScanResults.size() - 1; i++) {
                if (similar) {
                    similar = areScanResultsSimilar(pastScanResults.get(i), pastScanResults.get(i + 1));
                }
            }
        }
        Log.d("PictureManager", "arePastScanResultsSimilar: " + similar);
        return similar;
    }

    private boolean areScanResultsSimilar(SMScanResult scanResultA, SMScanResult scanResultB) {
        // the corners are fractions of the frame: the threshold in pixels as a fraction of the preview's longer side
        org.opencv.core.Size previewSize = CameraManager.getInstance().getPreviewSize();
        // For a 1280x720 preview, 30/1280 gives about 0.023, and every coordinate of all four
        // corners must differ by strictly less than that.
        double similarityThreshold = this.similarityThreshold / Math.max(previewSize.width, previewSize.height);
        return (Math.abs(scanResultA.getTopLeft().x - scanResultB.getTopLeft().x) < similarityThreshold) &&
                (Math.abs(scanResultA.getTopLeft().y - scanResultB.getTopLeft().y) < similarityThreshold) &&
                (Math.abs(scanResultA.getTopRight().x - scanResultB.getTopRight().x) < similarityThreshold) &&
                (Math.abs(scanResultA.getTopRight().y - scanResultB.getTopRight().y) < similarityThreshold) &&
                (Math.abs(scanResultA.getBottomLeft().x - scanResultB.getBottomLeft().x) < similarityThreshold) &&
                (Math.abs(scanResultA.getBottomLeft().y - scanResultB.getBottomLeft().y) < similarityThreshold) &&
                (Math.abs(scanResultA.getBottomRight().x - scanResultB.getBottomRight().x) < similarityThreshold) &&
                (Math.abs(scanResultA.getBottomRight().y - scanResultB.getBottomRight().y) < similarityThreshold);
    }

    private void takePicture(SMScanResult scanResult, Context context) {
        // Skipped while the camera flag is cleared or a request is pending; the flag is cleared
        // here before shooting.
        if (CameraManager.safeToTakePicture && takePictureRequest.size() <= 0) {
            CameraManager.safeToTakePicture = false;
            Log.d(TAG, "takePicture: Take Picture");
            timings = new TimingLogger("Runnable", "takePicture");
            SMNotificationCenter.getInstance().notifyDataChanged(CameraEvents.TAKE_PICTURE);
            timings.addSplit("notify TAKE_PICTURE");
            // The request is recorded before CameraManager.takePicture is called, so
            // onPictureTaken finds it however soon the callback arrives.
            takePictureRequest.add(new ScanTakePictureRunnable(scanResult, context));
            timings.addSplit("takePicture add(Runnable)");
            CameraManager.getInstance().takePicture(this);
            timings.addSplit("cam.takePicture");
        } else {
            Log.d(TAG, "takePicture: Picture taking still in process. Not going to take another (!safeToTakePicture)");
        }
    }

    synchronized public void takePictureManual(Context context) {
        // A manual capture carries no scan result, so its runnable receives null.
        takePicture(null, context);
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        Log.d(TAG, "onPictureTaken: Picture Taken");
        if(timings != null) {
            timings.addSplit("onPictureTaken");
        }
        // Takes the oldest pending request; this callback relies on takePicture having added one.
        ScanTakePictureRunnable runnable = takePictureRequest.remove(0);

        runnable.setData(data);

        if(timings != null) {
            timings.addSplit("takePicture setData");
        }
        SMNotificationCenter.getInstance().notifyDataChanged(CameraEvents.PICTURE_TAKEN);
        SMNotificationCenter.getInstance().notifyDataChanged(this);
        // Runs on the shared worker after any ScanRunnables already queued.
        futures.add(pool.submit(runnable));
        if(timings != null) {
            timings.addSplit("execute(takePicture)");
            timings.dumpToLog();
        }
        Log.v(TAG, "TakePictureRunnable.run() <-- Check Distanze to following");
    }

    @Override
    public void runnableDidFinish() {
        // Listeners hear from this only once all capture work is done and no request is pending.
        if (isStable()) {
            SMNotificationCenter.getInstance().notifyDataChanged(this);
        }
    }

    public void onScannResult(SMScanResult result, Context context) {
        // When the scan failed or no picture was triggered, the buffer goes straight back to the
        // camera; when a capture was triggered, it is not returned here. Listeners get the result
        // in either case.
        if (!result.isSuccess() || !takePictureForScanResult(result, context)) {
            releaseBuffer();
        }
        SMNotificationCenter.getInstance().notifyDataChanged(result);
    }

    /**
     * Stable means that no request is pending and all submitted picture runnables have completed.
     * The list is cleared only once all of them are done, which keeps it bounded.
     */
    synchronized public boolean isStable() {
        boolean allDone = true;
        for (Future<?> future : futures) {
            allDone &= future.isDone();
        }
        if (allDone) {
            futures.clear();
        }
        return takePictureRequest.isEmpty() && allDone;
    }

    public long getTimeSinceLastDocument() {
        return timeSinceLastDocument;
    }

    public void setTimeSinceLastDocument(long timeSinceLastDocument) {
        this.timeSinceLastDocument = timeSinceLastDocument;
    }

    /**
     * For camera events.
     * Events can be observed by SMNotificationListener
     */
    public enum CameraEvents {
        /**
         * Event is fired when a snap of the camera will be taken. This can be used by the GUI
         * to set a flag in order to know if a picture has been taken.
         */
        TAKE_PICTURE,

        /**
         * Fired when the picture has been taken by the camera (onPictureTaken())
         */
        PICTURE_TAKEN
    }
}
