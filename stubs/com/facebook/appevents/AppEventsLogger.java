// Stand-in for the Facebook Android SDK (com.facebook.appevents.AppEventsLogger). Analytics is a plain
// stand-in: events are dropped.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;

public class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Application application) {
    }

    public void logEvent(String eventName) {
    }
}
