/*
 * Runs as an Android Service whose lifecycle is handled in managed Mono code. The system
 * constructs it through the public no-argument constructor, which activates the managed peer.
 * onBind, onStartCommand and onDestroy then each pass their arguments to native methods registered
 * in the static block. The only Java-side state is the reference list.
 */
package soltabex;

public class ClipboardBackgroundTask
	extends android.app.Service
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	// Registers the Java peer and its native method bindings with the Mono runtime
	static {
		__md_methods = 
			"n_onBind:(Landroid/content/Intent;)Landroid/os/IBinder;:GetOnBind_Landroid_content_Intent_Handler\n" +
			"n_onStartCommand:(Landroid/content/Intent;II)I:GetOnStartCommand_Landroid_content_Intent_IIHandler\n" +
			"n_onDestroy:()V:GetOnDestroyHandler\n" +
			"";
		mono.android.Runtime.register ("DSwiss.Mobile.Core.XF.Droid.Clipboard.ClipboardBackgroundTask, DSwiss.Mobile.Core.XF.Droid", ClipboardBackgroundTask.class, __md_methods);
	}


	public ClipboardBackgroundTask ()
	{
		super ();
		// Only activate the managed peer when this exact class is instantiated, not a subclass
		if (getClass () == ClipboardBackgroundTask.class)
			mono.android.TypeManager.Activate ("DSwiss.Mobile.Core.XF.Droid.Clipboard.ClipboardBackgroundTask, DSwiss.Mobile.Core.XF.Droid", "", this, new java.lang.Object[] {  });
	}


	@Override
	public android.os.IBinder onBind (android.content.Intent intent)
	{
		return n_onBind (intent);
	}

	private native android.os.IBinder n_onBind (android.content.Intent intent);


	@Override
	public int onStartCommand (android.content.Intent intent, int flags, int startId)
	{
		// Android uses the returned int as the start mode that decides whether to restart the
		// service after the system kills it, so that choice rests with the managed side. flags and
		// startId pass through unchanged.
		return n_onStartCommand (intent, flags, startId);
	}

	private native int n_onStartCommand (android.content.Intent intent, int flags, int startId);


	@Override
	public void onDestroy ()
	{
		n_onDestroy ();
	}

	private native void n_onDestroy ();

	/**
	 * The list is allocated only on the first monodroidAddReference call. Clearing it keeps the
	 * instance for reuse.
	 */
	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
