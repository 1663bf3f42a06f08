/*
 * Provides an Android Switch whose checked state is read and written through managed Mono code.
 * isChecked and setChecked forward to native methods, so callers of either reach the managed
 * implementation rather than the base CompoundButton behavior. Each of the three constructors
 * mirrors a Switch constructor and activates the managed peer with the matching parameter list.
 */
package synovel;

public class NativeSwitch
	extends android.widget.Switch
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	// Registers the Java peer and its native method bindings with the Mono runtime
	static {
		__md_methods = 
			"n_isChecked:()Z:GetIsCheckedHandler\n" +
			"n_setChecked:(Z)V:GetSetChecked_ZHandler\n" +
			"";
		mono.android.Runtime.register ("DSwiss.Mobile.Core.XF.Droid.Controls.NativeSwitch, DSwiss.Mobile.Core.XF.Droid", NativeSwitch.class, __md_methods);
	}


	public NativeSwitch (android.content.Context context)
	{
		super (context);
		// Only activate the managed peer when this exact class is instantiated, not a subclass
		if (getClass () == NativeSwitch.class)
			mono.android.TypeManager.Activate ("DSwiss.Mobile.Core.XF.Droid.Controls.NativeSwitch, DSwiss.Mobile.Core.XF.Droid", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}


	/**
	 * This two-argument form is the one layout inflation calls when the view is declared in XML.
	 */
	public NativeSwitch (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (getClass () == NativeSwitch.class)
			mono.android.TypeManager.Activate ("DSwiss.Mobile.Core.XF.Droid.Controls.NativeSwitch, DSwiss.Mobile.Core.XF.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public NativeSwitch (android.content.Context context, android.util.AttributeSet attrs, int defStyleAttr)
	{
		super (context, attrs, defStyleAttr);
		// The colon-separated list names the managed parameter types in the same order as the args
		// array. For example, Context, IAttributeSet and Int32 pair with context, attrs and
		// defStyleAttr, with the int boxed to Integer in the array.
		if (getClass () == NativeSwitch.class)
			mono.android.TypeManager.Activate ("DSwiss.Mobile.Core.XF.Droid.Controls.NativeSwitch, DSwiss.Mobile.Core.XF.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyleAttr });
	}


	@Override
	public boolean isChecked ()
	{
		return n_isChecked ();
	}

	private native boolean n_isChecked ();


	@Override
	public void setChecked (boolean checked)
	{
		// The base Switch keeps its own checked state, which this override does not update, so the
		// managed implementation controls what the switch reports.
		n_setChecked (checked);
	}

	private native void n_setChecked (boolean checked);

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
