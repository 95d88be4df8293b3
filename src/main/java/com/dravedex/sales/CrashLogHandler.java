/*
 * Catches uncaught exceptions and appends each stack trace to a per-session log file on external
 * storage. It also writes the trace to logcat, then hands the exception to the handler that was
 * the default when this object was built.
 */
package com.dravedex.sales;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashLogHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler;

    public CrashLogHandler() {
        // This is captured at construction. Building the object before it is installed keeps the
        // earlier handler here, so the final call reaches that handler and not this one.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override

    public void uncaughtException(Thread thread, Throwable throwable) {

        String logString;

        StringWriter writer = new StringWriter();

        PrintWriter printWriter = new PrintWriter(writer);

        throwable.printStackTrace(printWriter);

        logString = writer.toString();

        printWriter.close();

        int id = UserSession.getInstance().getId();
        String code = UserSession.getInstance().getCode();
        String date = UserSession.getInstance().getDate();
        // The name joins the session date, id and code: date "D", id 7 and code "AB" give
        // "D_7_AB.log". Crashes within the same session therefore share one file.
        String filename = date + "_" + id + "_" + code + ".log";

        File sdCard = Environment.getExternalStorageDirectory();

        File dir = new File (sdCard.getAbsolutePath() + "/SmartMS");

        if(!dir.exists()) {
            dir.mkdirs();
        }

        File file = new File(dir, filename);

        try {

            // FileWriter opens in append mode, so each crash is added to the end of the file
            // instead of replacing it.
            BufferedWriter writerB = new BufferedWriter(new FileWriter(file, true));

            writerB.append(logString);

            writerB.newLine();

            writerB.close();

        } catch (Exception ex) {

            // A failed write is only logged, so the trace still reaches logcat and the default
            // handler below.
            Log.e("Exception Handler", String.valueOf(ex.getMessage()));

        }

        Log.e("Exception", logString);

        // Passing the exception on last lets the platform's usual crash handling run after the
        // file is written.
        defaultHandler.uncaughtException(thread, throwable);

    }

}
