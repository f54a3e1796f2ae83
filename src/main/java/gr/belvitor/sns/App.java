/*
 * Application object that loads the native libraries once, builds the shared storage paths and
 * date format in onCreate, and installs a global crash logger. Static fields hold the single
 * instance and the paths for the rest of the app to read. ServiceExit flips ServiceRunning, and
 * OnCheckRunService reports it.
 */
package gr.belvitor.sns;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import gr.belvitor.sns.eos.CEOSApp;
import gr.belvitor.sns.eos.DialogBarEmbParam.grid.PropertyCell;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;

import lib.utils.AGlobals;
import lib.utils.CDateTime;
import lib.utils.FileUtils;

public class App extends Application {



    public static App instance;

    public static App GetInstance() {
        return instance;
    }

    public static boolean ServiceRunning = false;

    public static String sewDir = "/Belvitor Spark";
    public static String defaultPath;
    public static String fileNew;
    public static int[] timeAutosave = {0, 2, 5, 10, 15};
    public static SimpleDateFormat formatDate;
    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {

        // Captured when App is constructed, before onCreate installs the new handler, so it holds
        // the handler that was default beforehand.
        private Thread.UncaughtExceptionHandler originalUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

        /*
         * Writes the stack trace of any uncaught exception to the log,
         * then hands it on to the previous default handler.
         */
        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            // The trace is rendered into a string for the log file and is also printed to standard
            // error.
            e.printStackTrace(pw);
            String stackTrace = sw.toString();
            e.printStackTrace();
            FileUtils.AddToLog("<---------Global Exception HANDLER------------------>");
            FileUtils.AddToLog(stackTrace);
            // Passing the exception on keeps the platform's normal crash behaviour after logging.
            originalUncaughtExceptionHandler.uncaughtException(thread, e);
        }
    };

    public App() {
        // CMD_DAY is set on every construction, but the libraries load only while instance is
        // still null, so a second construction does not reload them.
        CEOSApp.CMD_DAY = 30;
        if (instance == null) {
            instance = this;
            System.loadLibrary("maindll");
            System.loadLibrary("cdesdata");
            System.loadLibrary("cexedes");
            System.loadLibrary("cformats");
            System.loadLibrary("cstproc");
            System.loadLibrary("iprodll");
            System.loadLibrary("st2bl");
            System.loadLibrary("ViewDoc");
        }
    }

    @Override protected void attachBaseContext(Context base) {

        super.attachBaseContext(base);
    }

    @Override
    public final void onCreate() {
        // defaultPath ends up as the public DCIM directory plus sewDir, e.g. ".../DCIM/Belvitor
        // Spark". This must happen before fileNew is built from it.
        defaultPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsoluteFile().getAbsolutePath();

        new AGlobals(this);
        formatDate = CDateTime.formatDate;

        defaultPath += sewDir;

        fileNew = defaultPath + "/new.lst";

        super.onCreate();
        new PropertyCell();
        registerActivityLifecycleCallbacks(new AGlobals.CActivityCallback());

        // Installed last, so exceptions thrown earlier in onCreate go straight to the previous
        // handler.
        Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
    }

    /**
     * Does nothing unless a ServiceExit has been constructed and not yet destroyed, since only
     * then is instance non-null.
     */
    public void StopService() {
        if (ServiceExit.instance != null)
            stopService(new Intent(getBaseContext(),ServiceExit.class));
    }

    /**
     * Returns the flag that ServiceExit keeps; only the not-running case is logged.
     */
    public static boolean OnCheckRunService() {

        if (ServiceRunning)
            return true;
        FileUtils.AddToLog("OnCheckRunService");
        return false;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Returns the same field as GetInstance.
     */
    public static App getInstance() {
        return instance;
    }
}
