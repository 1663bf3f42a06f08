// Stand-in of Xamarin.Android's mono.android.IGCUserPeer: the Java peer's side of the Mono garbage-collector bridge.
package mono.android;

/**
 * A Java peer of a managed object. The Mono runtime hands it the Java objects that its managed peer refers to, so
 * that they stay reachable while it does, and has it let them go again.
 */
public interface IGCUserPeer {

	void monodroidAddReference (Object obj);

	void monodroidClearReferences ();
}
