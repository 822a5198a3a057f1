package co.dalrizo.fox.automation;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.Log;

import co.dalrizo.common.async.Scheduler;
import co.dalrizo.fox.FoxConfig;
import co.dalrizo.fox.FoxSdk;
import co.dalrizo.fox.FoxTrackOption;
import co.dalrizo.fox.annotation.FoxConfigAnnotation;
import co.dalrizo.util.exception.FoxConfigException;
import co.dalrizo.util.log.FoxLog;
import co.dalrizo.util.string.StringValidator;

/**
 * Auto track install, deferred deeplink and session.
 */
@TargetApi(14)
public enum FoxAutomator {
    INSTANCE;

    /**
     * A context.
     */
    private Context context;

    /**
     * A FoxConfig.
     */
    private FoxConfig config;

    /**
     * A flag whether Install Tracking is done manually.
     */
    protected boolean installTrackingEnabled = true;

    /**
     * A flag whether Deeplink Tracking is done manually.
     */
    protected boolean deeplinkTrackingEnabled = true;

    /**
     * A flag whether Session Tracking is done manually.
     */
    protected boolean sessionTrackingEnabled = true;

    public boolean activated = false;

    /**
     * Check a supported version.
     *
     * @return {@code true} : Supported Android device.
     */
    private static boolean isSupported() {
        String msg;
        if (Build.VERSION.SDK_INT <= 14) {
            msg = "The version of this device is not supported. Must be over API Level 14";
        } else if (AutomationState.INSTANCE.application != null) return true;
        else {
            msg = "[FoxAutomator] Could not activate automation.";
        }
        Log.e("FOX-LOG", msg);
        return false;
    }

    /**
     * Enable Install Tracking manually.
     *
     * <p>When you enabled, it will run manual.</p>
     *
     * <p>Will be on by default.</p>
     *
     * @param customInstallTrackingEnabled {@code true}: Install Tracking is not run by the automation.
     * @see #init(FoxConfig)
     */
    public final FoxAutomator setInstallTrackingEnabled(
            boolean customInstallTrackingEnabled) {
        // Only warns; the flag is still stored even before init.
        if (context == null) {
            Log.w("FOX-LOG", "[setManualInstallTrackingEnable] Need call 'init' first!!");
        }
        installTrackingEnabled = customInstallTrackingEnabled;
        return FoxAutomator.INSTANCE;
    }

    /**
     * Initialize the automation with the config defined by annotation at the Application class.
     *
     * @param context Context obtains at Application class or activity.
     * @see #startTrack(FoxTrackOption)
     */
    public final void init(Context context) {
        if (!isSupported()) return;
        if (context == null) {
            Log.e("FoxAutomator", "Context must be not null.");
            return;
        }
        // Clears any config left by an earlier init(FoxConfig), since this path builds its own
        // config from the annotation.
        config = null;
        this.context = context;

        // All three flags start as false, meaning automatic, and are then set from the annotation;
        // if the annotation fails they stay false, but activated also stays false.
        installTrackingEnabled = false;
        deeplinkTrackingEnabled = false;
        sessionTrackingEnabled = false;

        // FoxConfig is created from the annotation.
        try {
            Application application = AutomationState.INSTANCE.application;
            FoxConfigAnnotation annotation = new FoxConfigAnnotation(application);
            // An invalid annotation ends activation here; the FoxConfigException is caught below
            // and only logged.
            if (!annotation.valid) {
                throw new FoxConfigException(
                        "FoxConfig is illegal, Activation is stop.\n" +
                                "Please define annotation at an Application class.");
            }
            // The null check only guards the logging; a null foxConfig then fails inside the inner
            // try and is wrapped as a FoxConfigException.
            if (annotation.foxConfig != null) {
                FoxLog.setDebug(annotation.foxConfig.isDebug());
                FoxLog.log("[FoxConfigAnnotation] AppID : " + annotation.foxConfig.appId());
                FoxLog.log("[FoxConfigAnnotation] Debug : " + annotation.foxConfig.isDebug());
                FoxLog.log("[FoxConfigAnnotation] AutoInstallTracking : " + annotation.foxConfig.isAutoInstallTracking());
                FoxLog.log("[FoxConfigAnnotation] AutoDeeplinkTracking : " + annotation.foxConfig.isAutoDeeplinkTracking());
                FoxLog.log("[FoxConfigAnnotation] AutoSessionTracking : " + annotation.foxConfig.isAutoSessionTracking());
            }
            // Activate annotation config.
            try {
                Context c = (Context) AutomationState.INSTANCE.getContext();
                FoxConfig config = new FoxConfig(
                        c,
                        annotation.foxConfig.appId(),
                        annotation.foxConfig.appKey(),
                        annotation.foxConfig.appSalt()
                );
                config.addFoxServerUrlOption(annotation.foxConfig.serverUrl())
                        .addAnalyticsServerUrlOption(annotation.foxConfig.aServerUrl())
                        .addDebugOption(annotation.foxConfig.isDebug());
                config.activate();
                // Setup each tracking flag.
                FoxAutomator.INSTANCE.setInstallTrackingEnabled
                        (!annotation.foxConfig.isAutoInstallTracking());
                FoxAutomator.INSTANCE.setDeeplinkTrackingEnabled
                        (!annotation.foxConfig.isAutoDeeplinkTracking());
                FoxAutomator.INSTANCE.setSessionTrackingEnabled
                        (!annotation.foxConfig.isAutoSessionTracking());
            } catch (Exception e) {
                // Any failure while building or activating the config, including a null foxConfig,
                // is turned into a FoxConfigException so the outer catch logs it and init returns
                // without activating.
                throw new FoxConfigException("Failed FoxConfig generate.", e);
            }
        } catch (FoxConfigException e) {
            Log.e("FOX-LOG", "[FoxAutomator] Ignore startAutoTrack.", e);
            return;
        }
        // Reached only when the config was built and activated without error.
        this.activated = true;
    }

    /**
     * Initialize the automation with the given config.
     *
     * @param config A config, activated by this method.
     * @see #startTrack(FoxTrackOption)
     */
    public final void init(FoxConfig config) {
        if (!isSupported()) return;
        if (config == null) {
            Log.e("FOX-LOG", "[FoxAutomator] FoxConfig must be not null.");
            return;
        }
        if (config.getContext() == null) {
            Log.e("FOX-LOG", "[FoxAutomator] Context must be not null.");
            return;
        }
        this.config = config;
        this.context = this.config.getContext();

        // As in the annotation path, init resets all three flags to automatic; setters called
        // before init are lost.
        installTrackingEnabled = false;
        deeplinkTrackingEnabled = false;
        sessionTrackingEnabled = false;

        // Activation runs before the debug flag is applied, so logging done during activate uses
        // the earlier debug setting.
        this.config.activate();
        FoxLog.setDebug(config.isDebug());
        this.activated = true;
    }

    /**
     * Start tracking install, deferred deeplink and session.
     *
     * <p>Has to be called in the Application class.</p>
     *
     * @param option The parameters to pass into tracking.
     *               can be set by null. {@link FoxTrackOption}.
     */
    public final void startTrack(@Nullable FoxTrackOption option) {
        try {
            // Calls made outside the Application class only log a warning and start nothing,
            // though the finally block still clears context and config.
            if (!StringValidator.isCalledFromApplication()) {
                FoxLog.warn("'startTrack' has to call into Application class");
            } else {
                // Setup a FoxTrackOption.
                FoxSdk f = FoxSdk.INSTANCE;
                // A null option keeps whatever option FoxSdk already holds.
                if (option != null) f.trackOption = option;

                // When all automation tracking is turned off.
                if (installTrackingEnabled && sessionTrackingEnabled && deeplinkTrackingEnabled) {
                    FoxLog.log("FOX AUTOMATOR OFF");
                } else {
                    AutomationState state = AutomationState.INSTANCE;
                    if (state.application == null) {
                        throw new IllegalStateException("Require value is null.");
                    }

                    // Stage 5 runs before stage 4, and both run synchronously before the
                    // asynchronous tracking task is scheduled.
                    state.runStage(state.stages[5]);
                    state.runStage(state.stages[4]);
                    Scheduler.execute(new StartTrackingTask(state)); // Run asynchronously.
                }
            }
        } catch (IllegalStateException e) {
            // Caught when AutomationState has no Application; reported as a warning rather than an
            // error.
            FoxLog.warn("Could not work the auto tracking on this device.");
        } catch (Throwable e) {
            FoxLog.error("FoxAutomator", e);
        } finally {
            // Runs on every path, so context and config last only until startTrack; a later setter
            // call logs the "call init first" warning again.
            this.context = null;
            this.config = null;
        }
    }

    /**
     * Return whether Install Tracking is done manually.
     */
    public final boolean getInstallTrackingEnabled() {
        return this.installTrackingEnabled;
    }

    /**
     * Enable Deeplink Tracking manually.
     *
     * <p>Call the method before {@link FoxAutomator#startTrack} is called.</p>
     * <p>Will be on by default.</p>
     *
     * @param customDeeplinkTrackingEnabled {@code true}: Deeplink Tracking is not run by the automation.
     */
    public final FoxAutomator setDeeplinkTrackingEnabled(
            boolean customDeeplinkTrackingEnabled) {
        if (context == null) {
            Log.w("FOX-LOG", "[setManualDeeplinkTrackingEnable] Need call 'init' first!!");
        }
        this.deeplinkTrackingEnabled = customDeeplinkTrackingEnabled;
        return FoxAutomator.INSTANCE;
    }

    /**
     * Return whether Deeplink Tracking is done manually.
     */
    public final boolean getDeeplinkTrackingEnabled() {
        return this.deeplinkTrackingEnabled;
    }

    /**
     * Enable Session Tracking manually.
     * <p>
     * Call the method before {@link FoxAutomator#startTrack} is called.
     * <br>
     * Will be on by default.</p>
     *
     * @param customSessionTrackingEnabled {@code true}: Session Tracking is not run by the automation.
     */
    public final FoxAutomator setSessionTrackingEnabled(
            boolean customSessionTrackingEnabled) {
        if (context == null) {
            Log.w("FOX-LOG", "[setManualSessionTrackingEnable] Need call 'init' first!!");
        }
        this.sessionTrackingEnabled = customSessionTrackingEnabled;
        return FoxAutomator.INSTANCE;
    }

    /**
     * Return whether Session Tracking is done manually.
     */
    public final boolean getSessionTrackingEnabled() {
        return this.sessionTrackingEnabled;
    }
}
