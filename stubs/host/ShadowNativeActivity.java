/*
 * Stand-in for Android's native-code loader in android.app.NativeActivity, used when Robolectric
 * hosts the app. The real onCreate loads the engine library through the app's class loader and
 * binds a native surface; here only Activity.onCreate runs, and the engine's callbacks are the
 * no-op native methods that Robolectric gives the instrumented classes.
 */
package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {
    @RealObject
    private NativeActivity nativeActivity;

    /**
     * Only Activity.onCreate runs here, unlike Android's NativeActivity, which loads the native
     * library.
     */
    @Implementation
    protected void onCreate(Bundle savedInstanceState) {
        reflector(ActivityReflector.class, nativeActivity).onCreate(savedInstanceState);
    }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        void onCreate(Bundle savedInstanceState);
    }
}
