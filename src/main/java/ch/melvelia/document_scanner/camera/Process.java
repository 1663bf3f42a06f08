package ch.melvelia.document_scanner.camera;

/**
 * Marks the start and the end of processing.
 */
public enum Process {

    /**
     * Defines that processing starts
     */
    START_PROCESSING,

    /**
     * Defines the end of a process
     */
    FINISH_PROCESSING
}
