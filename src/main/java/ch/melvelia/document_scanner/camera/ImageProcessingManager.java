/*
 * Runs page image processing in the background one page at a time, and tracks which documents
 * still have pages pending so that work survives a restart. Pages enter through processDocument or
 * enqueuePageForProcessing into mImageProcessQueue, and dequeueIfPossible moves the head of that
 * queue into a single-thread executor whose hand-off queue holds one task. Each finished runnable
 * calls runnableDidFinish, which starts the next page and then reports and forgets every document
 * whose pages are all finished and clean. Each PageChange notification re-serializes the affected
 * tracked document to a private file, and restoreDocumentModels reloads those files and
 * re-enqueues their unfinished pages. The forcePause and processAgain pair only controls when
 * pages move into the executor; pages can still be enqueued while paused.
 */
package ch.melvelia.document_scanner.camera;

import android.content.Context;
import android.util.Log;

import ch.melvelia.document_scanner.factory.ISMScanProcessListener;
import ch.melvelia.document_scanner.factory.SMDocumentScannerFactory;
import ch.melvelia.document_scanner.model.ModelBase;
import ch.melvelia.document_scanner.model.PageChange;
import ch.melvelia.document_scanner.model.SMDocumentModel;
import ch.melvelia.document_scanner.model.SMPageModel;
import ch.melvelia.document_scanner.model.ScanManager;
import ch.melvelia.document_scanner.notification.SMNotificationCenter;
import ch.melvelia.document_scanner.notification.SMNotificationListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.opencv.android.OpenCVLoader;

public class ImageProcessingManager implements RunnableListener, SMNotificationListener {

    private static ImageProcessingManager _manager;

    private static final String TAG = "ImageProcessManager";
    /**
     * Each persisted document file is named with this prefix followed by the document id;
     * restoreDocumentModels selects files by this prefix alone.
     */
    private static final String PROCESSING_FILE_PREFIX = "processingDoc-";

    // Set while the ScanFragment is displayed; no processing is started then.
    //
    // WORKS TOGETHER WITH: dequeueIfPossible()
    private boolean isForcePaused = false;
    /**
     * Futures of submitted runnables, kept until isStable finds that all of them are done.
     */
    List<Future<?>> futures = new ArrayList<>();

    // Queue for Page Processing
    ExecutorService mExecutor = new ThreadPoolExecutor(1, 1, 5000, TimeUnit.MILLISECONDS,
            new ArrayBlockingQueue<Runnable>(1, true),
            new ThreadPoolExecutor.AbortPolicy());
    /**
     * Pages waiting for the executor. The executor accepts only one running and one queued task,
     * so most waiting work sits here.
     */
    ConcurrentLinkedQueue<ImageProcessRunnable> mImageProcessQueue = new ConcurrentLinkedQueue<>();

    /**
     * Documents with at least one page enqueued, keyed by document id; only these are saved to
     * disk and checked for completion.
     */
    private Map<String,SMDocumentModel> documentsInQueue = new HashMap<String,SMDocumentModel>();

    /**
     * Set only by restoreDocumentModels; while it is null, finished documents are removed without
     * being reported.
     */
    private ISMScanProcessListener scanProcessListener;

    private ImageProcessingManager(){
        System.loadLibrary("MelveliaDocumentScanner");
        // A failed OpenCV initialization is only logged, and construction continues.
        if (!OpenCVLoader.initDebug()) {
            Log.e(TAG, "Could not load MelveliaDocumentScanner");
        }
        // Registering here lets dataChanged receive the notifications it uses to save documents.
        SMNotificationCenter.getInstance().addListener(this);
    }

    public static synchronized ImageProcessingManager getInstance(){
        if (_manager == null) {
            _manager = new ImageProcessingManager();
        }
        return _manager;
    }

    /**
     * This method is getting called by the ScanFragment to enable the process operation.
     * WORKS TOGETHER WITH: dequeueIfPossible()
     */
    public void processAgain() {
        isForcePaused = false;
        // Starts at most one waiting page; the rest follow one by one through runnableDidFinish.
        dequeueIfPossible();
    }

    /**
     * This method is getting called by the ScanFragment to force a pause as soon
     * as the ScanFragment is not displayed anymore.
     * WORKS TOGETHER WITH: dequeueIfPossible()
     */
    public void forcePause() {
        isForcePaused = true;
    }

    /**
     * Enqueues each page that is unfinished or dirty and still has its raw image on disk, and
     * removes such a page from the document when its raw image is missing; finished, clean pages
     * are left alone. Returns true when at least one page was enqueued, and in that case the
     * document becomes tracked. A document left with no pages has its tracking and its persisted
     * file dropped.
     */
    public boolean processDocument(SMDocumentModel document){
        boolean didAddPage = false;
        for (SMPageModel model : document.getPages()) {
            if(!model.isFinished() || model.isDirty()) {
                File rawImage = model.getRawImage();
                if(rawImage != null && rawImage.exists()) {
                    didAddPage = true;
                    enqueuePageForProcessing(model);
                } else {
                    document.removePage(model);
                }
            }
        }

        if(didAddPage) {
            documentsInQueue.put(document.getDocumentId(), document);
        } else if(document.getPages().size() == 0){
            removeProcessedDocument(document.getDocumentId());
        }
        return didAddPage;
    }

    public synchronized void enqueuePageForProcessing(SMPageModel pageModel) {
        ImageProcessRunnable runnable = new ImageProcessRunnable(pageModel);
        // The state is set before the duplicate check, so a page that is already waiting is still
        // marked PROCESSING.
        pageModel.setProcessingState(ModelBase.ProcessState.PROCESSING);
        // Duplicate detection relies on ImageProcessRunnable's equals, because a new runnable is
        // built on every call.
        if (!mImageProcessQueue.contains(runnable)) {
            runnable.setListener(this);
            mImageProcessQueue.add(runnable);
            Log.d(TAG, "  Process enqueued");
            dequeueIfPossible();
        } else {
            Log.d(TAG, "  Process NOT enqueued, Page is already in Queue");
        }
    }

    /**
     * Helperfunction which deques an Item out of the queue and sends it to the executor. Will also notify the UI. If the ScanFragment
     * wants to force pause, will do nothing. If the executor cannot take the item, it is put back into the queue
     *
     * WORKS TOGETHER WITH: processAgain(), forcePause()
     */
    public synchronized void dequeueIfPossible() {
        if (isForcePaused){
            Log.i(TAG, "  Still on SCAN Fragment. no processing");
            // Wait till the SCAN Fragment is gone and
            // the processAgain() gets called again
        } else {
            Log.i(TAG, "  Not on SCAN, will check queue for processable item");
            // Takes at most one page per call; an empty queue means there is nothing to start.
            ImageProcessRunnable runnable = mImageProcessQueue.poll();
            if (runnable == null) {
                return;
            }
            Log.i(TAG, "  Add Process from Queue to Excecutor");
            try {
                // The UI is notified before submission, including when the submission is then
                // rejected.
                SMNotificationCenter.getInstance().notifyDataChanged(this);
                // The executor runs one task and holds one more; a third submission is rejected
                // with an exception by its abort policy and handled below.
                futures.add(mExecutor.submit(runnable));
            } catch (Exception e) {
                Log.i(TAG, "dequeueIfPossible: could not start processing element. will put it back to queue");
                // The rejected page goes to the tail of the queue, behind pages that were after
                // it. It is retried on a later dequeueIfPossible, for example from
                // runnableDidFinish.
                mImageProcessQueue.add(runnable);
            }
        }
    }

    /**
     * Deserializes one persisted document; any failure, including a missing file, yields a new
     * SMDocumentModel instead of an exception.
     */
    private SMDocumentModel loadDocumentModel(String filename, Context context) {

        SMDocumentModel model;

        try (FileInputStream fileIn = context.openFileInput(filename);
             ObjectInputStream in = new ObjectInputStream(fileIn))
        {
            model = (SMDocumentModel) in.readObject();

            Log.d("SavingModelMessage", "ScanManager: Load Success: Document with Pages: "+ model.getPages().size());
        }
        catch(Exception e)
        {
            model = new SMDocumentModel();
            Log.d("SavingModelMessage", "ScanManager: Load Fail: " + e.getMessage());
        }

        return model;
    }

    public Set<String> restoreDocumentModels(Context context, ISMScanProcessListener listener) {
        Set<String> docsInProgress = new HashSet<>();
        // Called only for its side effect of creating the ScanManager singleton; the result is
        // unused.
        ScanManager.getInstance();
        SMDocumentModel model;
        this.scanProcessListener = listener;

        String[] allFileNames = context.fileList();
        for(String filename : allFileNames) {
            if (filename.startsWith(PROCESSING_FILE_PREFIX)) {
                model = loadDocumentModel(filename, context);

                // Documents that are already tracked are skipped, so a second call does not
                // enqueue their pages again.
                if(!documentsInQueue.containsKey(model.getDocumentId())) {
                    if(!processDocument(model)) {
                        // A file whose document has nothing left to process is deleted right away.
                        context.deleteFile(filename);
                    } else {
                        docsInProgress.add(model.getDocumentId());
                    }
                }
            }
        }
        return docsInProgress;
    }

    public void saveDocumentModel(String documentId){
        // Only tracked documents are written, and each save replaces the previous contents of the
        // file.
        if(documentsInQueue.containsKey(documentId)) {
            try
            {
                Context context = SMDocumentScannerFactory.getSharedInstance().getContext();
                String filename = PROCESSING_FILE_PREFIX + documentId;
                SMDocumentModel model = documentsInQueue.get(documentId);
                try (FileOutputStream fileOut = context.openFileOutput(filename, Context.MODE_PRIVATE);
                     ObjectOutputStream out = new ObjectOutputStream(fileOut)) {
                    out.writeObject(model);
                }
                Log.d("SavingModelMessage", "ScanManager: Save Success");
            }
            catch(Exception e)
            {
                // Save errors are logged and swallowed, so the caller gets no signal of failure.
                Log.d("SavingModelMessage", "ScanManager: Save Fail: " + e.getMessage());
            }
        } else {
            Log.d("SavingModelMessage", "ScanManager: Save Fail: document not in Queue" );
        }
    }

    /**
     * Returns true for ids that are not tracked, so an unknown document counts as done.
     */
    public boolean isDocumentDone(String documentId){
        boolean isDone = true;
        if(documentsInQueue.containsKey(documentId)) {
            SMDocumentModel doc = documentsInQueue.get(documentId);
            for (SMPageModel model : doc.getPages()) {
                if(model.isDirty() || !model.isFinished()){
                    isDone = false;
                }
            }
        }
        return isDone;
    }

    public void removeProcessedDocument(String documentId){
        documentsInQueue.remove(documentId);
        // The save file is deleted even when the id was not tracked.
        Context context = SMDocumentScannerFactory.getSharedInstance().getContext();
        String filename = PROCESSING_FILE_PREFIX + documentId;
        context.deleteFile(filename);
    }

    /**
     * Stable means that no page waits in the queue and every submitted runnable has completed. The
     * futures list is cleared only once all of them are done, which keeps the list bounded.
     */
    public synchronized boolean isStable() {
        boolean allDone = true;
        for (Future<?> future: futures) {
            allDone &= future.isDone();
        }
        if (allDone) {
            futures.clear();
        }
        return mImageProcessQueue.isEmpty() && allDone;
    }

    @Override
    public void runnableDidFinish() {
        Log.i(TAG, "runnableDidFinish: ");
        // The next page is started before completion is checked, so the executor stays busy while
        // documents are being reported.
        dequeueIfPossible();
        // Iterate over a copy since finished documents are removed from the map
        for(String id: new ArrayList<>(documentsInQueue.keySet())){
            // The listener receives the document before removeProcessedDocument drops it from the
            // map; in the reverse order the get would return null.
            if (this.isDocumentDone(id)){
                if(scanProcessListener != null){
                    this.scanProcessListener.onFinishScanningDocument(documentsInQueue.get(id));
                }
                removeProcessedDocument(id);
            }
        }
        SMNotificationCenter.getInstance().notifyDataChanged(this);
    }

    @Override
    public void dataChanged(Object data) {
        // Only PageChange events trigger a save; any other notification, including this manager's
        // own, is ignored.
        if(data instanceof PageChange) {
            String id = ((PageChange) data).documentID;
            saveDocumentModel(id);
        }
    }
}
