/*
 * Background service that only logs its lifecycle. It mirrors whether it is alive into
 * App.ServiceRunning and into its static instance, which App.StopService checks.
 */
package gr.belvitor.sns;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import lib.utils.FileUtils;

public class ServiceExit extends Service
{

    public static ServiceExit instance = null;

    public ServiceExit() {
        instance = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is used only through start and
        // stop.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FileUtils.AddToLog("ServiceExit onStartCommand");
        // Sticky, so the system may recreate the service after killing it.
        return START_STICKY;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        FileUtils.AddToLog("ServiceExit onCreate");
        App.ServiceRunning = true;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        FileUtils.AddToLog("Service Destroyed");
        App.ServiceRunning = false;
        instance = null;
    }

    @Override
    public void onTaskRemoved(final Intent rootIntent)
    {
        FileUtils.AddToLog("onTaskRemoved");
    }
}
