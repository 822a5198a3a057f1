/*
 * Plays Android's launcher for the program under Robolectric: NativeActivitySmap is started from
 * the package's launcher intent, or from a VIEW intent when a URL is given, and goes through
 * create, start and resume with the stand-ins of stubs/ in place (the store's billing service
 * included). It then prints what the activity holds for the engine and ends.
 *
 *   mvn -q -B test-compile exec:java -Dexec.args="foo://bar?x=1"
 */
package host;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.calvotor.PuyoQuest.FOX;
import com.calvotor.PuyoQuest.NativeActivitySmap;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.TwitterServer;
import store.BillingStore;

public class Launcher {
    private static final String URL_PROPERTY = "launcher.url";

    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty(URL_PROPERTY, args[0]);
        }
        Result result = new JUnitCore().run(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Runs inside Robolectric's sandbox, which hosts Android. */
    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            Application application = RuntimeEnvironment.getApplication();
            BillingStore.install(application);
            TwitterServer.shared();
            String url = System.getProperty(URL_PROPERTY);
            Intent intent = url == null
                    ? application.getPackageManager().getLaunchIntentForPackage(application.getPackageName())
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClass(application, NativeActivitySmap.class);
            NativeActivitySmap activity = Robolectric.buildActivity(NativeActivitySmap.class, intent)
                    .create().start().resume().visible().get();

            System.out.println("started:           " + activity.getComponentName().flattenToShortString()
                    + " (" + intent.getAction() + ")");
            System.out.println("GetIntentUrl:      " + activity.GetIntentUrl());
            if (url != null) {
                String scheme = Uri.parse(url).getScheme();
                System.out.println("GetIntentUrlForKey(\"" + scheme + "\"): " + activity.GetIntentUrlForKey(scheme));
            }
            System.out.println("GetAtomUri:        " + activity.GetAtomUri());
            System.out.println("getVersionName:    " + NativeActivitySmap.getVersionName());
            System.out.println("tracking (FOX):    " + FOX.told());
            System.out.println("finishing:         " + activity.isFinishing());
        }
    }
}
