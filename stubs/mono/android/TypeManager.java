// Stand-in of Xamarin.Android's mono.android.TypeManager: keeps which managed type each Java peer activated; runs no managed code.
package mono.android;

import java.util.ArrayList;
import java.util.List;

/**
 * A Java peer's constructor activates its managed peer here: the managed type, the managed signature of the
 * constructor used ("Type, Assembly" parts joined by ':', "" for none) and its arguments. The managed object
 * itself isn't made: the host that would make it isn't here.
 */
public final class TypeManager {

	/** One activation: a managed type for a Java peer, through the constructor of the given signature. */
	public static final class Activation {
		public final String typeName;
		public final String signature;
		public final Object instance;
		public final Object[] arguments;

		Activation (String typeName, String signature, Object instance, Object[] arguments)
		{
			this.typeName = typeName;
			this.signature = signature;
			this.instance = instance;
			this.arguments = arguments;
		}
	}

	private static final List<Activation> activations = new ArrayList<> ();

	private TypeManager () {
	}

	public static void Activate (String typeName, String sig, Object instance, Object[] parameterList)
	{
		synchronized (activations) {
			activations.add (new Activation (typeName, sig, instance, parameterList));
		}
	}

	/** The activations made for this very peer, in order. */
	public static List<Activation> activations (Object instance)
	{
		List<Activation> found = new ArrayList<> ();
		synchronized (activations) {
			for (Activation activation : activations) {
				if (activation.instance == instance)
					found.add (activation);
			}
		}
		return found;
	}
}
