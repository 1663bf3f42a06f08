/*
 * Process-wide publish/subscribe hub: listeners register on the single instance, and notify hands
 * the posted object to each registered listener. Delivery runs on one background thread, so
 * callbacks arrive in posting order but after notify has returned and off the caller's thread.
 */
package ch.melvelia.document_scanner.notification;

import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SMNotificationCenter {

    private ArrayList<SMNotificationListener> listeners;
    private static SMNotificationCenter _instance = null;
    private ExecutorService _pool = Executors.newFixedThreadPool(1);

    private SMNotificationCenter() {
        listeners = new ArrayList<>();
    }

    public synchronized void addListener(SMNotificationListener l) {
        listeners.add(l);
    }

    public static void add(SMNotificationListener l) {
        SMNotificationCenter.getInstance().addListener(l);
    }

    public synchronized void  removeListener(SMNotificationListener l) {
        listeners.remove(l);
    }

    public static void remove(SMNotificationListener l) {
        SMNotificationCenter.getInstance().removeListener(l);
    }

    public synchronized void notifyDataChanged(final Object o) {
        // A null object is still delivered to listeners; only the log line is skipped.
        if (o != null) {
            Log.d("notify", "notifyDataChanged: " + o.getClass().getCanonicalName());
        }
        // Each listener gets its own task, bound to the listener list as it is now, so a listener
        // removed later still receives tasks that are already queued.
        for (final SMNotificationListener listener : listeners) {
            _pool.execute(new Runnable() {
                @Override
                public void run() {
                    listener.dataChanged(o);
                }
            });
        }
    }

    public static void notify(Object o) { SMNotificationCenter.getInstance().notifyDataChanged(o); }

    public static synchronized SMNotificationCenter getInstance() {
        if(_instance == null) {
            _instance = new SMNotificationCenter();
        }
        return _instance;
    }
}
