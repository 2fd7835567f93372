package com.galtania.drivealertnow.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import com.google.android.gms.common.GoogleApiAvailability;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part of a phone under Robolectric: what the device sets up at install and how it runs
 * the services the app starts.
 */
public class Host {

    public final Application app = RuntimeEnvironment.getApplication();
    private final Map<Class<?>, ServiceController<? extends Service>> running = new HashMap<>();

    /**
     * External storage mounted, the manifest's permissions granted as at install and Play
     * Services' package present.
     */
    public Host boot() throws PackageManager.NameNotFoundException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PackageManager pm = app.getPackageManager();
        shadowOf(app).grantPermissions(pm.getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        PackageInfo gms = new PackageInfo();
        gms.packageName = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE;
        shadowOf(pm).installPackage(gms);
        return this;
    }

    /**
     * Runs the main looper's due work and every service started so far, until none is left: an
     * IntentService handles its intent; any other service is created once and then gets each
     * start command.
     */
    @SuppressWarnings("unchecked")
    public void run() throws ClassNotFoundException {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Service.class);
            if (IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildIntentService((Class<? extends IntentService>) type, intent)
                        .create().handleIntent().destroy();
            } else if (running.containsKey(type)) {
                running.get(type).withIntent(intent).startCommand(0, 1);
            } else {
                running.put(type, Robolectric.buildService(type, intent).create().startCommand(0, 1));
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
