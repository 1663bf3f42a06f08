/*
 * Base fragment that receives notification-center changes only while resumed and hands the
 * matching ones to subclasses on the UI thread. onResume registers the fragment and onPause
 * unregisters it, and a flag also stops deliveries already queued on the center's worker thread.
 */
package ch.melvelia.document_scanner.notification;

import android.app.Activity;
import android.app.Fragment;

import java.util.ArrayList;

public abstract class SMNotifiableFragment extends Fragment
        implements SMNotificationListener
{
    private boolean mShouldReceiveNotifications;

    protected ArrayList observedClasses;

    @Override
    public synchronized void onResume() {
        super.onResume();
        mShouldReceiveNotifications = true;
        SMNotificationCenter.getInstance().addListener(this);
    }

    @Override
    public synchronized void onPause() {
        super.onPause();
        mShouldReceiveNotifications = false;
        SMNotificationCenter.getInstance().removeListener(this);
    }

    @Override
    public synchronized void dataChanged(final Object data) {
        if (mShouldReceiveNotifications) {
            // A null observedClasses passes every change on; otherwise the exact runtime class of
            // data must be listed, so a subclass of an observed class does not match.
            if(this.observedClasses == null || this.observedClasses.contains(data.getClass())) {
                Activity mainActivity = getActivity();

                // getActivity() is null when the fragment is detached, and the change is then
                // dropped.
                if (mainActivity != null) {
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fragmentDataChanged(data);
                        }
                    });
                }
            }
        }
    }

    public abstract void fragmentDataChanged(Object data);
}
