/*
 * On every broadcast it is registered for, this receiver logs and then constructs the GPS
 * background service and the GPS database auto-save helper with the receiving context.
 */
package hu.dalteno.eggproject.tablet.vevoi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import hu.dalteno.eggproject.tablet.db.GPSDatabaseAutoSaveToServer;
import hu.dalteno.eggproject.tablet.gps.GPSBackgroundService;

public class BootBackground extends BroadcastReceiver
{
	@Override
    public void onReceive(Context context, Intent intent)
    {
		Log.d("GPSService","Start boot receiver");
		new GPSBackgroundService(context);
    	new GPSDatabaseAutoSaveToServer(context);
    }
}
