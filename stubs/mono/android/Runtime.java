// Stand-in of Xamarin.Android's Mono runtime (mono.android.Runtime): keeps what each Java peer registers; runs no managed code.
package mono.android;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each Java peer registers its class here from its static block, with the managed type it stands for and its native
 * methods ("name:signature:handler[:connector]" lines). The managed code that would implement those methods isn't here:
 * a call to one of them stops at the native method with UnsatisfiedLinkError.
 */
public final class Runtime {

	private static final Map<Class<?>, String> managedTypes = new ConcurrentHashMap<> ();
	private static final Map<Class<?>, List<String>> nativeMethods = new ConcurrentHashMap<> ();

	private Runtime () {
	}

	public static void register (String managedType, Class<?> javaType, String methods)
	{
		List<String> registered = new ArrayList<> ();
		for (String line : methods.split ("\n")) {
			if (!line.isEmpty ())
				registered.add (line);
		}
		managedTypes.put (javaType, managedType);
		nativeMethods.put (javaType, registered);
	}

	/** The managed type that javaType registered for, or null if it didn't register. */
	public static String managedType (Class<?> javaType)
	{
		return managedTypes.get (javaType);
	}

	/** The native methods that javaType registered, one "name:signature:handler[:connector]" line each, or null. */
	public static List<String> nativeMethods (Class<?> javaType)
	{
		return nativeMethods.get (javaType);
	}
}
