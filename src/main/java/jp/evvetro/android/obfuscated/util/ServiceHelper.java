/*
 * Keeps a static map from service class to its wake lock, guarded by this class's monitor.
 * acquireWakeLock makes each lock on first use, and releaseWakeLock lets it go.
 */
package jp.evvetro.android.obfuscated.util;

import android.content.Context;
import android.os.PowerManager;

import java.util.HashMap;
import java.util.Map;

/**
 * One partial wake lock per service class, held while that service works.
 */
public final class ServiceHelper {
    private static final Map<Class<?>, PowerManager.WakeLock> LOCKS = new HashMap<Class<?>, PowerManager.WakeLock>();

    private ServiceHelper() {
    }

    public static synchronized void acquireWakeLock(Context context, Class<?> service) {
        PowerManager.WakeLock lock = LOCKS.get(service);
        if (lock == null) {
            PowerManager power = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            lock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, service.getName());
            // Not reference-counted, so several acquires are undone by one release.
            lock.setReferenceCounted(false);
            LOCKS.put(service, lock);
        }
        // No timeout: the lock stays held until releaseWakeLock is called for the same class.
        lock.acquire();
    }

    public static synchronized void releaseWakeLock(Class<?> service) {
        PowerManager.WakeLock lock = LOCKS.get(service);
        // Skips a class that was never acquired or is already released.
        if (lock != null && lock.isHeld()) {
            lock.release();
        }
    }
}
