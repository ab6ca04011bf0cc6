package app.ad.event;

import android.os.Bundle;
import android.util.Log;

/**
 * Logs events, each a name with a Bundle of params, to the device log.
 */
public class BundleEventLogger {
    public static final String TAG = "AdEvent";

    public void logEvent(String name, Bundle params) {
        Log.i(TAG, name + " " + params);
    }
}
