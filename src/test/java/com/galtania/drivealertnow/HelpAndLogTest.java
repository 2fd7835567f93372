/*
 * Robolectric tests, on the AppCase fixture (sp, host, open, log), for the help flow and the
 * Logger service. Once the app is activated, the help button opens a dialog whose text becomes the
 * body of a share chooser, and the chooser also carries a zip of the log root. With external
 * storage removed, the help button shows no dialog. The Logger tests check that lines go to the
 * dev or raw log behind a timestamp, that an oversized log is rotated, and that uncaught
 * exceptions are logged before they are passed on.
 */
package com.galtania.drivealertnow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.EditText;

import com.galtania.drivealertnow.activity.MainActivity;
import com.galtania.drivealertnow.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class HelpAndLogTest extends AppCase {

    /**
     * Matches the bracketed stamp that opens each log line, shaped [yyyy-MM-dd_HH-mm-ss].
     */
    private static final String LINE = "\\[\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\]";

    @Test
    public void helpZipsTheLogsAndSharesThem() throws Exception {
        // Help is visible only while this flag is true, and brand and model reappear in the zip
        // name.
        sp.edit().putBoolean("application_is_activated_pref", true)
                .putString("brand", "Acme").putString("model", "X1").apply();
        Logger.raw_date(host.app, "Obd", "speed 40");
        // Gives the shadow package manager an activity for text/plain ACTION_SEND, so the share
        // has a target.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "Compose";
        shadowOf(host.app.getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        MainActivity home = open();

        home.findViewById(R.id.help_btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        assertEquals("Describe the problem", input.getHint().toString());
        input.setText("Calls not dropped");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The chooser is read only after host.run, so the zipping and the share start are expected
        // to be done by then.
        host.run();

        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The body holds the description, then the manufacturer, each on its own line, and the
        // fixed string below is its last line.
        assertTrue(text.startsWith("Calls not dropped\n" + Build.MANUFACTURER + "\n"));
        assertTrue(text.endsWith("\n2.77.14.5.23\n"));
        File zip = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(new File(Logger.getLogRootDirFullName(host.app)), zip.getParentFile());
        // After log-Acme-X1- only digits, underscores and dashes may come before .zip.
        assertTrue(zip.getName().matches("log-Acme-X1-[0-9_-]+\\.zip"));
        List<String> entries = new ArrayList<>();
        try (ZipFile archive = new ZipFile(zip)) {
            archive.stream().forEach(entry -> entries.add(entry.getName()));
        }
        assertTrue(entries.containsAll(Arrays.asList("dev/log.txt", "raw/log.txt")));
    }

    @Test
    public void helpNeedsMountedStorage() throws Exception {
        sp.edit().putBoolean("application_is_activated_pref", true).apply();
        MainActivity home = open();
        // Storage is removed after open(), so only the help click meets the unmounted state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);

        home.findViewById(R.id.help_btn).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void logLinesGoToDevOrRawWithTheirType() throws Exception {
        Logger.debug(host.app, "Main", "started");
        Logger.warning(host.app, "Main", "low signal");
        Logger.error(host.app, "Net", "no route");
        Logger.error(host.app, "Net", "refused", new IOException("port closed"));
        Logger.raw_date(host.app, "Obd", "rpm 2000");
        // This request has a message but no type extra, and it must appear in neither log.
        host.app.startService(new Intent(host.app, Logger.class).setAction(Logger.ACTION_WRITE_LOG)
                .putExtra("msg", "no type"));
        host.run();

        String dev = log("dev");
        // The lines come in call order, each ended by \n\r, and (?s) lets the final .* run over
        // the newlines of the stack trace.
        assertTrue(dev.matches("(?s)" + LINE + "debug: <Main>: started\n\r"
                + LINE + "warning: <Main>: low signal\n\r"
                + LINE + "error: <Net>: no route\n\r"
                + LINE + "error: <Net>: refused\n\rjava.io.IOException: port closed\n\tat .*"));
        assertFalse(dev.contains("no type"));
        assertTrue(log("raw").matches(LINE + "raw: <Obd>: rpm 2000\n\r"));
    }

    @Test
    public void fullLogIsRotatedKeepingTheTenNewest() throws Exception {
        File dir = new File(Logger.getLogRootDirFullName(host.app), "dev");
        dir.mkdirs();
        // Each file's mtime is i * 1,000 s, so log_old_1 is the oldest.
        for (int i = 1; i <= 11; i++) {
            File old = new File(dir, "log_old_" + i + ".txt");
            old.createNewFile();
            old.setLastModified(i * 1000_000L);
        }
        try (RandomAccessFile live = new RandomAccessFile(new File(dir, "log.txt"), "rw")) {
            // 501 * 1024 - 1 = 513,023 bytes, so the first short line stays below the threshold
            // and the second finds the log past it.
            live.setLength(501 * 1024 - 1);
        }
        Logger.debug(host.app, "Main", "below the threshold");
        host.run();
        assertEquals(12, dir.list().length);

        Logger.debug(host.app, "Main", "past the threshold");
        host.run();
        List<String> names = Arrays.asList(dir.list());
        // log.txt became a twelfth archive, the newest, and keeping ten by modification time drops
        // log_old_1 and log_old_2, while the fresh log.txt makes eleven.
        assertEquals(11, names.size());
        assertFalse(names.contains("log_old_1.txt") || names.contains("log_old_2.txt"));
        assertTrue(names.contains("log_old_3.txt"));
        assertTrue(log("dev").matches(LINE + "debug: <Main>: past the threshold\n\r"));
    }

    @Test
    public void uncaughtExceptionIsReportedInTheLog() throws Exception {
        List<Throwable> passedOn = new ArrayList<>();
        // The handler is set before onCreate so that the app's handler can pass the crash on to
        // this one.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        host.app.onCreate();
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom", new IOException("disk full"));
        }, "worker");
        // join lets the handler finish before the asserts, and Thread.toString puts Thread[worker,
        // into the log.
        thread.start();
        thread.join();
        host.run();

        String dev = log("dev");
        assertTrue(dev.contains("<Uncaught exception>: java.lang.IllegalStateException: boom"));
        assertTrue(dev.contains("Thread[worker,"));
        assertTrue(dev.contains("--------- Cause ---------\n\njava.io.IOException: disk full"));
        assertEquals("boom", passedOn.get(0).getMessage());
    }
}
