/*
 * Installs a process-wide uncaught exception handler. The handler saves a crash report, then
 * passes the exception on to whichever handler was installed before it. getInstance gives one
 * shared instance. init must run before any crash can be logged, because saveCrashLog reads the
 * context that init stores. Each report holds the time, app version, device, thread name and stack
 * trace.
 */
package com.elrotro.appstore.pb.util;

import android.content.Context;
import android.os.Build;

import com.elrotro.appstore.pb.BuildConfig;
import com.google.common.io.Files;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Start-up setup for the main process. It installs the crash handler that writes every uncaught
 * exception to a "crash-*.log" file in the external "Crash" directory, from where MBKApplication
 * queues the logs for upload on the next start.
 */
public class AppInitializer implements Thread.UncaughtExceptionHandler {

    /**
     * Created lazily under the class lock and kept for the life of the process.
     */
    private static AppInitializer instance;

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static AppInitializer getInstance() {
        synchronized (AppInitializer.class) {
            if (instance == null) {
                instance = new AppInitializer();
            }
        }
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context rather than the caller's, so this static singleton never
        // holds an Activity.
        this.context = context.getApplicationContext();
        // The previous handler still runs after the log is written, so the process ends as before.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            // The check above stops a second init from saving this object as its own previous
            // handler, which would make every crash call back into itself.
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // The log is written first, because the previous handler may end the process and never
        // return.
        saveCrashLog(thread, throwable);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }

    void saveCrashLog(Thread thread, Throwable throwable) {
        try {
            // Null when external storage is unavailable. The crash then goes unlogged, but the
            // previous handler still runs.
            File dir = context.getExternalFilesDir("Crash");
            if (dir == null) {
                return;
            }
            dir.mkdirs();
            StringWriter text = new StringWriter();
            PrintWriter writer = new PrintWriter(text);
            // Locale.US keeps the digits and layout the same whatever the device language.
            writer.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            writer.println("version: " + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")");
            writer.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")");
            writer.println("thread: " + thread.getName());
            throwable.printStackTrace(writer);
            writer.flush();
            // The name comes from the current clock in milliseconds: a value of 12345 gives
            // crash-12345.log. Two crashes in the same millisecond would share a file name.
            Files.write(text.toString().getBytes(Charset.forName("utf-8")), new File(dir, "crash-" + System.currentTimeMillis() + ".log"));
        } catch (Exception e) {
            // Any failure while logging is swallowed, so the original crash still reaches the
            // previous handler.
            e.printStackTrace();
        }
    }
}
