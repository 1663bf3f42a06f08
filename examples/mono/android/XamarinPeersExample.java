/*
 * Builds each Java peer class under Robolectric the way its usual caller would: activities through
 * their lifecycle, a service, a switch view on an activity, and OkHttp pieces on a client and a
 * call. print then reports the managed type and native method count that Runtime holds for each
 * class, plus the activations TypeManager recorded for the instance. Native calls that reach
 * outside the JVM throw UnsatisfiedLinkError, which the test catches and prints instead of
 * failing.
 */
package mono.android;

import android.app.Activity;

import java.util.Arrays;

import obnevex.PasswordNewActivity;
import obnevex.PasswordSaveBackActivity;
import obnevex.PasswordsActivity;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import pelnovan.AwaitableOkHttpCallback;
import pelnovan.JavaNetCookieJar;
import pelnovan.LoggingInterceptor;
import pelnovan.StreamRequestBody;
import soltabex.ClipboardBackgroundTask;
import synovel.NativeSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Creates the Xamarin app's Java peers as Android and OkHttp's caller do, and prints what each registered and activated. */
@RunWith(RobolectricTestRunner.class)
public class XamarinPeersExample {

    @Test
    public void createThePeers() {
        for (Class<? extends Activity> type
                : Arrays.asList(PasswordsActivity.class, PasswordNewActivity.class, PasswordSaveBackActivity.class)) {
            // Building the controller constructs the activity without running onCreate, so the
            // constructor's activations are printed even when create fails below.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type);
            print(type, controller.get());
            try {
                controller.create();
            } catch (UnsatisfiedLinkError toHost) {
                System.out.println("  onCreate went to the host: " + toHost.getMessage());
            }
        }
        print(ClipboardBackgroundTask.class, Robolectric.buildService(ClipboardBackgroundTask.class).create().get());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            // If the constructor's native call throws, no instance exists, so the catch prints the
            // registration from the class alone.
            print(NativeSwitch.class, new NativeSwitch(activity));
        } catch (UnsatisfiedLinkError toHost) {
            System.out.println(NativeSwitch.class.getName() + " registered " + Runtime.managedType(NativeSwitch.class));
            System.out.println("  its View constructor asked isChecked of the host, before activation: " + toHost.getMessage());
        }

        JavaNetCookieJar cookieJar = new JavaNetCookieJar();
        LoggingInterceptor interceptor = new LoggingInterceptor();
        StreamRequestBody body = new StreamRequestBody();
        AwaitableOkHttpCallback callback = new AwaitableOkHttpCallback();
        // newCall only builds a Call; nothing is executed or enqueued, so no request is sent and
        // the body and callback are only constructed here.
        new OkHttpClient.Builder().cookieJar(cookieJar).addInterceptor(interceptor).build()
                .newCall(new Request.Builder().url("https://files.example/upload").post(body).build());
        print(JavaNetCookieJar.class, cookieJar);
        print(LoggingInterceptor.class, interceptor);
        print(StreamRequestBody.class, body);
        print(AwaitableOkHttpCallback.class, callback);
    }

    private static void print(Class<?> type, Object peer) {
        System.out.println(type.getName() + " registered " + Runtime.managedType(type)
                + " with " + Runtime.nativeMethods(type).size() + " native methods");
        for (TypeManager.Activation activation : TypeManager.activations(peer))
            System.out.println("  activated " + activation.typeName + " (" + activation.signature + ")");
    }
}
