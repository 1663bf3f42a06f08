/*
 * Lets managed Mono code receive the results of OkHttp's asynchronous calls. The static block
 * registers the native bindings, and the constructor activates the managed peer. onFailure and
 * onResponse pass their arguments unchanged to native methods, so all handling happens on the
 * managed side.
 */
package pelnovan;

public class AwaitableOkHttpCallback
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		okhttp3.Callback
{
	public static final String __md_methods;
	// Registers the Java peer and its native method bindings with the Mono runtime
	static {
		// Each line gives a native method name, its JVM signature, the managed handler that
		// resolves it and the invoker type for the OkHttp interface, separated by colons. The
		// trailing empty string only closes the concatenation.
		__md_methods = 
			"n_onFailure:(Lokhttp3/Call;Ljava/io/IOException;)V:GetOnFailure_Lokhttp3_Call_Ljava_io_IOException_Handler:Square.OkHttp3.ICallbackInvoker, Square.OkHttp3\n" +
			"n_onResponse:(Lokhttp3/Call;Lokhttp3/Response;)V:GetOnResponse_Lokhttp3_Call_Lokhttp3_Response_Handler:Square.OkHttp3.ICallbackInvoker, Square.OkHttp3\n" +
			"";
		mono.android.Runtime.register ("DSwiss.Mobile.Core.Droid.Networking.AwaitableOkHttp+a, DSwiss.Mobile.Core.Droid", AwaitableOkHttpCallback.class, __md_methods);
	}


	public AwaitableOkHttpCallback ()
	{
		super ();
		// Only activate the managed peer when this exact class is instantiated, not a subclass
		if (getClass () == AwaitableOkHttpCallback.class)
			mono.android.TypeManager.Activate ("DSwiss.Mobile.Core.Droid.Networking.AwaitableOkHttp+a, DSwiss.Mobile.Core.Droid", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onFailure (okhttp3.Call call, java.io.IOException e)
	{
		// There is no Java-side handling here: any error reporting or completion comes from the
		// managed implementation.
		n_onFailure (call, e);
	}

	private native void n_onFailure (okhttp3.Call call, java.io.IOException e);


	@Override
	public void onResponse (okhttp3.Call call, okhttp3.Response response)
	{
		n_onResponse (call, response);
	}

	private native void n_onResponse (okhttp3.Call call, okhttp3.Response response);

	/**
	 * Strong references in this list keep the objects the managed peer relies on reachable by the
	 * Java collector, until monodroidClearReferences empties the list.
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
