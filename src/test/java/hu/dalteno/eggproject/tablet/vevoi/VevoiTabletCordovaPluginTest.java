package hu.dalteno.eggproject.tablet.vevoi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.Spinner;

import hu.dalteno.eggproject.tablet.AppTestSupport;
import hu.dalteno.eggproject.tablet.gps.GPSBackgroundServiceCordovaPlugin;
import hu.dalteno.eggproject.tablet.offline.OfflineUserHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		setPreference(OfflineUserHelper.SHAREDPREFERENC_OFFLINE_USERNAME, "KOVACSJ");

		Call call = exec(PLUGIN, "helyettesitesDialog", "3");
		AlertDialog dialog = latestDialog();
		assertEquals(2, spinner(dialog, R.id.helyettesitesSpinner, 1).getCount());
		press(dialog, AlertDialog.BUTTON_POSITIVE);

		assertEquals("22", call.json().getString("selectedUserId"));
		assertEquals("Tóth Gábor (TOTHG)", call.json().getString("userName"));
		assertEquals("22", VevoiTablet.getCurrentUserId(activity));
		assertEquals("11", VevoiTablet.getEredetiHelyettesitettUserId(activity));
		assertEquals("KOVACSJ", VevoiTablet.getHelyettesitettLoginName(activity));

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
}
