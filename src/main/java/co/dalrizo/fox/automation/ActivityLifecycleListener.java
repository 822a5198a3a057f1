/*
 * Feeds Android activity lifecycle events into the automation tracking. Creating an activity
 * reports an app creation. Resuming one does most of the work: it may report an app resume when
 * the shared AutomationState allows it, then refreshes that state, may schedule a background
 * resume check, and finally records the activity itself. The other callbacks do no tracking.
 */
package co.dalrizo.fox.automation;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import co.dalrizo.common.async.Scheduler;
import co.dalrizo.common.ids.DeviceIds;
import co.dalrizo.fox.AutomationTracker;
import co.dalrizo.fox.FoxSdk;

/**
 * Activity lifecycle callbacks used by the Fox automation.
 */
@TargetApi(14)
public final class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
    private String logPrefix = "[FoxApplicationLifeCycleListener] ";

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        new StringBuilder().append(logPrefix).append("onActivityCreated --- Activity : ")
                .append(activity.getClass().getSimpleName());
        // This is reported for every activity that is created, not only the first one, because
        // nothing here checks whether an earlier creation was already seen.
        AutomationTracker.trackAppCreated();
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        new StringBuilder().append(logPrefix).append("onActivityDestroyed --- Activity : ")
                .append(activity.getClass().getSimpleName());
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        new StringBuilder().append(logPrefix).append("onActivityPaused --- Activity : ")
                .append(activity.getClass().getSimpleName());
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        new StringBuilder().append(logPrefix).append("onActivityResumed --- Activity : ")
                .append(activity.getClass().getSimpleName());
        AutomationState state = AutomationState.INSTANCE;
        // Both the foreground-check flag and the session test must hold. The test runs before the
        // state update below, so swapping the two steps would change which state it reads.
        if (state.foregroundCheckEnabled &&
                AutomationState.shouldTrackSession(activity.getApplicationContext())) {
            AutomationTracker.trackAppResumed();
        }
        AutomationState.INSTANCE.updateState(activity.getApplicationContext());

        AutomationState state1 = AutomationState.INSTANCE;
        // The context comes from the SDK singleton rather than from the activity. When it is null,
        // the resume check is skipped, but the activity is still tracked below.
        Context context = FoxSdk.INSTANCE.context;
        if (context != null) {
            // The task is built from the shared state on every resume, but it only reaches the
            // Scheduler when the version and permission test below passes.
            ResumeCheckTask task = new ResumeCheckTask(state1, context);
            // The task is only run on Android 6.0 (API 23) and later, depending on the permission state.
            if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT
                    && !DeviceIds.hasRequiredPermissions(context)) {
                Scheduler.execute(task);
            }
        }

        // This runs on every resume, whatever the branches above decided.
        AutomationTracker.trackActivity(activity);
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        new StringBuilder().append(logPrefix).append("onActivitySaveInstanceState --- Activity : ")
                .append(activity.getClass().getSimpleName());
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        new StringBuilder().append(logPrefix).append("onActivityStarted --- Activity : ")
                .append(activity.getClass().getSimpleName());
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        new StringBuilder().append(logPrefix).append("onActivityStopped --- Activity : ")
                .append(activity.getClass().getSimpleName());
    }
}
