package hu.dalteno.eggproject.tablet.vevoi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Environment;
import android.preference.PreferenceManager;

import hu.dalteno.eggproject.tablet.AppTestSupport;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VevoiTabletTest extends AppTestSupport {

	@Test
	public void startOpensOfflineDatabaseLoadsLaunchUrlAndRegistersPlugins() {
		startApp();

		Cursor tables = VevoiTablet.offlineSqlite3DB.getReadableDatabase().rawQuery(
				"select name from sqlite_master where type = 'table' and name not in ('android_metadata', 'sqlite_sequence')", null);
		assertEquals(20, tables.getCount());
		tables.close();
		assertEquals("https://app3.vendor.example/tablet/", webView.getUrl());
		for (String plugin : new String[] { "VevoiTabletCordovaPlugin", "OfflineCordovaPlugin", "EggSoftKeyBoard", "GPSBackgroundServiceCordovaPlugin" }) {
			assertNotNull(plugin, webView.getPluginManager().getPlugin(plugin));
		}
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
	}

	@Test
	public void nextStartBacksUpTheDatabaseAndKeepsRotationWhenEnabled() {
		startApp();
		VevoiTablet.offlineSqlite3DB.getWritableDatabase().close();
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("DEVICE_SETTINGS_ORIENTATION", true).commit();

		startApp();

		File backup = new File(Environment.getExternalStorageDirectory(), "backup/LBVevoiTabletOfflineDB");
		assertEquals(activity.getDatabasePath("LBVevoiTabletOfflineDB").length(), backup.length());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
	}
}
