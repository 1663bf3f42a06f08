/*
 * Checks the networking peers handed to an OkHttp client. Each registers its managed type and
 * native method count, and constructing it records exactly one activation of that type with an
 * empty signature. Executing a call runs the added interceptor, whose native n_intercept throws
 * UnsatisfiedLinkError here. A Java subclass records no activation of its parent's type, and a
 * peer keeps added references until they are cleared.
 */
package pelnovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mono.android.Runtime;
import mono.android.TypeManager;
import obnevex.PasswordAutofillPeersTest;

@RunWith(RobolectricTestRunner.class)
public class OkHttpPeersTest {

    private static final String MANAGED = "DSwiss.Mobile.Core.Droid.Networking.";
    private static final String ASSEMBLY = ", DSwiss.Mobile.Core.Droid";

    @Test
    public void thePeersHandedToOkHttpActivateTheirManagedTypesOnceAndTheInterceptorGoesToTheHost() {
        JavaNetCookieJar cookieJar = new JavaNetCookieJar();
        LoggingInterceptor interceptor = new LoggingInterceptor();
        StreamRequestBody body = new StreamRequestBody();
        AwaitableOkHttpCallback callback = new AwaitableOkHttpCallback();
        OkHttpClient client = new OkHttpClient.Builder().cookieJar(cookieJar).addInterceptor(interceptor).build();
        // Building the call runs nothing; the interceptor first runs in execute.
        Call call = client.newCall(new Request.Builder().url("https://files.example/upload").post(body).build());

        assertActivatedOnce(cookieJar, "JavaNetCookieJar", 2);
        assertActivatedOnce(interceptor, "LoggingInterceptor", 1);
        assertActivatedOnce(body, "StreamRequestBody", 2);
        // The callback's managed name is not its Java class name, so it is given as it stands.
        assertActivatedOnce(callback, "AwaitableOkHttp+a", 2);
        // execute runs the application interceptors before any network step, so the native
        // intercept throws first.
        UnsatisfiedLinkError toHost = assertThrows(UnsatisfiedLinkError.class, call::execute);
        assertTrue(toHost.getMessage(), toHost.getMessage().contains("LoggingInterceptor.n_intercept"));
    }

    @Test
    public void aSubclassDoesNotActivateItsParentsManagedType() {
        AwaitableOkHttpCallback callback = new AwaitableOkHttpCallback() {
        };
        // The base still registers its managed type, though its anonymous subclass records no
        // activation.
        assertEquals(MANAGED + "AwaitableOkHttp+a" + ASSEMBLY, Runtime.managedType(AwaitableOkHttpCallback.class));
        assertTrue(TypeManager.activations(callback).isEmpty());
    }

    @Test
    public void aPeerKeepsItsManagedPeersReferencesUntilTheyAreCleared() {
        StreamRequestBody body = new StreamRequestBody();
        PasswordAutofillPeersTest.assertKeepsReferencesUntilCleared(body);
    }

    /**
     * Checks one peer: its class's managed type and native method count, then exactly one
     * activation of that type with an empty signature.
     */
    private static void assertActivatedOnce(Object peer, String managedName, int nativeMethods) {
        String managedType = MANAGED + managedName + ASSEMBLY;
        assertEquals(managedType, Runtime.managedType(peer.getClass()));
        assertEquals(nativeMethods, Runtime.nativeMethods(peer.getClass()).size());
        List<TypeManager.Activation> activations = TypeManager.activations(peer);
        assertEquals(1, activations.size());
        assertEquals(managedType, activations.get(0).typeName);
        assertEquals("", activations.get(0).signature);
    }
}
