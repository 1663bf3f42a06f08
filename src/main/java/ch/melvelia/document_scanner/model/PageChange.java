/*
 * An immutable pairing of a page change step with a document ID; both final fields are set once by
 * the constructor.
 */
package ch.melvelia.document_scanner.model;

public class PageChange {

    public final Change type;
    public final String documentID;

    public PageChange(Change type, String documentID){
        this.type = type;
        this.documentID = documentID;
    }

    public enum Change {
        PROCESSING_STARTED, RAW_FILE_SAVED, THUMBNAIL_GENERATED, CROPPED_GENERATED, PROCESSING_FINISHED, RAW_THUMBNAIL_SAVED
    }
}
