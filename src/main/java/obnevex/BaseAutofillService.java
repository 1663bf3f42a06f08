/*
 * Abstract Android autofill service whose connect, disconnect, fill and save callbacks are
 * forwarded to managed .NET handlers through native methods. The system calls onConnected and
 * onDisconnected around its use of the service, and between them it delivers onFillRequest and
 * onSaveRequest. Each request arrives together with a callback object that reports the result back
 * to the system. The static block registers the four handlers once, and construction binds the
 * service instance to its managed peer.
 */
package obnevex;

import mono.android.IGCUserPeer;

public abstract class BaseAutofillService
	extends android.service.autofill.AutofillService
	implements IGCUserPeer
{
	public static final String __md_methods;
	@Override
	public void onConnected ()
	{
		n_onConnected ();
	}

	private native void n_onConnected ();


	@Override
	public void onDisconnected ()
	{
		n_onDisconnected ();
	}

	private native void n_onDisconnected ();


	@Override
	public void onFillRequest (android.service.autofill.FillRequest request, android.os.CancellationSignal signal, android.service.autofill.FillCallback callback)
	{
		// All three arguments pass through untouched; the fill result reaches the system only
		// through callback, and signal reports cancellation of this request.
		n_onFillRequest (request, signal, callback);
	}

	private native void n_onFillRequest (android.service.autofill.FillRequest request, android.os.CancellationSignal signal, android.service.autofill.FillCallback callback);


	@Override
	public void onSaveRequest (android.service.autofill.SaveRequest request, android.service.autofill.SaveCallback callback)
	{
		// The save outcome is reported through callback by the managed handler; this Java method
		// returns immediately after forwarding.
		n_onSaveRequest (request, callback);
	}

	private native void n_onSaveRequest (android.service.autofill.SaveRequest request, android.service.autofill.SaveCallback callback);

	/**
	 * Lazily created and only emptied, never replaced, by monodroidClearReferences.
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

	// Registers the native method handlers with the Mono runtime.
	static {
		// In the fill-request signature, the three L…; parts list FillRequest, CancellationSignal
		// and FillCallback in declaration order, and the final V marks the void return.
		__md_methods = 
			"n_onConnected:()V:GetOnConnectedHandler\n" +
			"n_onDisconnected:()V:GetOnDisconnectedHandler\n" +
			"n_onFillRequest:(Landroid/service/autofill/FillRequest;Landroid/os/CancellationSignal;Landroid/service/autofill/FillCallback;)V:GetOnFillRequest_Landroid_service_autofill_FillRequest_Landroid_os_CancellationSignal_Landroid_service_autofill_FillCallback_Handler\n" +
			"n_onSaveRequest:(Landroid/service/autofill/SaveRequest;Landroid/service/autofill/SaveCallback;)V:GetOnSaveRequest_Landroid_service_autofill_SaveRequest_Landroid_service_autofill_SaveCallback_Handler\n" +
			"";
		mono.android.Runtime.register ("DSwiss.Mobile.Extensions.PasswordAutofill.Droid.BaseAutofillService, DSwiss.Mobile.Extensions.PasswordAutofill.Droid", BaseAutofillService.class, __md_methods);
	}


	public BaseAutofillService ()
	{
		super ();
		// Has only a no-argument constructor, so activation passes an empty parameter-type string
		// and an empty argument array.
		if (getClass () == BaseAutofillService.class)
			mono.android.TypeManager.Activate ("DSwiss.Mobile.Extensions.PasswordAutofill.Droid.BaseAutofillService, DSwiss.Mobile.Extensions.PasswordAutofill.Droid", "", this, new java.lang.Object[] {  });
	}

}
