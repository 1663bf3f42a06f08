/*
 * Lets managed Mono code act as OkHttp's cookie store. OkHttp asks loadForRequest for cookies
 * before sending a request and hands received cookies to saveFromResponse. Both calls pass
 * unchanged to native methods registered in the static block. The constructor activates the
 * managed peer, and refList holds the Java objects the managed side pins.
 */
package pelnovan;

public class JavaNetCookieJar
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		okhttp3.CookieJar
{
	public static final String __md_methods;
	// Registers the Java peer and its native method bindings with the Mono runtime
	static {
		__md_methods = 
			"n_loadForRequest:(Lokhttp3/HttpUrl;)Ljava/util/List;:GetLoadForRequest_Lokhttp3_HttpUrl_Handler:Square.OkHttp3.ICookieJarInvoker, Square.OkHttp3\n" +
			"n_saveFromResponse:(Lokhttp3/HttpUrl;Ljava/util/List;)V:GetSaveFromResponse_Lokhttp3_HttpUrl_Ljava_util_List_Handler:Square.OkHttp3.ICookieJarInvoker, Square.OkHttp3\n" +
			"";
		mono.android.Runtime.register ("DSwiss.Mobile.Core.Droid.Networking.JavaNetCookieJar, DSwiss.Mobile.Core.Droid", JavaNetCookieJar.class, __md_methods);
	}


	public JavaNetCookieJar ()
	{
		super ();
		// Only activate the managed peer when this exact class is instantiated, not a subclass
		if (getClass () == JavaNetCookieJar.class)
			mono.android.TypeManager.Activate ("DSwiss.Mobile.Core.Droid.Networking.JavaNetCookieJar, DSwiss.Mobile.Core.Droid", "", this, new java.lang.Object[] {  });
	}


	@Override
	public java.util.List loadForRequest (okhttp3.HttpUrl url)
	{
		// This uses the raw List type, and nothing here checks that the entries the managed
		// implementation returns are okhttp3.Cookie objects.
		return n_loadForRequest (url);
	}

	private native java.util.List n_loadForRequest (okhttp3.HttpUrl url);


	@Override
	public void saveFromResponse (okhttp3.HttpUrl url, java.util.List cookies)
	{
		n_saveFromResponse (url, cookies);
	}

	private native void n_saveFromResponse (okhttp3.HttpUrl url, java.util.List cookies);

	/**
	 * The list is created on the first monodroidAddReference call, so it stays null for a peer
	 * that never pins anything. That is why monodroidClearReferences tests for null before
	 * clearing.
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
