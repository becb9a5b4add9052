/*
 * Listens for GPS fixes and posts each one to the server's GPSSAVE_SAVE_REQUEST with the current
 * user id and company id. The constructor registers the listener on the main looper unless the
 * disable preference is true; in that case no fixes arrive at all. Each fix is sent on its own new
 * thread, so the blocking HTTP post never runs on the main looper that delivers the callbacks. A
 * failed post is logged and that position is dropped.
 */
package hu.dalteno.eggproject.tablet.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import hu.dalteno.eggproject.tablet.vevoi.VevoiTablet;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Tracks the tablet's position and posts each one with the current user and company to the
 * server, unless the GPS functions are disabled (setGPSFunctions).
 */
public class GPSBackgroundService implements LocationListener {

	public static String SHAREDPREFERENC_GPS_DISABLE_GPS = "SHAREDPREFERENC_GPS_DISABLE_GPS";
	private static final long MIN_TIME_MS = 60000;
	private static final float MIN_DISTANCE_M = 50;

	private final Context context;

	public GPSBackgroundService(Context context) {
		this.context = context;
		// The preference is read only here, at construction, so changing it later does not affect
		// an instance that is already listening.
		if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHAREDPREFERENC_GPS_DISABLE_GPS, false)) {
			Log.d("GPSService", "GPS disabled");
			return;
		}
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			// Asks for fixes no closer than 60000 ms and 50 m apart, delivered on the main looper
			// because the constructor may run on a thread without one.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
		} catch (SecurityException e) {
			// Without location permission nothing is registered, so this instance stays silent for
			// its whole life.
			Log.e("GPSService", "No location permission", e);
		}
	}

	@Override
	public void onLocationChanged(final Location location) {
		// The network call blocks, so it runs off the main looper that delivered this callback.
		new Thread() {
			public void run() {
				sendPosition(location);
			}
		}.start();
	}

	private void sendPosition(Location location) {
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(VevoiTablet.APP_URL + "MobileCore.php?requestType=GPSSAVE_SAVE_REQUEST");
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", VevoiTablet.getCurrentUserId(context)));
			// The company id is the one GPSBackgroundServiceCordovaPlugin stores at sign-in;
			// before any sign-in an empty string is sent.
			nameValuePairs.add(new BasicNameValuePair("cegid", PreferenceManager.getDefaultSharedPreferences(context).getString(GPSBackgroundServiceCordovaPlugin.SHAREDPREFERENC_CURRENT_CEGID_KEY, "")));
			nameValuePairs.add(new BasicNameValuePair("lat", String.valueOf(location.getLatitude())));
			nameValuePairs.add(new BasicNameValuePair("lng", String.valueOf(location.getLongitude())));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			// The body is discarded; BasicResponseHandler throws for a status of 300 or above,
			// which lands in the catch below, so that position is only logged.
			httpClient.execute(httpPost, new BasicResponseHandler());
		} catch (Exception e) {
			Log.e("GPSService", "Position not sent", e);
		}
	}

	/**
	 * These provider callbacks are required by LocationListener and do nothing here.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
