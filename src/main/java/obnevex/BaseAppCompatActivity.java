/*
 * Abstract activity base that forwards onCreate and onStart to native methods implemented in
 * managed .NET code. The password and autofill activities below extend it. Registration runs in
 * the static block when the class loads. Each constructor activates the managed peer only when the
 * object is exactly this class, with the managed parameter types given as a string that lines up
 * with the argument array.
 */
package obnevex;

import mono.android.IGCUserPeer;

public abstract class BaseAppCompatActivity
	extends androidx.appcompat.app.AppCompatActivity
	implements IGCUserPeer
{
	public static final String __md_methods;
	@Override
	public void onCreate (android.os.Bundle bundle)
	{
		// The Bundle goes to the managed handler unchanged and may be null when there is no saved
		// state.
		n_onCreate (bundle);
	}

	private native void n_onCreate (android.os.Bundle bundle);


	@Override
	public void onStart ()
	{
		n_onStart ();
	}

	private native void n_onStart ();

	/**
	 * Private to this class; subclasses that override the two reference methods fill their own
	 * list, so this one stays unused for them.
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
			"n_onStart:()V:GetOnStartHandler\n" +
			"";
		mono.android.Runtime.register ("DSwiss.Mobile.Extensions.PasswordAutofill.Droid.BaseAppCompatActivity, DSwiss.Mobile.Extensions.PasswordAutofill.Droid", BaseAppCompatActivity.class, __md_methods);
	}


	public BaseAppCompatActivity ()
	{
		super ();
		if (getClass () == BaseAppCompatActivity.class)
			mono.android.TypeManager.Activate ("DSwiss.Mobile.Extensions.PasswordAutofill.Droid.BaseAppCompatActivity, DSwiss.Mobile.Extensions.PasswordAutofill.Droid", "", this, new java.lang.Object[] {  });
	}


	public BaseAppCompatActivity (int contentLayoutId)
	{
		super (contentLayoutId);
		// "System.Int32, mscorlib" describes the single managed parameter; for contentLayoutId 5
		// the array holds one boxed Integer 5, so the type list and the argument array must stay
		// the same length and in the same order.
		if (getClass () == BaseAppCompatActivity.class)
			mono.android.TypeManager.Activate ("DSwiss.Mobile.Extensions.PasswordAutofill.Droid.BaseAppCompatActivity, DSwiss.Mobile.Extensions.PasswordAutofill.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}

}
