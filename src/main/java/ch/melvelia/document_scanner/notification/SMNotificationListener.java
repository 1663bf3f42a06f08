/*
 * Receives each object posted to the notification center, on its worker thread.
 */
package ch.melvelia.document_scanner.notification;

public interface SMNotificationListener {
    void dataChanged(Object o);
}
