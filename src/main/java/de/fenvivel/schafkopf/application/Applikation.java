package de.fenvivel.schafkopf.application;

import android.app.Application;
import android.util.Log;

/**
 * The app's Application. The analytics service is not rebuilt here: trackScreenView and
 * trackEvent only write to the log.
 */
public class Applikation extends Application {

    /**
     * Also the id of the notification channel.
     */
    public static final String TAG = "Zoigl";

    private static Applikation instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this has run.
        instance = this;
    }

    public static synchronized Applikation getInstance() {
        return instance;
    }

    public void trackScreenView(String screenName) {
        Log.i(TAG, "Screen: " + screenName);
    }

    public void trackEvent(String category, String action, String label) {
        // Null arguments are written as "null".
        Log.i(TAG, "Event: " + category + " / " + action + " / " + label);
    }
}
