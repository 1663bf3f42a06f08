/*
 * Lets managed Mono code supply an OkHttp request body. contentType and writeTo pass to native
 * methods, so both the media type and the bytes written into the sink come from the managed
 * implementation. contentLength is not overridden, so RequestBody's default of -1, meaning unknown
 * length, applies.
 */
package pelnovan;

public class StreamRequestBody
	extends okhttp3.RequestBody
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	// Registers the Java peer and its native method bindings with the Mono runtime
	static {
		// Unlike the interface bindings in the other peers, these lines carry no invoker type,
		// since they override methods of the RequestBody class.
		__md_methods = 
			"n_contentType:()Lokhttp3/MediaType;:GetContentTypeHandler\n" +
			"n_writeTo:(Lokio/BufferedSink;)V:GetWriteTo_Lokio_BufferedSink_Handler\n" +
			"";
		mono.android.Runtime.register ("DSwiss.Mobile.Core.Droid.Networking.StreamRequestBody, DSwiss.Mobile.Core.Droid", StreamRequestBody.class, __md_methods);
	}


	public StreamRequestBody ()
	{
		super ();
		// Only activate the managed peer when this exact class is instantiated, not a subclass
		if (getClass () == StreamRequestBody.class)
			mono.android.TypeManager.Activate ("DSwiss.Mobile.Core.Droid.Networking.StreamRequestBody, DSwiss.Mobile.Core.Droid", "", this, new java.lang.Object[] {  });
	}


	@Override
	public okhttp3.MediaType contentType ()
	{
		return n_contentType ();
	}

	private native okhttp3.MediaType n_contentType ();


	@Override
	public void writeTo (okio.BufferedSink sink)
	{
		n_writeTo (sink);
	}

	private native void n_writeTo (okio.BufferedSink sink);

	/**
	 * The list is created lazily on the first monodroidAddReference call and holds strong
	 * references, so the pinned objects live at least as long as this body does.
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
