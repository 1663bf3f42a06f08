package ch.melvelia.document_scanner.camera;

/**
 * Interface to listen to a Runnable
 */
public interface RunnableListener {
    /**
     * Called when a runnable finishes; implementations start queued work or report stability.
     */
    void runnableDidFinish();
}
