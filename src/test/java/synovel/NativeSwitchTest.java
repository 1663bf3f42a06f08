/*
 * Checks the switch as a Java peer of a managed type. Constructing it asks for its checked state,
 * which reaches native n_isChecked and throws UnsatisfiedLinkError, and the class's managed type
 * and two native methods are then checked. A subclass keeping the state in a field records no
 * activation and keeps added references until they are cleared.
 */
package synovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mono.android.Runtime;
import mono.android.TypeManager;
import obnevex.PasswordAutofillPeersTest;

@RunWith(RobolectricTestRunner.class)
public class NativeSwitchTest {

    /** The Java peer of a managed subclass that keeps its state on the Java side. */
    public static class Subclass extends NativeSwitch {
        /**
         * Holds the state so neither accessor reaches the native methods during construction.
         */
        private boolean checked;

        public Subclass(android.content.Context context, android.util.AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean isChecked() {
            return checked;
        }

        @Override
        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }

    /**
     * A real activity, set up once per test instance, serves as the views' context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** The switch asks its checked state while its View constructor draws it: that goes to the host before activation. */
    @Test
    public void creatingTheSwitchRegistersItAndItsCheckedStateGoesToTheHost() {
        UnsatisfiedLinkError toHost = assertThrows(UnsatisfiedLinkError.class, () -> new NativeSwitch(activity));
        assertTrue(toHost.getMessage(), toHost.getMessage().contains("NativeSwitch.n_isChecked"));
        assertEquals("DSwiss.Mobile.Core.XF.Droid.Controls.NativeSwitch, DSwiss.Mobile.Core.XF.Droid",
                Runtime.managedType(NativeSwitch.class));
        // isChecked takes nothing and returns a boolean, ()Z, while setChecked takes a boolean and
        // returns void, (Z)V.
        assertEquals(Arrays.asList("n_isChecked:()Z:GetIsCheckedHandler", "n_setChecked:(Z)V:GetSetChecked_ZHandler"),
                Runtime.nativeMethods(NativeSwitch.class));
    }

    @Test
    public void aSubclassInflatedFromLayoutAttributesDoesNotActivateItsParentsManagedType() {
        // An attribute set like the one inflation passes; with the accessors overridden,
        // construction stays off native code and records no activation.
        Subclass view = new Subclass(activity, Robolectric.buildAttributeSet().build());
        assertTrue(TypeManager.activations(view).isEmpty());
    }

    @Test
    public void theSwitchKeepsItsManagedPeersReferencesUntilTheyAreCleared() {
        // Null attributes, as when the view is constructed in code.
        Subclass view = new Subclass(activity, null);
        PasswordAutofillPeersTest.assertKeepsReferencesUntilCleared(view);
    }
}
