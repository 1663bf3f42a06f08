/*
 * Checks the clipboard service as a Java peer of a managed type. It registers that type with three
 * native methods, creating it records exactly one activation with an empty signature, and a start
 * command reaches native n_onStartCommand, which throws UnsatisfiedLinkError here. A Java subclass
 * records no activation, and the service keeps added references until they are cleared.
 */
package soltabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import mono.android.Runtime;
import mono.android.TypeManager;
import obnevex.PasswordAutofillPeersTest;

@RunWith(RobolectricTestRunner.class)
public class ClipboardBackgroundTaskTest {

    private static final String MANAGED_TYPE =
            "DSwiss.Mobile.Core.XF.Droid.Clipboard.ClipboardBackgroundTask, DSwiss.Mobile.Core.XF.Droid";

    /** The Java peer of a managed subclass, as the host's build would make it. */
    public static class Subclass extends ClipboardBackgroundTask {
    }

    @Test
    public void theServiceAndroidCreatesActivatesItsManagedTypeOnceAndItsCommandsGoToTheHost() {
        // create completes, so only the start command below reaches native code.
        ServiceController<ClipboardBackgroundTask> controller = Robolectric.buildService(ClipboardBackgroundTask.class).create();

        assertEquals(MANAGED_TYPE, Runtime.managedType(ClipboardBackgroundTask.class));
        assertEquals(3, Runtime.nativeMethods(ClipboardBackgroundTask.class).size());
        List<TypeManager.Activation> activations = TypeManager.activations(controller.get());
        assertEquals(1, activations.size());
        assertEquals(MANAGED_TYPE, activations.get(0).typeName);
        assertEquals("", activations.get(0).signature);
        // Flags 0 and start id 1; the call goes to onStartCommand, whose native method throws.
        UnsatisfiedLinkError toHost = assertThrows(UnsatisfiedLinkError.class, () -> controller.startCommand(0, 1));
        assertTrue(toHost.getMessage(), toHost.getMessage().contains("ClipboardBackgroundTask.n_onStartCommand"));
    }

    @Test
    public void aSubclassDoesNotActivateItsParentsManagedType() {
        // The subclass defines nothing, yet creating it records no activation of its parent's
        // type.
        Subclass service = Robolectric.buildService(Subclass.class).create().get();
        assertTrue(TypeManager.activations(service).isEmpty());
    }

    @Test
    public void theServiceKeepsItsManagedPeersReferencesUntilTheyAreCleared() {
        ClipboardBackgroundTask service = Robolectric.buildService(ClipboardBackgroundTask.class).create().get();
        // The shared reference check from the autofill peer tests.
        PasswordAutofillPeersTest.assertKeepsReferencesUntilCleared(service);
    }
}
