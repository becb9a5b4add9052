/*
 * Exercises the OfflineCordovaPlugin actions end to end against the MobileCoreServer: the offline
 * data refresh, the queries that read the downloaded tables, the offline order queue and its
 * sending, offline login, printer choice and printing, and device settings. Tests sign in through
 * GPSBackgroundServiceCordovaPlugin, start work through exec, then poll with waitUntil, which also
 * runs the main looper, until the expected state appears. Server requests held on a CountDownLatch
 * let two tests look at the plugin while a refresh or an order send is still in progress.
 */
package hu.dalteno.eggproject.tablet.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.webkit.WebView;

import com.bixolon.printer.BixolonPrinter;

import hu.dalteno.eggproject.tablet.AppTestSupport;
import hu.dalteno.eggproject.tablet.db.RendelesDatabaseHelper;
import hu.dalteno.eggproject.tablet.gps.GPSBackgroundService;
import hu.dalteno.eggproject.tablet.offline.db.OfflineSqlite3DB;
import hu.dalteno.eggproject.tablet.offline.db.tables.CCSTable;
import hu.dalteno.eggproject.tablet.vevoi.VevoiTablet;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class OfflineCordovaPluginTest extends AppTestSupport {

	static final String PLUGIN = "OfflineCordovaPlugin";

	/**
	 * The refresh answers ok at once and works in the background; a non-empty database date
	 * preference is taken as its end, and the idle then runs work it posted to the main looper.
	 */
	private void refresh() throws Exception {
		assertTrue(exec(PLUGIN, "offlineAdatokFrissitese", "3").ok());
		waitUntil(() -> !getPreference(OfflineUserHelper.SHAREDPREFERENC_OFFLINE_USER_DB_DATE).isEmpty());
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Counts the rows of one table in the shared offline database that the refresh fills.
	 */
	private long rows(String table) {
		return DatabaseUtils.queryNumEntries(VevoiTablet.offlineSqlite3DB.getReadableDatabase(), table);
	}

	@Test
	public void refreshDownloadsEveryTableAndTheUserAndFiresTheEndEvent() throws Exception {
		final CountDownLatch pulling = new CountDownLatch(1);
		final CountDownLatch release = new CountDownLatch(1);
		// The server signals pulling when the FM table request arrives and then holds it until
		// release opens, for at most 10 s, so the refresh stays in progress while it is inspected.
		startHeldApp("OFFLINE_GETFMTABLE_REQUEST", pulling, release);
		exec("GPSBackgroundServiceCordovaPlugin", "setCurrentUser", "11", "1");

		assertTrue(exec(PLUGIN, "offlineAdatokFrissitese", "3").ok());
		assertTrue(pulling.await(10, TimeUnit.SECONDS));
		// While the FM request is held, isRunRefresh answers ok and the FM table query answers
		// with an error.
		assertTrue(exec(PLUGIN, "isRunRefresh").ok());
		assertFalse(exec(PLUGIN, "getAllFMTableRow").ok());
		release.countDown();
		// Waits for both the pull flag to drop and the date to be stored, so the row counts below
		// see a finished refresh.
		waitUntil(() -> !OfflineSqlite3DB.isRemotePullRun() && !getPreference(OfflineUserHelper.SHAREDPREFERENC_OFFLINE_USER_DB_DATE).isEmpty());
		ShadowLooper.idleMainLooper();

		assertFalse(exec(PLUGIN, "isRunRefresh").ok());
		// The server data holds exactly three items; the other tables are only checked for being
		// non-empty, with the table name as the failure message.
		assertEquals(3, rows("CIK"));
		for (String table : new String[] { "CIK_AR", "CIK_RAKLAP_AR", "PA", "FM", "KEDV", "KEDVT", "KKC", "KKP", "KP", "SAV", "KMENY", "KFM",
				"SZAKRAKTAR", "CCS", "CCSOP", "PARTNER_KEDVEZMENY", "TKEDV", "TKEDVCIK" }) {
			assertTrue(table, rows(table) > 0);
		}
		assertEquals("KOVACSJ", getPreference(OfflineUserHelper.SHAREDPREFERENC_OFFLINE_USERNAME));
		// The database owner is the user signed in at refresh time, here user 11.
		assertEquals("11", getPreference("OFFLINE_DB_OWNER_ID"));
		assertEquals("3", getPreference(OfflineUserHelper.SHAREDPREFERENC_OFFLINE_USER_SEK_ID));
		// Discount filter entries are stored as id:name pairs joined by a vertical bar, here
		// discounts 900 and 901.
		assertEquals("900:Nyári akció|901:Raklap kedvezmény", getPreference("remotePullDataRendelesFelvetelCikkKeresoAkcioSzuro"));
		// The web page learns that the refresh ended from a URL load that names the
		// OfflineRefreshEnd event.
		assertTrue(shadowOf((WebView) webView.getView()).getLastLoadedUrl().contains("OfflineRefreshEnd"));
	}

	@Test
	public void offlineQueriesAnswerFromTheDownloadedData() throws Exception {
		startSignedIn();
		refresh();

		// The short-name search matches "kovacs" against "Kovács Kft.", so accents do not block a
		// match; the second variant answers from another thread and needs await.
		assertEquals("Kovács Kft.", exec(PLUGIN, "getPartnertorzsByPartnerRovidNev", "kovacs").json().getJSONArray("aaData").getJSONObject(0).getString("partnerRovidNev"));
		JSONArray buyers = exec(PLUGIN, "getPartnertorzsByPartnerRovidNev2", "lelmiszer").await().json().getJSONArray("aaData");
		assertEquals(1, buyers.length());
		assertEquals("Élelmiszer Bt.", buyers.getJSONObject(0).getString("partnerRovidNev"));
		assertEquals("502", exec(PLUGIN, "getPartnertorzsById", "502").json().getJSONArray("aaData").getJSONObject(0).getString("azonosito"));
		// The composite item search takes nine positional arguments; this call expects two matches
		// with Rekesz first.
		JSONArray inStock = exec(PLUGIN, "getOsszetettCikktorzsByTermekNev", "100", "2", "", "", false, "1", "", "", true).await().json().getJSONArray("aaData");
		assertEquals(2, inStock.length());
		assertEquals("Rekesz", inStock.getJSONObject(0).getString("termekNev"));
		// With no search text and "10" in the fourth place only item 1002 is expected, matching
		// group 10's members checked just below.
		JSONArray groupInStorage = exec(PLUGIN, "getOsszetettCikktorzsByTermekNev", "", "2", "", "10", false, "1", "", "2", false).await().json().getJSONArray("aaData");
		assertEquals(1, groupInStorage.length());
		assertEquals("1002", groupInStorage.getJSONObject(0).getString("cikkszam"));
		// Group 10 holds items 1001 and 1002; the ids come back single-quoted and comma-joined, as
		// for an SQL IN list.
		assertEquals("'1001','1002'", new CCSTable().getCikkIdsByCikkCsoportId(VevoiTablet.offlineSqlite3DB.getReadableDatabase(), "10"));
		assertEquals("900", exec(PLUGIN, "getPartnerKedvezmenyByPatnerTelephelyId", "501").array().getJSONObject(0).getString("KEDV_id"));
		// Item 1001 with price type 2 carries both its net unit price, 200, and its purchase
		// price, 150.
		JSONObject item = exec(PLUGIN, "getCikktorzsByCikkId", "1001", "2", false).await().json().getJSONArray("aaData").getJSONObject(0);
		assertEquals("200", item.getString("nettoEgysegar"));
		assertEquals("150", item.getString("BESZAR_AKTAR_n"));
		assertEquals(2, exec(PLUGIN, "getAllFMTableRow").array().length());
		// The discount and payment-method pair 900 and 1 resolves to the payment method's name.
		assertEquals("Készpénz", exec(PLUGIN, "getKFMByKedvIdAndFmId", "900", "1").json().getString("FM_nev"));
		assertEquals(2, exec(PLUGIN, "getAllKedvezmeny").json().getJSONArray("KDATA").length());
		assertEquals("Italcsomag", exec(PLUGIN, "getAllTKedvezmeny").json().getJSONArray("TKDATA").getJSONObject(0).getString("TKEDV_nev"));
		assertEquals("Kóla 0,5l", exec(PLUGIN, "getArticlesByPackage", "700").await().json().getJSONArray("aaData").getJSONObject(1).getString("megnevezes"));
		JSONObject others = exec(PLUGIN, "getKedvezmenyekEgyebTablak").json();
		// The three discount tables are checked only through this combination of their sizes,
		// which the server data makes equal to 2.
		assertEquals(2, others.getJSONArray("KP").length() + others.getJSONArray("KKP").length() - others.getJSONArray("KKC").length());
		assertEquals(2, exec(PLUGIN, "getAllSzakraktar").json().getJSONArray("aaData").length());
	}

	@Test
	public void queuedOrdersAreSentAndLeaveTheQueue() throws Exception {
		startSignedIn();
		// The order sender reads the sekid from this preference; the server later receives it as
		// "3".
		setPreference(OfflineUserHelper.SHAREDPREFERENC_OFFLINE_USER_SEK_ID, "3");
		String url = VevoiTablet.APP_URL + "MobileCore.php";
		// Each call stores one order in the local queue, keyed to the given MobileCore URL.
		assertTrue(exec(PLUGIN, "offlineRendelesLeadasFromUI", url, "{\"PA_id\":\"501\"}").ok());
		assertTrue(exec(PLUGIN, "offlineRendelesLeadasFromUI", url, "{\"PA_id\":\"502\"}").ok());

		assertTrue(exec(PLUGIN, "offlineRendelesLeadasToServer").ok());

		final RendelesDatabaseHelper queue = new RendelesDatabaseHelper(activity);
		// Sending runs in the background; the wait ends once both orders reached the server and
		// the queue is empty.
		waitUntil(() -> server.getOrders().size() == 2 && queue.getAllRow().length() == 0);
		Map<String, String> order = server.getOrders().get(1);
		// Orders arrive in queue order, so index 1 is the second one, with its JSON as DATA and
		// the signed-in user and company attached.
		assertEquals("{\"PA_id\":\"502\"}", order.get("DATA"));
		assertEquals("11", order.get("user_id"));
		assertEquals("1", order.get("cegid"));
		assertEquals("3", order.get("sekid"));
	}

	@Test
	public void anOrderQueuedDuringSendingStaysQueuedAndIsNotSentTwice() throws Exception {
		final CountDownLatch sending = new CountDownLatch(1);
		final CountDownLatch release = new CountDownLatch(1);
		// The server holds the first order-save request until release opens, so a second send can
		// be started while the first is still running.
		startHeldApp("RENDELESFELVETEL_SAVE_SAVE", sending, release);
		exec("GPSBackgroundServiceCordovaPlugin", "setCurrentUser", "11", "1");
		String url = VevoiTablet.APP_URL + "MobileCore.php";
		exec(PLUGIN, "offlineRendelesLeadasFromUI", url, "{\"PA_id\":\"501\"}");
		exec(PLUGIN, "offlineRendelesLeadasToServer");
		assertTrue(sending.await(10, TimeUnit.SECONDS));

		exec(PLUGIN, "offlineRendelesLeadasFromUI", url, "{\"PA_id\":\"502\"}");
		// This second send starts while the first is in flight; the test expects it not to run
		// alongside and not to send anything.
		exec(PLUGIN, "offlineRendelesLeadasToServer");
		release.countDown();
		// runRendelesLeadasAsynTask is the static flag of a send in progress; the wait ends when
		// the first send finishes.
		waitUntil(() -> !VevoiTablet.runRendelesLeadasAsynTask);

		// Only the order queued before the send started is sent; the one queued during the send
		// stays and is not sent twice.
		assertEquals(1, server.getOrders().size());
		JSONArray queued = new RendelesDatabaseHelper(activity).getAllRow();
		assertEquals(1, queued.length());
		// Queued order JSON is stored wrapped in single quotes.
		assertEquals("'{\"PA_id\":\"502\"}'", queued.getJSONObject(0).getString("json"));
	}

	@Test
	public void aRefusedOrderStaysQueuedAndNothingIsSentWithoutNetwork() throws Exception {
		startSignedIn();
		String url = VevoiTablet.APP_URL + "MobileCore.php";
		exec(PLUGIN, "offlineRendelesLeadasFromUI", url, "{\"PA_id\":\"501\"}");
		// An empty order body is queued as well; the server refuses it, so it stays queued after a
		// send.
		exec(PLUGIN, "offlineRendelesLeadasFromUI", url, "");
		final RendelesDatabaseHelper queue = new RendelesDatabaseHelper(activity);

		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes isNetworkAvailable false, so the send does nothing and both
		// orders stay queued.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		exec(PLUGIN, "offlineRendelesLeadasToServer");
		assertEquals("false", exec(PLUGIN, "networkAvailable").text());
		assertEquals(2, queue.getAllRow().length());

		// With a connected Wi-Fi network the valid order is sent and removed, and the refused
		// empty one remains, stored as two single quotes.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		exec(PLUGIN, "offlineRendelesLeadasToServer");
		waitUntil(() -> server.getOrders().size() == 1 && queue.getAllRow().length() == 1);
		assertEquals("''", queue.getAllRow().getJSONObject(0).getString("json"));
	}

	@Test
	public void offlineLoginChecksTheDownloadedUser() throws Exception {
		startSignedIn();
		refresh();

		// The user name is matched without regard to case: "kovacsj" signs in as the downloaded
		// "KOVACSJ" for company 1.
		Call accepted = exec(PLUGIN, "offlineLogin", "kovacsj", "titok", "1");
		assertTrue(accepted.ok());
		assertEquals("11", accepted.json().getString("userid"));
		// The rights arrive as a JSON string inside the answer and must be parsed a second time.
		assertEquals("2027-12-31", new JSONObject(accepted.json().getString("jogok")).getJSONObject("parameters").getJSONObject("jogok").getString("TUSER_v"));
		assertFalse(exec(PLUGIN, "offlineLogin", "kovacsj", "rossz", "1").ok());
		// A right password with another company id is refused just like a wrong password.
		assertFalse(exec(PLUGIN, "offlineLogin", "kovacsj", "titok", "2").ok());
	}

	@Test
	public void refreshWithoutNetworkReportsTheFailure() throws Exception {
		startSignedIn();
		// Without a network the refresh fails: it shows the support alert, stores no database date
		// and leaves the pull flag down.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		exec(PLUGIN, "offlineAdatokFrissitese", "3");

		// The alert is posted to the main looper, which waitUntil runs between checks.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("A frissitése hibába ütközött, kérem értesítse a supportot!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("", getPreference(OfflineUserHelper.SHAREDPREFERENC_OFFLINE_USER_DB_DATE));
		assertFalse(OfflineSqlite3DB.isRemotePullRun());
	}

	@Test
	public void pairedPrinterIsChosenStoredAndPrintsTheTestPage() throws Exception {
		startApp();
		pairPrinter();

		// The choice dialog lists the paired devices; clicking item 0 answers the pending call
		// with the chosen printer's name and address.
		Call chosen = exec(PLUGIN, "selectPairedBluetoothPrinterDevice");
		shadowOf(latestDialog()).clickOnItem(0);
		assertEquals("00:19:01:2A:3B:4C", chosen.json().getString("address"));
		// Storing the device makes getSelectedBluetoothPrinter answer with it.
		exec(PLUGIN, "setBluetoothDevice", chosen.json().getString("name"), chosen.json().getString("address"));
		assertEquals("SPP-R200", exec(PLUGIN, "getSelectedBluetoothPrinter").json().getString("name"));

		Call printed = exec(PLUGIN, "testBluetoothPDFPrint");
		// The test print answers through the main looper, so it is idled before the result is
		// read.
		ShadowLooper.idleMainLooper();
		assertTrue(printed.ok());
		// The printed output is read back from BixolonPrinter.OUTPUT_FILE in the app's files
		// directory as UTF-8, so the accented test text survives the check.
		String output = new String(Files.readAllBytes(new File(activity.getFilesDir(), BixolonPrinter.OUTPUT_FILE).toPath()), "UTF-8");
		assertTrue(output.contains("Test: árvíztűrő tükörfúrógép"));
	}

	@Test
	public void printerChoiceWithBluetoothOffAsksToTurnItOn() throws Exception {
		startApp();
		pairPrinter();
		// The printer stays paired; only the adapter is switched off.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);

		// With Bluetooth off the action answers NOT_ENABLE_BLUETOOTH instead of showing the device
		// list.
		assertEquals("NOT_ENABLE_BLUETOOTH", exec(PLUGIN, "selectPairedBluetoothPrinterDevice").text());
	}

	@Test
	public void orientationSettingIsStoredForTheNextStart() throws Exception {
		startApp();
		// Orientation lock is off on a fresh install, and setDeviceOrientation stores the new
		// value for later reads.
		assertFalse(exec(PLUGIN, "getDeviceOrientation").json().getBoolean("on"));

		exec(PLUGIN, "setDeviceOrientation", true);

		assertTrue(exec(PLUGIN, "getDeviceOrientation").json().getBoolean("on"));
	}

	@Test
	public void databaseStatusForAFreshASameUserAndAnOtherUserDatabase() throws Exception {
		startSignedIn();
		// Before any refresh the validity answer is the string "null", and getOfflineDBDate
		// reports the database as another user's.
		assertEquals("null", exec(PLUGIN, "offlineDBValidDate").text());
		assertEquals("Jelenleg más felhasználó offline adatbázisa van letöltve!", exec(PLUGIN, "getOfflineDBDate").text());

		refresh();
		assertEquals("true", exec(PLUGIN, "isValidOfflineDatabase", false).text());
		assertEquals("true", exec(PLUGIN, "offlineDBValidDate").text());
		// After a refresh by the same user getOfflineDBDate answers the stored date itself.
		assertEquals(getPreference(OfflineUserHelper.SHAREDPREFERENC_OFFLINE_USER_DB_DATE), exec(PLUGIN, "getOfflineDBDate").text());
		assertEquals("false", exec(PLUGIN, "isHelyettesitettDB").text());
		assertEquals("", exec(PLUGIN, "getHelyettesitettUserName").text());
		assertEquals("3", exec(PLUGIN, "getOfflineDBUserSek").text());

		// Signing in as user 12 makes user 11's downloaded database another user's again.
		exec("GPSBackgroundServiceCordovaPlugin", "setCurrentUser", "12", "1");
		assertEquals("Jelenleg más felhasználó offline adatbázisa van letöltve!", exec(PLUGIN, "getOfflineDBDate").text());
	}

	@Test
	public void deviceFunctionsAnswerFromTheDevice() throws Exception {
		startApp();

		// setGPSFunctions(true) stores the disable flag that GPSBackgroundService reads at
		// construction.
		exec(PLUGIN, "setGPSFunctions", true);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(GPSBackgroundService.SHAREDPREFERENC_GPS_DISABLE_GPS, false));
		assertEquals("true", exec(PLUGIN, "networkAvailable").text());
		assertEquals("1.0", exec(PLUGIN, "getCurrentAppVersion").text());
		// The device UUID is taken from the secure ANDROID_ID setting.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "f00dcafe");
		assertEquals("f00dcafe", exec(PLUGIN, "getDeviceUUID").text());
	}

	@Test
	public void datePickerRefusesAPastDateAndReturnsAFutureOne() throws Exception {
		startApp();

		Call call = exec(PLUGIN, "datepickerDialogWithDatePaseCheck", "Szállítás", "Mikor szállítsunk?", "Kiválaszt");
		DatePickerDialog picker = (DatePickerDialog) latestDialog();
		Calendar past = Calendar.getInstance();
		past.add(Calendar.DATE, -2);
		// A date two days back is refused: the call stays unanswered, an alert appears, and the
		// picker can still be used.
		picker.getDatePicker().updateDate(past.get(Calendar.YEAR), past.get(Calendar.MONTH), past.get(Calendar.DAY_OF_MONTH));
		press(picker, DialogInterface.BUTTON_POSITIVE);
		assertFalse(call.isAnswered());
		assertEquals("Dátum nem lehet a múltban!", shadowOf(latestDialog()).getMessage());

		picker.getDatePicker().updateDate(2030, Calendar.MARCH, 5);
		press(picker, DialogInterface.BUTTON_POSITIVE);
		// The accepted date comes back as year-month-day with a one-based month: Calendar.MARCH is
		// 2 but is written as 03.
		assertEquals("2030-03-05", call.json().getString("date"));
	}
}
