package com.galtania.drivealertnow;

import static org.junit.Assert.fail;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galtania.drivealertnow.activity.MainActivity;
import com.galtania.drivealertnow.db.DbHelper;
import com.galtania.drivealertnow.start.Host;
import com.galtania.drivealertnow.utils.Logger;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import settingsserver.SettingsServer;

/**
 * The app on a booted host beside the settings/alert server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

    static final String NUMBER = "5551234567";
    private static final Path ALERTS = Paths.get("target/alerts.jsonl");
    private static HttpServer server;

    protected Host host;
    protected SharedPreferences sp;
    private ActivityController<MainActivity> home;

    @Before
    public void boot() throws Exception {
        synchronized (AppCase.class) {
            if (server == null) {
                server = SettingsServer.start(Paths.get("stubs/server"), ALERTS);
            }
        }
        Files.write(ALERTS, new byte[0]);
        host = new Host().boot();
        sp = PreferenceManager.getDefaultSharedPreferences(host.app);
    }

    @After
    public void close() {
        if (home != null) {
            home.pause().stop().destroy();
        }
        DbHelper.getFromDb();
    }

    protected MainActivity open() throws Exception {
        home = Robolectric.buildActivity(MainActivity.class).setup();
        host.run();
        return home.get();
    }

    /**
     * Runs the host until done holds, 10 s at most.
     */
    protected void await(BooleanSupplier done) throws Exception {
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; ) {
            host.run();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    protected static List<String> alerts() throws Exception {
        return Files.readAllLines(ALERTS);
    }

    /**
     * The text of log/dev/log.txt or log/raw/log.txt, "" when there is none.
     */
    protected String log(String folder) throws Exception {
        Path file = Paths.get(Logger.getLogRootDirFullName(host.app), folder, "log.txt");
        return Files.exists(file) ? new String(Files.readAllBytes(file)) : "";
    }
}
