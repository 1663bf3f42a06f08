package pelnovan;

public class LoggingInterceptor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		okhttp3.Interceptor
{
	public static final String __md_methods;
	// Registers the Java peer and its native method bindings with the Mono runtime
	static {
		// A single entry; its signature must match n_intercept exactly, including the nested
		// Interceptor$Chain class name.
		__md_methods = 
			"n_intercept:(Lokhttp3/Interceptor$Chain;)Lokhttp3/Response;:GetIntercept_Lokhttp3_Interceptor_Chain_Handler:Square.OkHttp3.IInterceptorInvoker, Square.OkHttp3\n" +
			"";
		mono.android.Runtime.register ("DSwiss.Mobile.Core.Droid.Networking.LoggingInterceptor, DSwiss.Mobile.Core.Droid", LoggingInterceptor.class, __md_methods);
	}


	public LoggingInterceptor ()
	{
		super ();
		// Only activate the managed peer when this exact class is instantiated, not a subclass
		if (getClass () == LoggingInterceptor.class)
			mono.android.TypeManager.Activate ("DSwiss.Mobile.Core.Droid.Networking.LoggingInterceptor, DSwiss.Mobile.Core.Droid", "", this, new java.lang.Object[] {  });
	}


	@Override
	public okhttp3.Response intercept (okhttp3.Interceptor.Chain chain)
	{
		// The response returned here continues back up the interceptor chain to the caller.
		return n_intercept (chain);
	}

	private native okhttp3.Response n_intercept (okhttp3.Interceptor.Chain chain);

	/**
	 * References stored here stay reachable until cleared.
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
