package hu.dalteno.eggproject.tablet.vevoi;

import android.database.Cursor;

import hu.dalteno.eggproject.tablet.AppTestSupport;

import java.io.IOException;

import org.apache.cordova.PluginEntry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric the way Android starts it, pointed at the server stand-in, and
 * prints what it did. Not part of the test run: mvn -q test -Dtest=VevoiTabletLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class VevoiTabletLauncher extends AppTestSupport {

	@Test
	public void start() throws IOException {
		startServer();
		startApp();
		System.out.println("Server stand-in: " + VevoiTablet.APP_URL);
		System.out.println("Cordova loaded: " + webView.getUrl());
		for (PluginEntry entry : webView.getPluginManager().getPluginEntries()) {
			System.out.println("Plugin registered: " + entry.service + " (" + entry.pluginClass + ")");
		}
		Cursor tables = VevoiTablet.offlineSqlite3DB.getReadableDatabase().rawQuery(
				"select name from sqlite_master where type = 'table' and name not in ('android_metadata', 'sqlite_sequence')", null);
		while (tables.moveToNext()) {
			System.out.println("Offline table created: " + tables.getString(0));
		}
		tables.close();
	}
}
