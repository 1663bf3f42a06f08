/*
 * Concrete password activity that only reroutes onCreate to its own managed handler. finish,
 * onPause, onResume and back-press are inherited from BasePasswordActivity and keep going to that
 * class's handlers. Loading the class registers the one-entry table; construction activates the
 * managed peer for exact instances, with or without a layout id.
 */
package obnevex;

public class PasswordNewActivity
	extends obnevex.BasePasswordActivity
{
	public static final String __md_methods;
	@Override
	public void onCreate (android.os.Bundle bundle)
	{
		// Overrides the parent's onCreate, so creation goes only to this class's handler and
		// BasePasswordActivity's n_onCreate is not called from Java.
		n_onCreate (bundle);
	}

	private native void n_onCreate (android.os.Bundle bundle);

	/**
	 * One list per class level; with the reference methods overridden here, references added to an
	 * instance of this class land only in this list.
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
		__md_methods = 
			"n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\n" +
			"";
		mono.android.Runtime.register ("DSwiss.Mobile.Extensions.PasswordAutofill.Droid.PasswordNewActivity, DSwiss.Mobile.Extensions.PasswordAutofill.Droid", PasswordNewActivity.class, __md_methods);
	}


	public PasswordNewActivity ()
	{
		super ();
		if (getClass () == PasswordNewActivity.class)
			mono.android.TypeManager.Activate ("DSwiss.Mobile.Extensions.PasswordAutofill.Droid.PasswordNewActivity, DSwiss.Mobile.Extensions.PasswordAutofill.Droid", "", this, new java.lang.Object[] {  });
	}


	public PasswordNewActivity (int contentLayoutId)
	{
		super (contentLayoutId);
		// The argument array must match the single "System.Int32, mscorlib" type entry, one boxed
		// int.
		if (getClass () == PasswordNewActivity.class)
			mono.android.TypeManager.Activate ("DSwiss.Mobile.Extensions.PasswordAutofill.Droid.PasswordNewActivity, DSwiss.Mobile.Extensions.PasswordAutofill.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}

}
