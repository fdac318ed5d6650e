// Stand-in for the crash-report kit (not served): uncaught crashes are only logged on the device.
package unnamed;

import io.fabric.sdk.android.Kit;

public class CrashKit extends Kit {
    @Override
    protected void onStart() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                AppLogger.error("CrashKit", "crash in " + t.getName(), e);
                if (previous != null) previous.uncaughtException(t, e);
            }
        });
    }
}
