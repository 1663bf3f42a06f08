/*
 * Routes four lifecycle callbacks of a scanner screen (onRestart, finish, onStart, onDestroy) into
 * managed .NET code through private native methods, on top of the inherited scanner activity. The
 * static block registers the method table with the Mono runtime once, when the class loads. The
 * constructor then pairs each new instance with its managed counterpart, and the two reference
 * methods hold Java objects that the managed side must keep reachable.
 */
package com.torvotec.ui;

import ch.melvelia.document_scanner.ui.SMDocumentScannerActivity;

import mono.android.IGCUserPeer;

public class SecureDocumentScannerActivity
	extends SMDocumentScannerActivity
	implements IGCUserPeer
{
	/**
	 * Each entry has the form name:JNI signature:handler lookup, and entries are joined by
	 * newlines; for example "()V" means no arguments and a void return.
	 */
	public static final String __md_methods;
	@Override
	public void onRestart ()
	{
		// super.onRestart() is not called from Java here, so the inherited behaviour runs only if
		// the managed handler invokes it.
		n_onRestart ();
	}

	private native void n_onRestart ();


	@Override
	public void finish ()
	{
		n_finish ();
	}

	private native void n_finish ();


	@Override
	public void onStart ()
	{
		n_onStart ();
	}

	private native void n_onStart ();


	@Override
	public void onDestroy ()
	{
		n_onDestroy ();
	}

	private native void n_onDestroy ();

	/**
	 * Created lazily on the first added reference, so an instance that never receives one
	 * allocates no list.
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
		// The null check covers the case where clearing is requested before any reference was ever
		// added.
		if (refList != null)
			refList.clear ();
	}

	// Registers the native method handlers with the Mono runtime.
	static {
		__md_methods = 
			"n_onRestart:()V:GetOnRestartHandler\n" +
			"n_finish:()V:GetFinishHandler\n" +
			"n_onStart:()V:GetOnStartHandler\n" +
			"n_onDestroy:()V:GetOnDestroyHandler\n" +
			"";
		mono.android.Runtime.register ("DSwiss.Mobile.FileSafe.Droid.Scanner.SecureDocumentScannerActivity, DSwiss.Mobile.FileSafe.Droid", SecureDocumentScannerActivity.class, __md_methods);
	}


	public SecureDocumentScannerActivity ()
	{
		super ();
		// The exact-class check skips activation for subclass instances, so they are not bound
		// here to this class's managed type.
		if (getClass () == SecureDocumentScannerActivity.class)
			mono.android.TypeManager.Activate ("DSwiss.Mobile.FileSafe.Droid.Scanner.SecureDocumentScannerActivity, DSwiss.Mobile.FileSafe.Droid", "", this, new java.lang.Object[] {  });
	}

}
