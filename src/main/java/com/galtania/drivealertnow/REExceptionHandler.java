package com.galtania.drivealertnow;

import android.content.Context;

import com.galtania.drivealertnow.utils.Logger;

/**
 * Builds a plain-text report of the exception, thread, stack trace and direct cause, hands it
 * to Logger.debug, then passes the exception on to the handler installed before this one.
 */
class REExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final String TAG= "Uncaught exception";
    private final Context context;
    private final Thread.UncaughtExceptionHandler defaultHandler =
            Thread.getDefaultUncaughtExceptionHandler();
    /**
     * Goes in front of every report. Nothing in this class assigns it after initialisation.
     */
    private static String addString = "";

    REExceptionHandler(Context context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        try {
            e.printStackTrace();

            StackTraceElement[] arr = e.getStackTrace();
            String report = addString;
            final String CR = "\n";
            report += e.toString() + CR + CR;
            report += "--------- Stack trace ---------" + CR + CR;

            String myThread = thread.toString();
            report += myThread;

            for (StackTraceElement anArr : arr) {
                report += "\t" + anArr.toString() + CR;
            }
            report += "-------------------------------" + CR + CR;

            report += "--------- Cause ---------" + CR + CR;
            // Only the first-level cause is reported; deeper causes in the chain are not walked.
            Throwable cause = e.getCause();
            if (cause != null) {
                report += cause.toString() + CR + CR;
                arr = cause.getStackTrace();
                for (StackTraceElement anArr : arr) {
                    report += "\t" + anArr.toString() + CR;
                }
            }
            report += "-------------------------------" + CR + CR;

            Logger.debug(context, TAG, report);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        // The platform's handler ends the crashed process.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, e);
        }
    }
}
