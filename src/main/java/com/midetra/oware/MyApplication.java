/*
 * Application subclass holding static app-wide state: the application context saved in onCreate
 * and the foreground flag, plus a click logger.
 */
package com.midetra.oware;

import android.app.Application;
import android.content.Context;
import android.util.Log;

/**
 * Keeps the application context and whether a screen of the app is in the foreground, and logs
 * button clicks.
 */
public class MyApplication extends Application {

    /**
     * Set by each screen in onResume and cleared in onPause. GCMIntentService vibrates only while
     * it is false.
     */
    public static boolean inForeground = false;

    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context, not an activity's, so holding it statically keeps no screen
        // alive; getContext returns null until this has run.
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static void logButtonClick(String screen, String button) {
        Log.i("ButtonClick", screen + ": " + button);
    }
}
