/*
 * Abstract base for the password screens, forwarding onCreate, finish, onPause, onResume and
 * onBackPressed to managed code. It extends BaseAppCompatActivity but overrides onCreate again, so
 * its own handler receives creation instead of the parent's. The three concrete password
 * activities below subclass it and in turn override only onCreate. That leaves back-press, pause,
 * resume and finish to the handlers registered here, and each class in the chain activates its
 * managed peer only for its exact type.
 */
package obnevex;

public abstract class BasePasswordActivity
	extends obnevex.BaseAppCompatActivity
{
	public static final String __md_methods;
	@Override
	public void onCreate (android.os.Bundle bundle)
	{
		n_onCreate (bundle);
	}

	private native void n_onCreate (android.os.Bundle bundle);


	@Override
	public void finish ()
	{
		n_finish ();
	}

	private native void n_finish ();


	@Override
	public void onPause ()
	{
		n_onPause ();
	}

	private native void n_onPause ();


	@Override
	public void onResume ()
	{
		n_onResume ();
	}

	private native void n_onResume ();


	@Override
	public void onBackPressed ()
	{
		// The platform's default back handling is not invoked from Java, so whether back closes
		// the screen depends on the managed handler.
		n_onBackPressed ();
	}

	private native void n_onBackPressed ();

	/**
	 * Used instead of the parent's list because both reference methods are overridden; references
	 * reach only this list.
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
		// Five entries, one for each native method declared above, and their order has to match
		// nothing else.
		__md_methods = 
			"n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\n" +
			"n_finish:()V:GetFinishHandler\n" +
			"n_onPause:()V:GetOnPauseHandler\n" +
			"n_onResume:()V:GetOnResumeHandler\n" +
			"n_onBackPressed:()V:GetOnBackPressedHandler\n" +
			"";
		mono.android.Runtime.register ("DSwiss.Mobile.Extensions.PasswordAutofill.Droid.BasePasswordActivity, DSwiss.Mobile.Extensions.PasswordAutofill.Droid", BasePasswordActivity.class, __md_methods);
	}


	public BasePasswordActivity ()
	{
		super ();
		if (getClass () == BasePasswordActivity.class)
			mono.android.TypeManager.Activate ("DSwiss.Mobile.Extensions.PasswordAutofill.Droid.BasePasswordActivity, DSwiss.Mobile.Extensions.PasswordAutofill.Droid", "", this, new java.lang.Object[] {  });
	}


	public BasePasswordActivity (int contentLayoutId)
	{
		super (contentLayoutId);
		// super(contentLayoutId) runs the parent constructor, whose exact-class check fails here,
		// so the managed peer is activated once by this line.
		if (getClass () == BasePasswordActivity.class)
			mono.android.TypeManager.Activate ("DSwiss.Mobile.Extensions.PasswordAutofill.Droid.BasePasswordActivity, DSwiss.Mobile.Extensions.PasswordAutofill.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}

}
