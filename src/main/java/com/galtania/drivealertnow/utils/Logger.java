/*
 * Writes app log entries to text files on external storage through an IntentService, and bundles
 * them into a zip for sending. The static helpers such as debug, error and raw_date pack the tag,
 * message, type and optional Throwable into an intent and start this service. onHandleIntent then
 * echoes each entry to logcat and appends one line to either the raw or the dev log.txt. When a
 * log.txt grows past about 500 KB it is renamed with a timestamp, and only the newest ten files in
 * that folder are kept. getAll zips both folders for sharing.
 */
package com.galtania.drivealertnow.utils;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class Logger extends IntentService {
    /*Actions for service*/
    public static final String ACTION_WRITE_LOG = "com.drivealertnow.basic.utils.Logger.WRITE_LOG";
    /*Log tags*/
    private static final String LOG_TAG = Logger.class.getSimpleName();

    /**
     * Both names begin with a slash so they can be appended straight onto a folder path. A rotated
     * file becomes <folder>/log_old_<millis>.txt.
     */
    private static final String LOG_FILE_NAME = "/log.txt";
    private static final String OLD_LOG_FILE_NAME = "/log_old_";

    /*DATE FORMAT*/
    public static final String DATE_FORMAT = "yyyy-MM-dd_HH-mm-ss";

    /*FILE STREAM FOR FILE*/
    private FileOutputStream fos = null;


    /**
     * name() is what travels in the intent's "type" extra and is turned back into the constant by
     * valueOf. getValue() is the lowercase word written into each file line.
     */
    public enum LogTypes {
        TYPE_DEBUG("debug"),
        TYPE_ERROR("error"),
        TYPE_RAW("raw"),
        TYPE_WARNING("warning");


        private final String typeName;

        LogTypes(String typeName) {
            this.typeName = typeName;
        }

        public String getValue() {
            return typeName;
        }
    }

    /*Use FLAGS  OR DEBUGGING build types TO DISABLE CERTAIN TYPE LOG MESSAGES*/
    private static boolean isLogEnabled(LogTypes logType) {
        switch (logType) {

        }

        // The switch lists no cases, so every log type is enabled.
        return true;
    }

    /*Log methods*/
    public static synchronized void debug(Context context, String tag, String msg) {
        writeLog(context, tag, msg, LogTypes.TYPE_DEBUG);
    }

    public static void warning(Context context, String tag, String msg) {
        writeLog(context, tag, msg, LogTypes.TYPE_WARNING);
    }

    public static void error(Context context, String tag, String msg) {
        writeLog(context, tag, msg, LogTypes.TYPE_ERROR);
    }

    public static synchronized void error(Context context, String tag, String msg, Throwable err) {
        writeLog(context, tag, msg, err, LogTypes.TYPE_ERROR);
    }

    public static void raw_date(Context context, String tag, String msg) {
        writeLog(context, tag, msg, LogTypes.TYPE_RAW);
    }

    public static void raw_date(Context context, String tag, String msg, Throwable err) {
        writeLog(context, tag, msg, err, LogTypes.TYPE_RAW);
    }

    /*Run log service*/
    private static void writeLog(Context context, String tag, String msg, LogTypes logType) {
        // The application context addresses the service. The extra keys "type", "tag", "msg" and
        // "err" must match the ones onHandleIntent reads.
        Intent loggerIntent = new Intent(context.getApplicationContext(), Logger.class);
        loggerIntent.setAction(ACTION_WRITE_LOG);
        loggerIntent.putExtra("type", logType.name());
        loggerIntent.putExtra("tag", tag);
        loggerIntent.putExtra("msg", msg);

        context.startService(loggerIntent);
    }

    private static void writeLog(Context context, String tag, String msg, Throwable err, LogTypes logType) {
        Intent loggerIntent = new Intent(context.getApplicationContext(), Logger.class);
        loggerIntent.setAction(ACTION_WRITE_LOG);
        loggerIntent.putExtra("type", logType.name());
        loggerIntent.putExtra("tag", tag);
        loggerIntent.putExtra("msg", msg);
        // The Throwable is stored as a Serializable extra, so it reaches the service as a copy
        // rather than the same object.
        loggerIntent.putExtra("err", err);

        context.startService(loggerIntent);
    }

    public static String getFormattedDate() {
        // A new formatter is built on each call, using the default locale and time zone. The
        // output has no colons or spaces, which lets it be used inside file names.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        Timestamp stamp = new Timestamp(Calendar.getInstance().getTime().getTime());
        return sdf.format(stamp);
    }

    public static String getFormattedDate(Date stamp) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        return sdf.format(stamp);
    }


    public static List<Uri> getAll(Context context) throws IOException {
        List<Uri> listUri = new ArrayList<Uri>();

        List<String> list = new ArrayList<String>();
        // Each entry of the dev folder becomes a full path, the folder path plus "/" plus the
        // name. This covers the current log.txt and every rotated log_old_ file.
        for (String str : Logger.getFolderFile(context, Logger.LogTypes.TYPE_DEBUG).list()) {
            list.add(Logger.getFolderFile(context, Logger.LogTypes.TYPE_DEBUG) + "/" + str);
        }

        for (String str : Logger.getFolderFile(context, Logger.LogTypes.TYPE_RAW).list()) {
            list.add(Logger.getFolderFile(context, Logger.LogTypes.TYPE_RAW) + "/" + str);
        }

        String logZipName = "log-";

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Brand and model come from the default shared preferences and are each left out when
        // missing. For example, brand "A" and model "B" give log-A-B-<date>.zip, and no brand or
        // model gives log-<date>.zip.
        logZipName += (sp.getString("brand", null)==null?"":sp.getString("brand", null)+"-")
            +((sp.getString("model", null)==null?"":sp.getString("model", null)+"-"))+Logger.getFormattedDate()+".zip";

        // The archive is written into the log root next to the dev and raw folders. The returned
        // list holds only this one zip Uri.
        Compress.zip(Logger.getDirFullName(context)+ "/log/" +logZipName, list);
        listUri.add(Uri.fromFile(new File(Logger.getDirFullName(context)+ "/log/" +logZipName)));

        return listUri;
    }


    public static Uri getLogUri(File logFile) {
        return Uri.fromFile(logFile);
    }

    public static File getLogFile(Context context, LogTypes logType) throws IOException {
        final String LOG_DIR = "/log/";
        // The type's folder is created first, so the returned file can be opened for appending.
        // The file itself is not created here.
        File logFileDir = getDrotrLocalLogDirectory(context, logType);
        if (!logFileDir.exists()) {
            logFileDir.mkdirs();
        }

        switch (logType) {
            case TYPE_RAW:
                // This gives <external>/Android/data/<package>/log/raw/log.txt. Every type other
                // than TYPE_RAW shares log/dev/log.txt.
                return new File(getDirFullName(context) + LOG_DIR + "raw" + LOG_FILE_NAME);

            default:
                return new File(getDirFullName(context) + LOG_DIR + "dev" + LOG_FILE_NAME);
        }
    }

    public static File getFolderFile(Context context, LogTypes logType) throws IOException {
        final String LOG_DIR = "/log";
        final String DEV_LOG_DIR = "/dev";
        final String RAW_LOG_DIR = "/raw";
        // The folder is created if needed. The path it returns matches the one
        // getDrotrLocalLogDirectory gives, with debug, error and warning all mapping to dev.
        File logFileDir = getDrotrLocalLogDirectory(context, logType);
        if (!logFileDir.exists()) {
            logFileDir.mkdirs();
        }

        switch (logType) {
            case TYPE_RAW:
                return new File(getDirFullName(context) + LOG_DIR + RAW_LOG_DIR);

            default:
                return new File(getDirFullName(context) + LOG_DIR + DEV_LOG_DIR);
        }
    }

    public Logger() {
        // IntentService runs onHandleIntent for each queued intent, one at a time, on a worker
        // thread named by this tag.
        super(LOG_TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent, or one without a type, is dropped before valueOf could fail on it.
        if ((intent == null) || (intent.getStringExtra("type") == null)) {
            return;
        }

        LogTypes logType = LogTypes.valueOf(intent.getStringExtra("type"));

        if (intent.getAction().equals(ACTION_WRITE_LOG)) {
            // The presence of the "err" key chooses the branch. With it, the printed stack trace
            // is appended to the message after a "\n\r" separator.
            if (!intent.getExtras().containsKey("err")) {
                if (isLogEnabled(logType)) {
                    Log.d(LOG_TAG, intent.getStringExtra("tag") + ">> " + intent.getStringExtra("msg"));
                    /*Write to file*/
                    writeLog(intent.getStringExtra("tag"), intent.getStringExtra("msg"), logType);
                }
            } else {
                if (isLogEnabled(logType)) {
                    Log.d(LOG_TAG, intent.getStringExtra("tag") + ">> " + intent.getStringExtra("msg"), (Throwable) intent.getExtras().get("err"));
                    /*Write to file*/
                    writeLog(intent.getStringExtra("tag"), intent.getStringExtra("msg") + "\n\r" + getStackTrace((Throwable) intent.getExtras().get("err")), logType);
                }
            }
        }
        return;
    }

    private void openLog(LogTypes logType) {
        try {
            // true opens in append mode, so earlier entries are kept.
            fos = new FileOutputStream(getLogFile(this, logType), true);
        } catch (Exception e) {
            fos = null;
            Log.e(LOG_TAG, "FAILED TO OPEN LOG", e);
        }
    }

    /**
     * Flushing also closes the stream and clears fos. The next write therefore reopens the file.
     */
    private synchronized void flushLog() {
        try {
            if (fos != null) {
                fos.flush();
                fos.close();
                fos = null;
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "FAILED TO FLUSH LOG", e);
        }
    }

    private synchronized void writeLog(String tag, String msg, LogTypes logType) {
        try {
            File f = getLogFile(getApplicationContext(), logType);

            // Integer division means rotation starts at 501 KB. A file of 512000 bytes gives 500
            // and is kept, while 513024 bytes gives 501 and is rotated.
            if ((f.length() / 1024) > 500) {
                flushLog();
                // The stream is closed before the rename. The next openLog then creates a fresh
                // log.txt at the original path.
                boolean result = f.renameTo(new File(getFolderFile(this, logType) + OLD_LOG_FILE_NAME + System.currentTimeMillis() + ".txt"));
                Log.d(LOG_TAG, tag + ">> RENAME FILE : " + result);

                // Pruning runs only after a rotation, so the folder never holds many more than ten
                // old files plus the live one.
                deleteAllLogFilesExceptLastN(logType, 10);

                openLog(logType);
            } else {
                if ((f.length() < 30) && (fos == null)) {
                    openLog(logType);
                }
            }

            // Whatever branch ran above, fos is open at this point unless openLog failed.
            if (fos == null) {
                openLog(logType);
            }

            // Each entry is one line, for example "[<date>]error: <Tag>: text\n\r".
            fos.write(("[" + getFormattedDate() + "]" + logType.getValue() + ": <" + tag + ">: " + msg + "\n\r").getBytes());
            // The file is closed after each entry, so no handle is held open between intents.
            flushLog();
        } catch (Exception e) {
            Log.e(LOG_TAG, tag + ">> FAILED TO WRITE MSG:\n" + msg, e);
        }
    }

    private void deleteAllLogFilesExceptLastN(LogTypes logType, int nLastFiles) {
        try {
            List<MyLogFile> files = new ArrayList<MyLogFile>();
            File logFolder = getFolderFile(this, logType);


            // Each file is wrapped in MyLogFile so that sorting uses its lastModified-based
            // compareTo.
            for (File f : logFolder.listFiles()) {
                files.add(new MyLogFile(f.getPath()));
            }

            // Newest files first
            Collections.sort(files, Collections.reverseOrder());

            int currentFile = 0;
            for (MyLogFile f : files) {
                Log.e("Logger","File deleted"+f.getAbsolutePath());
                // With nLastFiles = 10, positions 0 to 9 (the ten newest) survive, and the
                // eleventh file onward is deleted.
                if (currentFile++ > nLastFiles - 1) {

                    Log.e("Logger","File deleted ");
                    f.delete();
                }
            }
        }catch (Exception e){
            Log.e("Cant delete file","Cant delete file"+e.getMessage());
        }
    }

    /**
     * The stack trace is printed into an in-memory stream that appends each byte as a char, and
     * the collected text is returned. An exception along the way gives an empty string.
     */
    private String getStackTrace(final Throwable e) {
        String result = "";
        try {
            final OutputStream out = new OutputStream() {
                private StringBuffer msg = new StringBuffer();

                @Override
                public void write(int oneByte) throws IOException {
                    msg.append((char) oneByte);
                }

                @Override
                public String toString() {
                    return msg.toString();
                }
            };
            final PrintStream err = new PrintStream(out);

            e.printStackTrace(err);
            result = out.toString();

            err.close();
            out.flush();
            out.close();
        } catch (Exception ee) {
        }

        return result;
    }

    public static final String LOG_DIR_NAME = "log_dir";
    private static final String DEV_LOG_DIR = "/log/dev";
    private static final String RAW_LOG_DIR = "/log/raw";


    /**
     * Returns <external storage>/Android/data/<package> only while the storage state is
     * MEDIA_MOUNTED, and throws otherwise. Every path helper here, and so every write, depends on
     * this.
     */
    public static String getDirFullName(Context context) throws IOException {

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName();
        } else {
            throw new IOException("SD-card is not in read/write state or not mounted!");
        }
    }

    public static File getDrotrLocalLogDirectory(Context context, LogTypes logType) throws IOException {
        return new File(getDrotrLocalLogDirectoryPath(context, logType));
    }

    public static String getDrotrLocalLogDirectoryPath(Context context, LogTypes logType) throws IOException {

        // A null type maps to <root>/log/log_dir, which no write path uses.
        if (logType == null) {
            return getLogRootDirFullName(context) + "/" + LOG_DIR_NAME;
        } else {
            switch (logType) {
                case TYPE_RAW:
                    return getLogRootDirFullName(context) + "/raw";

                default:
                    return getLogRootDirFullName(context) + "/dev";
            }
        }
    }

    public static String getLogRootDirFullName(Context context) throws IOException {
        return getDirFullName(context) + "/log";
    }

    private class MyLogFile extends File {

        public MyLogFile(File dir, String name) {
            super(dir, name);
        }

        public MyLogFile(String path) {
            super(path);
        }

        public MyLogFile(String dirPath, String name) {
            super(dirPath, name);
        }

        public MyLogFile(URI uri) {
            super(uri);
        }

        @Override
        public int compareTo(File another) {
            // The comparison uses modification time only, so reverseOrder puts the most recently
            // modified files first.
            return this.lastModified() == another.lastModified() ? 0 : this.lastModified() > another.lastModified() ? 1 : -1;
        }
    }
}
