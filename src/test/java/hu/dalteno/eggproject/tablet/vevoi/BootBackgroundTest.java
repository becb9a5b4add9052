package hu.dalteno.eggproject.tablet.vevoi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import hu.dalteno.eggproject.tablet.AppTestSupport;
import hu.dalteno.eggproject.tablet.db.GPSDatabaseAutoSaveToServer;
import hu.dalteno.eggproject.tablet.db.RendelesDatabaseHelper;
import hu.dalteno.eggproject.tablet.gps.GPSBackgroundService;
import hu.dalteno.eggproject.tablet.gps.GPSBackgroundServiceCordovaPlugin;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootBackgroundTest extends AppTestSupport {

	private Application app;
	private RendelesDatabaseHelper queue;

	@Before
	public void signedInUserWithAQueuedOrder() throws Exception {
		startServer();
		app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(GPSBackgroundServiceCordovaPlugin.SHAREDPREFERENC_CURRENT_USER_ID_KEY, "11")
				.putString(GPSBackgroundServiceCordovaPlugin.SHAREDPREFERENC_CURRENT_CEGID_KEY, "1").commit();
		queue = new RendelesDatabaseHelper(app);
		Map<String, Object> order = new HashMap<String, Object>();
		order.put("url", VevoiTablet.APP_URL + "MobileCore.php");
		order.put("json", "{\"PA_id\":\"501\"}");
		order.put("sekid", "3");
		queue.addRow(order);
	}

	private void locate(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	@Test
	public void bootStartsPositionTrackingAndTheSilentOrderSending() throws Exception {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();

		locate(47.4979, 19.0402);
		waitUntil(() -> server.getPositions().size() == 1);
		assertEquals("11", server.getPositions().get(0).get("user_id"));
		assertEquals("47.4979", server.getPositions().get(0).get("lat"));
		assertEquals(0, server.getOrders().size());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GPSDatabaseAutoSaveToServer.PERIOD_MS));
		waitUntil(() -> server.getOrders().size() == 1 && queue.getAllRow().length() == 0);
	}

	@Test
	public void theAppStartsTheSilentSendingAndDisabledGpsSendsNoPosition() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(GPSBackgroundService.SHAREDPREFERENC_GPS_DISABLE_GPS, true).commit();
		startApp();

		locate(46.253, 20.1414);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GPSDatabaseAutoSaveToServer.PERIOD_MS));
		waitUntil(() -> server.getOrders().size() == 1);
		assertTrue(server.getPositions().isEmpty());
	}
}
