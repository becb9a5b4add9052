/*
 * Checks the deprecated refresh in OfflineHelper and the per-table helpers it fills: after the
 * refresh the plugin's item, discount and item-group queries read those tables, rows added through
 * the helpers show up in later reads, and a pull without network keeps the earlier prices. A
 * second test makes the server answer the item-group request with broken JSON and expects that
 * group pull to report failure.
 */
package hu.dalteno.eggproject.tablet.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;

import hu.dalteno.eggproject.tablet.AppTestSupport;
import hu.dalteno.eggproject.tablet.db.CCSTableDatabaseHelper;
import hu.dalteno.eggproject.tablet.db.CikktorzsArDatabaseHelper;
import hu.dalteno.eggproject.tablet.db.CikktorzsDatabaseHelper;
import hu.dalteno.eggproject.tablet.db.PartnertorzsDatabaseHelper;
import hu.dalteno.eggproject.tablet.db.SzakraktarDatabaseHelper;
import hu.dalteno.eggproject.tablet.vevoi.VevoiTablet;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.MobileCoreServer;

@RunWith(RobolectricTestRunner.class)
public class OfflineHelperTest extends AppTestSupport {

	/**
	 * Searches items by name for one price type and returns the aaData rows.
	 */
	private JSONArray items(String name, String priceType) throws Exception {
		return exec(OfflineCordovaPluginTest.PLUGIN, "getCikktorzsByTermekNev", name, priceType).json().getJSONArray("aaData");
	}

	/**
	 * Builds a row from alternating keys and values; an odd number of arguments throws
	 * ArrayIndexOutOfBoundsException on the missing last value.
	 */
	private static Map<String, Object> row(String... keysAndValues) {
		Map<String, Object> row = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			row.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return row;
	}

	@Test
	public void deprecatedRefreshFillsTheHelperDatabasesThatTheQueriesRead() throws Exception {
		startSignedIn();

		// The refresh runs in the background; a stored database date marks its end.
		OfflineHelper.checkOfflineDatabaseRefresh(activity, "3");

		waitUntil(() -> !getPreference(OfflineUserHelper.SHAREDPREFERENC_OFFLINE_USER_DB_DATE).isEmpty());
		assertEquals("3", getPreference(OfflineUserHelper.SHAREDPREFERENC_OFFLINE_USER_SEK_ID));
		assertEquals(2, DatabaseUtils.queryNumEntries(VevoiTablet.offlineSqlite3DB.getReadableDatabase(), "FM"));
		JSONObject item = items("asvany", "2").getJSONObject(0);
		// The search finds "Ásványvíz 1,5l" from "asvany", so accents do not block a match.
		assertEquals("Ásványvíz 1,5l", item.getString("termekNev"));
		assertEquals("200", item.getString("nettoEgysegar"));
		// The price depends on the price type passed: this item is searched with type 1, the other
		// with type 2.
		assertEquals("400", items("rekesz", "1").getJSONObject(0).getString("nettoEgysegar"));
		assertEquals("100", exec(OfflineCordovaPluginTest.PLUGIN, "getSAVByKedvId", "900", "1").json().getString("SAV_v"));
		// The downloaded data links no tapado items, so this list is empty.
		assertEquals(0, exec(OfflineCordovaPluginTest.PLUGIN, "getCikktorzsTapado").array().length());
		assertTrue(new CCSTableDatabaseHelper(activity).searchByCikkCsoportNev("1002", "uditok"));

		new CikktorzsDatabaseHelper(activity).addRow(row("cikkszam", "1002", "termekNev", "Szörp 1l"));
		// An item added without a tapado link reads back with a JSON null tapadoNev rather than a
		// missing key.
		assertEquals(JSONObject.NULL, items("szorp", "2").getJSONObject(0).get("tapadoNev"));
		SzakraktarDatabaseHelper storages = new SzakraktarDatabaseHelper(activity);
		storages.addRow(row("wt", "3", "nev", "Új raktár"));
		// The refresh stored two storages, so one added row makes three.
		assertEquals(3, storages.getAllRow().length());
		PartnertorzsDatabaseHelper partners = new PartnertorzsDatabaseHelper(activity);
		int partnerCount = partners.getAllRow().length();
		// Partners can also be added through a caller-supplied InsertHelper on the PARTNERTORZS
		// table.
		partners.addRow(row("azonosito", "504", "partnerRovidNev", "Új Bolt"), new DatabaseUtils.InsertHelper(partners.getWritableDatabase(), "PARTNERTORZS"));
		assertEquals(partnerCount + 1, partners.getAllRow().length());

		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// With no network the price pull reports false and the prices from the earlier refresh
		// stay in place.
		assertFalse(new CikktorzsArDatabaseHelper(activity).remotePullData("11", "1", activity));
		assertEquals("200", items("asvany", "2").getJSONObject(0).getString("nettoEgysegar"));
	}

	@Test
	public void itemGroupPullFailsWhenItsFirstTableFails() throws Exception {
		startServer(new MobileCoreServer(0, DATA) {
			@Override
			protected String answer(String requestType, Map<String, String> params) throws IOException {
				// Only the item-group request gets a truncated JSON body; every other request is
				// answered normally.
				return "OFFLINE_GETCCS_REQUEST".equals(requestType) ? "{" : super.answer(requestType, params);
			}
		});
		startApp();
		exec("GPSBackgroundServiceCordovaPlugin", "setCurrentUser", "11", "1");

		// The item-group pull reports false when the CCS answer cannot be parsed.
		assertFalse(new CCSTableDatabaseHelper(activity).remotePullData("11", "1", activity));
	}
}
