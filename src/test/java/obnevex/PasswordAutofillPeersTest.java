/*
 * Checks the password activities, their bases and the autofill bases as Java peers of managed
 * types. Each registers a managed type named from MANAGED, its simple name and ASSEMBLY, with a
 * fixed number of native methods. Constructing a password activity records exactly one
 * argument-free activation of its own type, creating it reaches native n_onCreate, which throws
 * UnsatisfiedLinkError here, and peers of Java subclasses record none.
 * assertKeepsReferencesUntilCleared, shared with other peer tests, checks that a peer holds added
 * references until they are cleared.
 */
package obnevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import mono.android.IGCUserPeer;
import mono.android.Runtime;
import mono.android.TypeManager;

@RunWith(RobolectricTestRunner.class)
public class PasswordAutofillPeersTest {

    private static final String MANAGED = "DSwiss.Mobile.Extensions.PasswordAutofill.Droid.";
    private static final String ASSEMBLY = ", DSwiss.Mobile.Extensions.PasswordAutofill.Droid";

    /** The Java peers of managed subclasses of the autofill bases, as the host's build would make them. */
    public static class AuthActivity extends BaseAutofillAuthActivity {
    }

    public static class AutofillService extends BaseAutofillService {
    }

    @Test
    public void eachPasswordActivityAndroidCreatesActivatesItsOwnManagedTypeOnceAndHandsOnCreateToTheHost() {
        for (Class<? extends BasePasswordActivity> type
                : Arrays.asList(PasswordsActivity.class, PasswordNewActivity.class, PasswordSaveBackActivity.class)) {
            // Only constructed, so the activation is checked before onCreate runs.
            ActivityController<? extends BasePasswordActivity> controller = Robolectric.buildActivity(type);
            // For example, PasswordsActivity gives MANAGED + "PasswordsActivity" + ASSEMBLY.
            String managedType = MANAGED + type.getSimpleName() + ASSEMBLY;

            assertEquals(managedType, Runtime.managedType(type));
            // Exactly one native method, n_onCreate, taking a Bundle and returning void, followed
            // by its handler's name, the three parts joined by colons.
            assertEquals(Collections.singletonList("n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler"),
                    Runtime.nativeMethods(type));
            List<TypeManager.Activation> activations = TypeManager.activations(controller.get());
            assertEquals(1, activations.size());
            assertEquals(managedType, activations.get(0).typeName);
            assertEquals("", activations.get(0).signature);
            assertEquals(0, activations.get(0).arguments.length);

            // create runs onCreate, which goes to the native method and throws; the message names
            // this class.
            UnsatisfiedLinkError toHost = assertThrows(UnsatisfiedLinkError.class, controller::create);
            assertTrue(toHost.getMessage(), toHost.getMessage().contains(type.getName() + ".n_onCreate"));
        }
        // The shared bases register managed types of their own, with five and two native methods.
        assertEquals(MANAGED + "BasePasswordActivity" + ASSEMBLY, Runtime.managedType(BasePasswordActivity.class));
        assertEquals(5, Runtime.nativeMethods(BasePasswordActivity.class).size());
        assertEquals(MANAGED + "BaseAppCompatActivity" + ASSEMBLY, Runtime.managedType(BaseAppCompatActivity.class));
        assertEquals(2, Runtime.nativeMethods(BaseAppCompatActivity.class).size());
    }

    @Test
    public void aPeerOfASubclassRegistersTheAutofillBasesButActivatesNoneOfThem() {
        ActivityController<AuthActivity> controller = Robolectric.buildActivity(AuthActivity.class);
        assertEquals(MANAGED + "BaseAutofillAuthActivity" + ASSEMBLY, Runtime.managedType(BaseAutofillAuthActivity.class));
        assertEquals(3, Runtime.nativeMethods(BaseAutofillAuthActivity.class).size());
        // Constructing the Java subclass records no activation of the base's type.
        assertTrue(TypeManager.activations(controller.get()).isEmpty());
        UnsatisfiedLinkError toHost = assertThrows(UnsatisfiedLinkError.class, controller::create);
        // The subclass defines no methods, so onCreate reaches the base's native method.
        assertTrue(toHost.getMessage(), toHost.getMessage().contains("BaseAutofillAuthActivity.n_onCreate"));

        // create on the service completes, unlike create on the activity above.
        BaseAutofillService service = Robolectric.buildService(AutofillService.class).create().get();
        assertEquals(MANAGED + "BaseAutofillService" + ASSEMBLY, Runtime.managedType(BaseAutofillService.class));
        assertEquals(4, Runtime.nativeMethods(BaseAutofillService.class).size());
        assertTrue(TypeManager.activations(service).isEmpty());
    }

    @Test
    public void anActivityKeepsItsManagedPeersReferencesUntilTheyAreCleared() {
        PasswordsActivity activity = Robolectric.buildActivity(PasswordsActivity.class).get();
        assertKeepsReferencesUntilCleared(activity);
    }

    /** The peer keeps what its managed peer refers to reachable until the Mono runtime clears its references */
    public static void assertKeepsReferencesUntilCleared(IGCUserPeer peer) {
        // Cleared first, so references added by earlier calls do not count.
        peer.monodroidClearReferences();
        Object managedPeersReference = new Object();
        peer.monodroidAddReference(managedPeersReference);
        WeakReference<Object> kept = new WeakReference<>(managedPeersReference);
        // Dropping the local leaves the peer's reference as the only strong one.
        managedPeersReference = null;
        System.gc();
        // After one collection request the object must survive, because the peer still holds it.
        assertNotNull(kept.get());

        peer.monodroidClearReferences();
        // A collection is only requested, so it is asked for up to 20 times until the weak
        // reference clears.
        for (int i = 0; i < 20 && kept.get() != null; i++)
            System.gc();
        // Once the references are cleared nothing keeps the object, so it must have been
        // collected.
        assertNull(kept.get());
    }
}
