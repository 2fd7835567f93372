package com.galtania.drivealertnow;

import android.app.Application;

import io.realm.Realm;

/**
 * Opens the default Realm and installs the crash report handler.
 */
public class DriveAlertNowApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
        Thread.setDefaultUncaughtExceptionHandler(new REExceptionHandler(this));
    }
}
