/*
 * Lazily obtains the system context by reflectively calling currentActivityThread and
 * getSystemContext on android.app.ActivityThread, then caches it wrapped in SessionContext.
 */
package io.github.valdano.lyricon.universal.provider.lyricon;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

final class SystemServerContext {
    private static volatile Context cached;

    private SystemServerContext() {
    }

    static Context get() {
        Context value = cached;
        if (value != null) {
            return value;
        }
        // Double-checked locking on the volatile field means only one thread resolves the context.
        // A failure or a non-Context result returns null without caching, so later calls try
        // again.
        synchronized (SystemServerContext.class) {
            if (cached != null) {
                return cached;
            }
            try {
                Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
                Object activityThread = activityThreadClass.getDeclaredMethod("currentActivityThread")
                        .invoke(null);
                Object systemContext = activityThreadClass.getDeclaredMethod("getSystemContext")
                        .invoke(activityThread);
                if (!(systemContext instanceof Context)) {
                    return null;
                }
                cached = new SessionContext((Context) systemContext);
                return cached;
            } catch (Throwable t) {
                Log.e("LyriconUniversal", "unable to resolve the system_server context", t);
                return null;
            }
        }
    }

    private static final class SessionContext extends ContextWrapper {
        SessionContext(Context base) { super(base); }

        /**
         * Callers asking for the application context receive this wrapper instead of the base
         * context's application context.
         */
        @Override
        public Context getApplicationContext() {
            return this;
        }
    }
}
