/*
 * Keeps one process-wide partial wakelock: setWakelock creates it lazily, acquireWakelock takes
 * it, and releaseWakelock drops it if held. setWakelock must run before acquireWakelock, which
 * uses the field directly.
 */
package wiki.depasquale.datahunter;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds the one partial wakelock that Receivr takes for a gather and Retrievr releases when it
 * finishes.
 */
final class Internal {
    static PowerManager.WakeLock wakelock;

    private Internal() {
    }

    static void setWakelock(Context context) {
        if(wakelock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakelock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DataHunter:gather");
            // One release frees it, however many gathers took it.
            wakelock.setReferenceCounted(false);
        }
    }

    static void acquireWakelock(Context context) {
        wakelock.acquire();
    }

    static void releaseWakelock() {
        // The isHeld check lets release be called when nothing was taken, or before the lock
        // exists.
        if(wakelock != null && wakelock.isHeld()) {
            wakelock.release();
        }
    }
}
