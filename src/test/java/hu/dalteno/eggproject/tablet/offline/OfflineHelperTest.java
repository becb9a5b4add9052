package hu.dalteno.eggproject.tablet.offline;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;

import hu.dalteno.eggproject.tablet.AppTestSupport;
import hu.dalteno.eggproject.tablet.vevoi.VevoiTablet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfflineHelperTest extends AppTestSupport {

	@Test
	public void deprecatedRefreshFillsTheHelperDatabasesThatTheQueriesRead() throws Exception {
		startSignedIn();

		OfflineHelper.checkOfflineDatabaseRefresh(activity, "3");

		waitUntil(() -> !getPreference(OfflineUserHelper.SHAREDPREFERENC_OFFLINE_USER_DB_DATE).isEmpty());
		assertEquals("3", getPreference(OfflineUserHelper.SHAREDPREFERENC_OFFLINE_USER_SEK_ID));
		assertEquals(2, DatabaseUtils.queryNumEntries(VevoiTablet.offlineSqlite3DB.getReadableDatabase(), "FM"));
		JSONObject item = exec(OfflineCordovaPluginTest.PLUGIN, "getCikktorzsByTermekNev", "asvany", "2").json().getJSONArray("aaData").getJSONObject(0);
		assertEquals("Ásványvíz 1,5l", item.getString("termekNev"));
		assertEquals("200", item.getString("nettoEgysegar"));
		assertEquals("100", exec(OfflineCordovaPluginTest.PLUGIN, "getSAVByKedvId", "900", "1").json().getString("SAV_v"));
		assertEquals(0, exec(OfflineCordovaPluginTest.PLUGIN, "getCikktorzsTapado").array().length());
	}
}
