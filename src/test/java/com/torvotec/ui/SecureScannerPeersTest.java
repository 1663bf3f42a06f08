/*
 * Checks that the scanner activities are Java peers of managed types. Each registers its managed
 * type name and four native methods, constructing it records exactly one activation of that type
 * with an empty signature, and starting it reaches the native n_onStart, which throws
 * UnsatisfiedLinkError here. A Java subclass records no activation of its parent's type.
 */
package com.torvotec.ui;

import static org.junit.Assert.*;
import android.app.Activity;
import java.util.Arrays;
import java.util.List;
import mono.android.Runtime;
import mono.android.TypeManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SecureScannerPeersTest {

    public static class Subclass extends SecureDocumentScannerActivity {} // peer of a managed subclass

    @Test
    public void eachScannerAndroidCreatesActivatesItsOwnManagedTypeOnceAndHandsOnStartToTheHost() {
        for (Class<? extends Activity> type : Arrays.asList(SecureDocumentScannerActivity.class, SecureQRCodeScannerActivity.class)) {
            // create completes without error, so only start below reaches native code.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).create();
            // Built from the simple class name, so each activity maps to its own managed type.
            String managedType = "DSwiss.Mobile.FileSafe.Droid.Scanner." + type.getSimpleName() + ", DSwiss.Mobile.FileSafe.Droid";
            assertEquals(managedType, Runtime.managedType(type));
            assertEquals(4, Runtime.nativeMethods(type).size());
            List<TypeManager.Activation> activations = TypeManager.activations(controller.get());
            assertEquals(1, activations.size());
            assertEquals(managedType, activations.get(0).typeName);
            assertEquals("", activations.get(0).signature);
            // The error's message names the native method of this very class, as checked next.
            UnsatisfiedLinkError toHost = assertThrows(UnsatisfiedLinkError.class, controller::start);
            assertTrue(toHost.getMessage(), toHost.getMessage().contains(type.getName() + ".n_onStart"));
        }
    }

    @Test
    public void aSubclassDoesNotActivateItsParentsManagedType() {
        // Only constructed, not created: constructing the Java subclass records no activation of
        // the parent's type.
        assertTrue(TypeManager.activations(Robolectric.buildActivity(Subclass.class).get()).isEmpty());
    }
}
