/*
 * Groups change and state enums; SMDocumentModel derives its ProcessState from its pages' states.
 */
package ch.melvelia.document_scanner.model;

public class ModelBase {

    public enum CRUDChange {
        CREATE,
        UPDATE,
        DELETE
    }

    public enum ProcessState {
        PROCESSING, FINISHED;
    }
}
