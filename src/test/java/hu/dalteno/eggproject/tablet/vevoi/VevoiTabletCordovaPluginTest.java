package hu.dalteno.eggproject.tablet.vevoi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.provider.Settings;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.bixolon.printer.print.RunLengthEncoding;
import com.fenvilia.LBBixolonPrinter;

import hu.dalteno.eggproject.tablet.AppTestSupport;
import hu.dalteno.eggproject.tablet.gps.GPSBackgroundServiceCordovaPlugin;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VevoiTabletCordovaPluginTest extends AppTestSupport {

	static final String PLUGIN = "VevoiTabletCordovaPlugin";

	private Spinner spinner(AlertDialog dialog, int id, int select) {
		Spinner spinner = (Spinner) dialog.findViewById(id);
		spinner.setSelection(select);
		return spinner;
	}

	@Test
	public void substitutionSwitchesToTheChosenUserAndEndsBackToTheOriginal() throws Exception {
		startSignedIn();

		Call call = exec(PLUGIN, "helyettesitesDialog", "3");
		AlertDialog dialog = latestDialog();
		assertEquals(2, spinner(dialog, R.id.helyettesitesSpinner, 1).getCount());
		press(dialog, AlertDialog.BUTTON_POSITIVE);

		assertEquals("22", call.json().getString("selectedUserId"));
		assertEquals("Tóth Gábor (TOTHG)", call.json().getString("userName"));
		assertEquals("22", VevoiTablet.getCurrentUserId(activity));
		assertEquals("11", VevoiTablet.getEredetiHelyettesitettUserId(activity));
		assertEquals("TOTHG", VevoiTablet.getHelyettesitettLoginName(activity));

		exec(PLUGIN, "helyettesitesDialog", "3");
		press(spinnerDialog(R.id.helyettesitesSpinner, 0), AlertDialog.BUTTON_POSITIVE);
		assertEquals("21", VevoiTablet.getCurrentUserId(activity));
		assertEquals("11", VevoiTablet.getEredetiHelyettesitettUserId(activity));

		Call end = exec(PLUGIN, "helyettesitesDialog", "3");
		press(latestDialog(), AlertDialog.BUTTON_NEUTRAL);
		assertEquals("BEFEJEZ", end.text());
		assertEquals("11", VevoiTablet.getCurrentUserId(activity));
		assertFalse(VevoiTablet.hasEredetiHelyettesitettUserId(activity));
	}

	@Test
	public void substitutionWithoutASignedInUserReportsTheExpiredSession() throws Exception {
		startServer();
		startApp();
		exec("GPSBackgroundServiceCordovaPlugin", "setCurrentUser", "", "1");

		Call call = exec(PLUGIN, "helyettesitesDialog", "3");

		assertFalse(call.ok());
		assertEquals("LEJART_SESSION", call.text());
	}

	@Test
	public void promotionFilterListsTheServersPromotionsAndThePulledCache() throws Exception {
		startSignedIn();

		Call call = exec(PLUGIN, "cikkKeresoAkciokPopup", "3", false);
		press(spinnerDialog(R.id.cikkkeresoakciopopupSpinner, 1), AlertDialog.BUTTON_POSITIVE);
		assertEquals("901", call.json().getString("KEDV_id"));
		assertEquals("Raklap kedvezmény", call.json().getString("KEDV_nev"));

		Call cached = exec(PLUGIN, "cikkKeresoAkciokPopup", "3", true);
		assertEquals("NINCSELEM", cached.text());
		setPreference("remotePullDataRendelesFelvetelCikkKeresoAkcioSzuro", "900:Nyári akció");
		cached = exec(PLUGIN, "cikkKeresoAkciokPopup", "3", true);
		press(spinnerDialog(R.id.cikkkeresoakciopopupSpinner, 0), AlertDialog.BUTTON_POSITIVE);
		assertEquals("900", cached.json().getString("KEDV_id"));
	}

	private AlertDialog spinnerDialog(int spinnerId, int select) {
		AlertDialog dialog = latestDialog();
		spinner(dialog, spinnerId, select);
		return dialog;
	}

	@Test
	public void unitChoiceListsTheCompanysUnitsWithTheCurrentOneSelected() throws Exception {
		startSignedIn();

		Call call = exec(PLUGIN, "egysegValasztasDialog", "4");
		AlertDialog dialog = latestDialog();
		Spinner units = (Spinner) dialog.findViewById(R.id.egysegValasztasSpinner);
		assertEquals("4 - Dél", units.getSelectedItem());
		units.setSelection(0);
		press(dialog, AlertDialog.BUTTON_POSITIVE);

		assertEquals("3", call.json().getString("sekId"));
	}

	@Test
	public void notificationsAreShownAndUpdatedInPlace() throws Exception {
		startApp();
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

		int id = Integer.parseInt(exec(PLUGIN, "createSimpleNotification", "Rendelés", "Elküldve").text());
		assertEquals("Rendelés", shadowOf(notifications).getNotification(id).extras.getString(Notification.EXTRA_TITLE));

		assertTrue(exec(PLUGIN, "updateSimpleNotification", id, "Rendelés", "Kiszállítva").ok());
		assertEquals("Kiszállítva", shadowOf(notifications).getNotification(id).extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void superDevModeReplacesTheDeviceUuid() throws Exception {
		startApp();
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");

		exec(PLUGIN, "setIsSuperDevMode", true, "SUPERDEV");
		assertEquals("SUPERDEV", exec("OfflineCordovaPlugin", "getDeviceUUID").text());
		exec(PLUGIN, "setIsSuperDevMode", false);
		assertEquals("a1b2c3d4", exec("OfflineCordovaPlugin", "getDeviceUUID").text());
	}

	@Test
	public void storedOrdersAreSavedUpdatedLoadedAndDeleted() throws Exception {
		startApp();
		Call saved = exec(PLUGIN, "offlineStoreSave", "11", "3", "1", "{\"tetel\":1}", "Kovács Kft.", JSONObject.NULL);
		String key = saved.json().getString("primarykey");
		exec(PLUGIN, "offlineStoreSave", "11", "3", "1", "{\"tetel\":2}", "Kovács Kft.", JSONObject.NULL);
		assertTrue(exec(PLUGIN, "offlineStoreSave", "11", "3", "1", "{\"tetel\":3}", "Kovács Kft.", key).ok());

		Call loaded = exec(PLUGIN, "offlineStoreLoad", "11", "3");
		press(spinnerDialog(R.id.taroltrendelesbetoltesSpinner, 0), AlertDialog.BUTTON_POSITIVE);
		assertEquals("{\"tetel\":3}", loaded.json().getString("DATA"));

		assertTrue(exec(PLUGIN, "offlineStoreDeleteByPrimaryKey", key).ok());
		assertEquals("HIBA", exec(PLUGIN, "offlineStoreDeleteByPrimaryKey", key).text());
		assertTrue(exec(PLUGIN, "offlineStoreRemoveAll").ok());
		Call empty = exec(PLUGIN, "offlineStoreLoad", "11", "3");
		assertTrue(empty.ok());
		assertEquals("Nincs tárolt rendelés!", shadowOf(latestDialog()).getMessage());
	}

	@Test
	public void storedOrdersOlderThanThreeDaysAreRemovedOnLoad() throws Exception {
		startApp();
		exec(PLUGIN, "offlineStoreSave", "11", "3", "1", "{}", "Régi", JSONObject.NULL);
		exec(PLUGIN, "offlineStoreSave", "11", "3", "1", "{}", "Tegnapi", JSONObject.NULL);
		VevoiTablet.offlineSqlite3DB.getWritableDatabase().execSQL("update OFFLINEORDERSTORE set STOREDATE = datetime('now', '-4 days') where NAME = 'Régi'");
		VevoiTablet.offlineSqlite3DB.getWritableDatabase().execSQL("update OFFLINEORDERSTORE set STOREDATE = datetime('now', '-1 days') where NAME = 'Tegnapi'");

		exec(PLUGIN, "offlineStoreLoad", "11", "3");

		Spinner orders = (Spinner) latestDialog().findViewById(R.id.taroltrendelesbetoltesSpinner);
		assertEquals(1, orders.getCount());
		assertEquals("Tegnapi\r\n", orders.getItemAtPosition(0));
	}

	@Test
	public void orderNoteDialogReturnsTheNoteInvoiceTypeAndOrderType() throws Exception {
		startApp();
		JSONObject orderTypes = new JSONObject().put("a", "152:k:Kiskereskedelmi").put("b", "153:n:Nagykereskedelmi");

		Call call = exec(PLUGIN, "rendelesLeadasMegjegyzesDialog", false, true, orderTypes);
		AlertDialog dialog = latestDialog();
		((EditText) dialog.findViewById(R.id.rendelesMegjegyzesEditText)).setText("Reggel szállítani");
		((RadioButton) dialog.findViewById(R.id.rendelesMegjegyzesEgyszerusitettSzamlaRadio)).setChecked(true);
		Spinner types = (Spinner) dialog.findViewById(R.id.rend_tip_sp);
		types.setSelection(((ArrayAdapter<String>) types.getAdapter()).getPosition("Nagykereskedelmi"));
		press(dialog, AlertDialog.BUTTON_POSITIVE);

		assertEquals(153, call.json().getInt("TABLET_rendtip"));
		assertEquals("Reggel szállítani", call.json().getString("megjegyzes"));
		assertEquals("egyszerusitettSzamla", call.json().getString("szamlaTipusa"));

		Call returnMode = exec(PLUGIN, "rendelesLeadasMegjegyzesDialog", true, false, orderTypes);
		press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(151, returnMode.json().getInt("TABLET_rendtip"));
		assertFalse(returnMode.json().has("szamlaTipusa"));
	}

	@Test
	public void driverCashInputNeedsATransactionIdForCardPayment() throws Exception {
		startApp();

		Call call = exec(PLUGIN, "SoforTuraPenztariBevetInputLayout");
		AlertDialog dialog = latestDialog();
		((EditText) dialog.findViewById(R.id.penztarBevetelBefizetettOsszeg)).setText("12500");
		((CheckBox) dialog.findViewById(R.id.penztarBevetelBankkartyasFizetes)).setChecked(true);
		((EditText) dialog.findViewById(R.id.penztarBevetelTranzakcioId)).setText("TR-77");
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("12500", call.json().getString("ertek"));
		assertEquals("true", call.json().getString("bkfiz"));
		assertEquals("TR-77", call.json().getString("traid"));

		Call missingId = exec(PLUGIN, "SoforTuraPenztariBevetInputLayout");
		dialog = latestDialog();
		((CheckBox) dialog.findViewById(R.id.penztarBevetelBankkartyasFizetes)).setChecked(true);
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Tranzakció azonosító megadása kötelező!", missingId.text());
	}

	@Test
	public void keyGenStartsTheKeyEventsWithoutAnswering() throws Exception {
		startApp();

		Call call = exec(PLUGIN, "keyGen");

		assertTrue(call.returned);
		assertFalse(call.isAnswered());
	}

	@Test
	public void printPdfDownloadsTheReceiptEmbedsTheFontAndConnectsThePrinter() throws Exception {
		startServer();
		startApp();
		pairPrinter();
		exec("OfflineCordovaPlugin", "setBluetoothDevice", "SPP-R200", "00:19:01:2A:3B:4C");

		assertTrue(exec(PLUGIN, "printPDF", VevoiTablet.APP_URL + "receipt.pdf", "2").returned);

		// Under Robolectric the chain stops where a page is rendered (see README).
		Throwable renderer = null;
		for (int i = 0; i < 100 && renderer == null; i++) {
			Thread.sleep(100);
			try {
				ShadowLooper.idleMainLooper();
			} catch (Throwable stopped) {
				renderer = stopped;
			}
		}
		StringWriter trace = new StringWriter();
		renderer.printStackTrace(new PrintWriter(trace));
		assertTrue(trace.toString(), trace.toString().contains("lbPrintPDF"));
		assertTrue(ShadowToast.showedToast("Csatlakozva a(z) SPP-R200 nevű nyomtatóhoz!"));
		assertArrayEquals(Files.readAllBytes(new File(DATA, "receipt.pdf").toPath()), Files.readAllBytes(activity.getFileStreamPath("temp.pdf").toPath()));
		assertTrue(new String(Files.readAllBytes(activity.getFileStreamPath("temp2.pdf").toPath()), "ISO-8859-1").contains("/FontFile2"));
	}

	@Test
	public void printingAPathWithoutALowercasePdfEndingLeavesTheOriginalWhole() throws Exception {
		startApp();
		pairPrinter();
		exec("OfflineCordovaPlugin", "setBluetoothDevice", "SPP-R200", "00:19:01:2A:3B:4C");
		final File receipt = new File(activity.getFilesDir(), "RECEIPT.PDF");
		byte[] original = Files.readAllBytes(new File(DATA, "receipt.pdf").toPath());
		Files.write(receipt.toPath(), original);

		final LBBixolonPrinter printer = LBBixolonPrinter.getINSTANCE(activity);
		printer.connect(activity, connected -> {
			try {
				printer.printPDF(receipt.getPath(), 0, true);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		ShadowLooper.idleMainLooper();

		assertArrayEquals(original, Files.readAllBytes(receipt.toPath()));
		assertTrue(new File(receipt.getPath() + "2.pdf").exists());
	}

	@Test
	public void aTallDitheredReceiptImageIsEncodedWhole() {
		byte[] dithered = new byte[72 * 3000];
		for (int i = 1; i < dithered.length; i += 2) {
			dithered[i] = 0x55;
		}
		// A lone 0x00 takes two bytes; the 3000 rows go in 11 blocks of 17 frame bytes each.
		assertEquals(dithered.length / 2 * 3 + 11 * 17, RunLengthEncoding.encode(dithered, 576, 3000).length);
	}

	@Test
	public void cancellingTheReceiptDownloadReleasesTheWakeLockAndTheDialog() throws Exception {
		final CountDownLatch downloading = new CountDownLatch(1);
		final CountDownLatch release = new CountDownLatch(1);
		startHeldApp("RECEIPT", downloading, release);

		Call call = exec(PLUGIN, "printPDF", VevoiTablet.APP_URL + "MobileCore.php?requestType=RECEIPT", "1");
		assertTrue(downloading.await(10, TimeUnit.SECONDS));
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		progress.cancel();
		release.countDown();

		waitUntil(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(call.ok());
		assertFalse(progress.isShowing());
	}
}
