/*
 * Exposes a Cordova plugin whose execute method dispatches on an action string to Bluetooth
 * printer setup, device preferences, offline-database validity checks, offline login, local order
 * storage and queries on the offline SQLite tables. Most query actions first ask OfflineSqlite3DB
 * whether a remote pull is running, and reply with an error while it is. Several queries, and the
 * database refresh, run on Cordova's thread pool and answer later from that thread. The refresh
 * signals its end to the page by firing a document event on the UI thread. Shared preferences hold
 * the state the actions share: stored offline credentials, the download date, the database owner
 * id and device settings.
 */
package hu.dalteno.eggproject.tablet.offline;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.DatePicker;

import com.bixolon.printer.BixolonPrinter;
import com.fenvilia.LBBixolonPrinter;

import hu.dalteno.eggproject.tablet.DialogHelper;
import hu.dalteno.eggproject.tablet.Exceptions.OuhException;
import hu.dalteno.eggproject.tablet.NetworkUtils;
import hu.dalteno.eggproject.tablet.NotificationHelperBuilder;
import hu.dalteno.eggproject.tablet.bixolonprinter.NotEnableBluetoothException;
import hu.dalteno.eggproject.tablet.bixolonprinter.StatusConnected;
import hu.dalteno.eggproject.tablet.db.CikktorzsDatabaseHelper;
import hu.dalteno.eggproject.tablet.db.CikktorzsTapadoDatabaseHelper;
import hu.dalteno.eggproject.tablet.db.KedvTableDatabaseHelper;
import hu.dalteno.eggproject.tablet.db.RendelesDatabaseHelper;
import hu.dalteno.eggproject.tablet.gps.GPSBackgroundService;
import hu.dalteno.eggproject.tablet.gps.GPSBackgroundServiceCordovaPlugin;
import hu.dalteno.eggproject.tablet.offline.db.NotFoundColumnTypeException;
import hu.dalteno.eggproject.tablet.offline.db.NotFoundPrimaryKeyColumnNameException;
import hu.dalteno.eggproject.tablet.offline.db.OfflineSqlite3DB;
import hu.dalteno.eggproject.tablet.offline.db.tables.CikktorzsTable;
import hu.dalteno.eggproject.tablet.offline.db.tables.FMTable;
import hu.dalteno.eggproject.tablet.offline.db.tables.KFMTable;
import hu.dalteno.eggproject.tablet.offline.db.tables.KKCTable;
import hu.dalteno.eggproject.tablet.offline.db.tables.KKPTable;
import hu.dalteno.eggproject.tablet.offline.db.tables.KPTable;
import hu.dalteno.eggproject.tablet.offline.db.tables.KedvTable;
import hu.dalteno.eggproject.tablet.offline.db.tables.PartnerKedvezmenyTable;
import hu.dalteno.eggproject.tablet.offline.db.tables.PartnertorzsTable;
import hu.dalteno.eggproject.tablet.offline.db.tables.SzakraktarTable;
import hu.dalteno.eggproject.tablet.offline.db.tables.TKedvCikTable;
import hu.dalteno.eggproject.tablet.offline.db.tables.TKedvTable;
import hu.dalteno.eggproject.tablet.vevoi.R;
import hu.dalteno.eggproject.tablet.vevoi.VevoiTablet;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineCordovaPlugin extends CordovaPlugin  {
	
	
	boolean isOk=true;
	/**
	 * Compares the action with each branch in turn. Each handled branch answers through
	 * callbackContext, either at once or later from a pool thread, printer callback or dialog. An
	 * action that matches no branch reaches the final return true without any callback call.
	 */
	@Override
	public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext)
			throws JSONException {
		try {
			Log.d ("GPSService", "OfflineCordovaPlugin action: " + action);
			

			if (action.equals("testBluetoothPDFPrint")) {
				final LBBixolonPrinter instance = LBBixolonPrinter.getINSTANCE(cordova.getActivity());
				Log.d("nyom2nyom2", "TEEEESZT2");
				// The reply is sent only inside the connect callback, after the text has been
				// printed and the connection closed, so JavaScript waits until connect calls back.
				instance.connect(cordova.getActivity(), new StatusConnected() {
					@Override
					public void connect(BixolonPrinter bixolonPrinter) {
						Log.d("nyom3nyom3", "TEEEESZT3");
						instance.printText("Test: árvíztűrő tükörfúrógép\r\n" +
								"" +
								"Test: árvíztűrő tükörfúrógép\r\n" +
								"Test: árvíztűrő tükörfúrógép\r\n" +
								"Test: árvíztűrő tükörfúrógép\r\n" +
								"Test: árvíztűrő tükörfúrógép\r\n\r\n");

						instance.disconnect();
						callbackContext.success();
					}
				});
				return true;
			} else	if (action.equals("getSelectedBluetoothPrinter")) {
				final LBBixolonPrinter instance = LBBixolonPrinter.getINSTANCE(cordova.getActivity());
				final JSONObject json = new JSONObject();
				// Replies with a JSON object of the form {address, name}, both taken from the
				// printer wrapper's current selection.
				json.put("address", instance.getSelectedDeviceAddress());
				json.put("name", instance.getSelectedDeviceName());
				callbackContext.success(json);
				return true;
			}  else	if (action.equals("getDeviceOrientation")) {
				// The flag defaults to false when the key has never been written;
				// setDeviceOrientation writes the same key.
				boolean elforgathato = PreferenceManager.getDefaultSharedPreferences(cordova.getActivity()).getBoolean("DEVICE_SETTINGS_ORIENTATION", false);
				final JSONObject json = new JSONObject();
				json.put("on", elforgathato);
				callbackContext.success(json);
				return true;
			} else	if (action.equals("setBluetoothDevice")) {
				final LBBixolonPrinter instance = LBBixolonPrinter.getINSTANCE(cordova.getActivity());
				// The two string arguments go to setSettings in the order received, so the caller
				// must send them in the order setSettings expects.
				instance.setSettings(args.getString(0), args.getString(1));
				callbackContext.success();
				return true;
			}  else	if (action.equals("setDeviceOrientation")) {
				// commit writes synchronously, so the flag is stored before success reaches
				// JavaScript.
				PreferenceManager.getDefaultSharedPreferences(cordova.getActivity()).edit().putBoolean("DEVICE_SETTINGS_ORIENTATION", args.getBoolean(0)).commit();
				callbackContext.success();
				return true;
			} else if (action.equals("selectPairedBluetoothPrinterDevice")) {
				try {
						// The callback is handed to getPairedDevices, which then owns the reply;
						// only the disabled-Bluetooth case is answered here.
						LBBixolonPrinter.getINSTANCE(cordova.getActivity()).getPairedDevices(cordova.getActivity(), callbackContext);

				} catch (NotEnableBluetoothException e) {
					callbackContext.error("NOT_ENABLE_BLUETOOTH");
				}
				return true;
			} else	if (action.equals("isValidOfflineDatabase")) {
				// Az offline DB valamiféle bejelenkezes szerűen ellenorzi hogy a user, egyenlő-e a db-ben (internetről frissitett verzió) taroltal
				if ( VevoiTablet.isHelyettesitettDB(cordova.getActivity())) {
					// A db oka helyettesites ?
					if ( VevoiTablet.hasEredetiHelyettesitettUserId(cordova.getActivity())) {
						// Tobe lepésnel a beleptetett useridja azonos-e a helyettesitett azonositoval ?
						if (args.getBoolean(0)) {
							// Outcomes: a replaced DB with a stored original user id gives true
							// when args[0] is true, otherwise only when OFFLINE_DB_OWNER_ID equals
							// the current user id. A replaced DB without that id gives false. A
							// non-replaced DB gives false if an original id is stored, true
							// otherwise. Every outcome goes through success, so the caller must
							// read the "true"/"false" string rather than the callback kind.
							callbackContext.success("true");
							return true;
						} else {
							// An exact string comparison; the stored owner value combines the user
							// id and the sek id.
							String helettesitoDBValue = PreferenceManager.getDefaultSharedPreferences(cordova.getActivity()).getString("OFFLINE_DB_OWNER_ID",""); // User id + sek ID is egyben
							if (helettesitoDBValue.equals(VevoiTablet.getCurrentUserId(cordova.getActivity()))) {
								callbackContext.success("true");
								return true;
							}  else {
								callbackContext.success("false");
								return false;
							}
						}
					}
					else {
						callbackContext.success("false");
						return false;
					}
				}
				else {
					// Ha nem helyettesitett db akkor nem dobunk warningot
					if (VevoiTablet.hasEredetiHelyettesitettUserId(cordova.getActivity())) {
						// De ha volt valamikor helyettesitett akkor hiba
						callbackContext.success("false");
						return false;
					}
					callbackContext.success("true");
					return true;
				}
			}  else if (action.equals("offlineDBValidDate")) {

				// An empty stored date means no download has happened yet, and the string "null"
				// is returned instead of a verdict.
				String letoltesDate = PreferenceManager.getDefaultSharedPreferences(cordova.getActivity()).getString(OfflineUserHelper.SHAREDPREFERENC_OFFLINE_USER_DB_DATE, "");
				if (letoltesDate.length() == 0) {
					callbackContext.success("null");
					return true;
				}
				// d becomes the current moment minus one calendar day.
				Date d = new Date();
				Calendar cal = Calendar.getInstance();
				cal.setTime(d);
				cal.add(Calendar.DATE, -1);
				d = cal.getTime();

				// The pattern uses single H and m, so unpadded hours and minutes parse. A
				// malformed stored value throws ParseException, which the outer catch turns into
				// "HIBA".
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd H:m");
				Date letolteDate = sdf.parse(letoltesDate);
				// Az előző nap ota ha többet nem telt el, akkor ok
				if (letolteDate.compareTo(d) < 0) {
					callbackContext.success("false");
				} else {
					callbackContext.success("true");
				}
				return true;
			} else if (action.equals("getOfflineDBDate")) {
				String letoltesDate = PreferenceManager.getDefaultSharedPreferences(cordova.getActivity()).getString(OfflineUserHelper.SHAREDPREFERENC_OFFLINE_USER_DB_DATE, "");
				String letoltesDb = letoltesDate;
				if (letoltesDate.length() == 0) {
					// The date is replaced by a message, and any warning assigned below overwrites
					// it too, so the caller gets either the date or one message.
					letoltesDb = "Még nem történt letöltés!";
				}

				// Ellenorzi hogy helyettesitett DB van-e és ha igen azvonatkozik-e a beloggolt helyettesitettre
				if ( VevoiTablet.isHelyettesitettDB(cordova.getActivity())) {
					if ( !VevoiTablet.hasEredetiHelyettesitettUserId(cordova.getActivity())) {
						letoltesDb = "Jelenleg egy helyettesített offline adatbázis van letöltve! Kérem frissitse a jelenlegi offline adatbázist!";
					}
				}
				else {
					// Ha nem helyettesitett the lehetett az eredeti
					if ( VevoiTablet.hasEredetiHelyettesitettUserId(cordova.getActivity())) {
						// When an original id is stored and the owner id matches the current user,
						// the replaced-DB flag is switched on as a side effect, so later
						// isHelyettesitettDB calls and offlineLogin see a replaced DB.
						String helettesitoDBValue = PreferenceManager.getDefaultSharedPreferences(cordova.getActivity()).getString("OFFLINE_DB_OWNER_ID",""); // User id + sek ID is egyben
						if (helettesitoDBValue.equals(VevoiTablet.getCurrentUserId(cordova.getActivity()))) {
							// A helyettesites erteket beallitjuk
							VevoiTablet.setHelyettesitettDB(true, cordova.getActivity());
						}
						else {
							letoltesDb = "Jelenleg helyettesítés mód van, a letöltött offline adatbázis nem érvényess! Kérem frissitse az adatbázist";
						}
					}
					else {
						// Ha nem egyezik meg a letöltott Offline userid-val, hibát irunk ki
						if (!PreferenceManager.getDefaultSharedPreferences(cordova.getActivity()).getString("OFFLINE_DB_OWNER_ID","").equals(VevoiTablet.getCurrentUserId(cordova.getActivity()))) {
							// Reached when the DB is not replaced, no original id is stored and
							// the owner id differs from the current user.
							letoltesDb = "Jelenleg más felhasználó offline adatbázisa van letöltve!";
						}
					}
				}
				callbackContext.success(letoltesDb);
				return true;
			} else if (action.equals("getHelyettesitettUserName")) {
				String userNev = VevoiTablet.getHelyettesitettUserName(cordova.getActivity());
				callbackContext.success(userNev);
				return true;
			} else if (action.equals("isHelyettesitettDB")) {
				// Both flags must hold; the answer is a string through success in both cases.
				if ( VevoiTablet.isHelyettesitettDB(cordova.getActivity()) &&  VevoiTablet.hasEredetiHelyettesitettUserId(cordova.getActivity())) {
					callbackContext.success("true");
					return true;
				}
				else {
					callbackContext.success("false");
					return true;
				}
			} else if (action.equals("getOfflineDBUserSek")) {
				String sek = PreferenceManager.getDefaultSharedPreferences(cordova.getActivity()).getString(OfflineUserHelper.SHAREDPREFERENC_OFFLINE_USER_SEK_ID, "");
				callbackContext.success(sek);
				return true;
			} else if (action.equals("setGPSFunctions")) {
				// args[0] is written unchanged under
				// GPSBackgroundService.SHAREDPREFERENC_GPS_DISABLE_GPS, and an empty string is
				// returned.
				PreferenceManager.getDefaultSharedPreferences(cordova.getActivity()).edit().putBoolean(GPSBackgroundService.SHAREDPREFERENC_GPS_DISABLE_GPS, args.getBoolean(0)).commit();
				callbackContext.success( "");
				return true;
			} else if (action.equals("networkAvailable")) {
				// The boolean is turned into the string "true" or "false".
				callbackContext.success( "" + NetworkUtils.isNetworkAvailable(cordova.getActivity()));
				return true;
			}
			else if (action.equals("getCurrentAppVersion")) {
				PackageInfo pInfo = cordova.getActivity().getPackageManager().getPackageInfo(cordova.getActivity().getPackageName(), 0);

				String debugVersion = "";
				// Debug builds prefix a visible marker to the version name.
				if (VevoiTablet.DEBUG) {
					debugVersion = " !DEBUGMODE! ";
				}
				callbackContext.success(debugVersion + pInfo.versionName);
				return true;
			} else if (action.equals("offlineRendelesLeadasToServer")) {
				try {
					RendelesDatabaseHelper rendelesDatabaseHelper = new RendelesDatabaseHelper(cordova.getActivity());
					// The second argument is passed as true; any exception from the send is
					// handled below rather than by the outer catch.
					rendelesDatabaseHelper.sendOfflineDataToServer(cordova.getActivity(), true);
				} catch (Exception ex) {
					if (VevoiTablet.DEBUG) {
						String retValue = null;
						// The stack trace is rendered into a string so it can be shown in the
						// debug dialog.
						StringWriter sw = null;
						PrintWriter pw = null;
						try {
							sw = new StringWriter();
							pw = new PrintWriter(sw);
							ex.printStackTrace(pw);
							retValue = sw.toString();
						} finally {
							try {
								if (pw != null)
									pw.close();
								if (sw != null)
									sw.close();
							} catch (IOException ignore) {
							}
						}
						DialogHelper.createAlertDialog("Hiba", ex.getClass().getName() + " " + retValue, cordova.getActivity(), null);
					}
					ex.printStackTrace();
					// The user sees a notification with code OCP2 and the exception class, in
					// release and debug builds alike.
					new NotificationHelperBuilder().createNotificationHelper(cordova.getActivity())
							.createSimpleNotification(
									cordova.getActivity(), "Hiba történt a rögzítés közben! Hiba kód: OCP2 (" + ex.getClass().getName() + ")", "Hiba");
				}
				// Success is sent even when the send failed above, because the failure is only
				// reported locally.
				callbackContext.success();
				return true;
			} else if (action.equals("offlineRendelesLeadasFromUI")) {
				// Declared outside the try so the catch can close a connection that was opened
				// before the failure.
				SQLiteDatabase db = null; //db.close(); miatt
				try {
					String sekid = PreferenceManager.getDefaultSharedPreferences(cordova.getActivity()).getString(OfflineUserHelper.SHAREDPREFERENC_OFFLINE_USER_SEK_ID, "");

					RendelesDatabaseHelper rendelesDatabaseHelper = new RendelesDatabaseHelper(cordova.getActivity());
					// The stored row takes the JSON body from args[1], the URL from args[0] and
					// the sek id from preferences, empty when none is stored.
					Map<String, Object> data = new HashMap<String, Object>();
					data.put("json", args.getString(1));
					data.put("url", args.getString(0));
					data.put("sekid", sekid);
					db = rendelesDatabaseHelper.getWritableDatabase();
					rendelesDatabaseHelper.addRowWithoutTransaction(data, db);
					// Closes the connection on the success path; the catch closes it when
					// addRowWithoutTransaction fails after opening.
					db.close();
					if (VevoiTablet.DEBUG)  {
						// In debug builds the stored URL is shown so it can be checked.
						DialogHelper.createAlertDialog("DEBUG", "URL="+args.getString(0), cordova.getActivity(), null);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					if (db != null) {
						db.close();
					}
					new NotificationHelperBuilder().createNotificationHelper(cordova.getActivity())
							.createSimpleNotification(
									cordova.getActivity(), "Hiba történt a rögzítés közben! Hiba kód: OCP1 (" + ex.getClass().getName() + ")", "Hiba");
					// On failure the user gets an OCP1 notification and JavaScript gets "HIBA".
					callbackContext.error( "HIBA");
					return false;
				}
				// The success notification and reply come only after the row was written and the
				// connection closed.
				new NotificationHelperBuilder().createNotificationHelper(cordova.getActivity())
						.createSimpleNotification(
								cordova.getActivity(), "Offline rendelésleadás és tárolása", "Sikeres");
				callbackContext.success();
				return true;
			} else if (action.equals("offlineAdatokFrissitese")) {
				// The refresh runs off the UI thread, and success is sent at once below, before it
				// finishes. Completion reaches the page only through the OfflineRefreshEnd
				// document event.
				cordova.getThreadPool().execute(new Runnable() {

					public void run() {
						try {

							OfflineHelper.runRemoteRefreshDB(cordova.getActivity(), cordova.getActivity(), args.getString(0),
									new LBJsEventListener() {
										@Override
										public void fire(String s) {
										// The event carries a fixed param string; the value given
										// to fire is not forwarded.
										final String js = String.format("javascript:cordova.fireDocumentEvent('OfflineRefreshEnd', { 'param': '%s' });", "some string for param1");
										// loadUrl has to run on the UI thread, so the JavaScript
										// call is posted there.
										cordova.getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											webView.loadUrl(js);
										}
									});
								}
							});
						} catch (JSONException e) {
							// Raised when args[0] cannot be read as a string.
							DialogHelper.createAlertDialog("Hiba", "Hiba az egység olvasása közben! Hiba kód: OCP1", cordova.getActivity());

							e.printStackTrace();
						} catch (final OuhException e) {

							// The activity is captured once so the UI runnable uses the same
							// reference as the message lookup.
							final Activity a = cordova.getActivity();
							cordova.getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The OuhException message is shown to the user under the
									// localized error title.
									DialogHelper.createAlertDialog(a.getString(R.string.error), e.getMessage(), a);
								}
							});
							e.printStackTrace();
						}
					}
				});
				callbackContext.success();
				return true;
			} else if (action.equals("isRunRefresh")) {
				// Unlike the query actions, this one answers success while a pull is running and
				// error otherwise, then falls through to the final return true.
				if (checkRunOfflineRefresh(callbackContext)) {
					callbackContext.success();
				} else {
					callbackContext.error("");
				}

			} else if (action.equals("getPartnertorzsByPartnerRovidNev")) {
				if (checkRunOfflineRefresh(callbackContext)) {
					callbackContext.error("");
					return true;
				}

				PartnertorzsTable pt = new PartnertorzsTable();
				// Runs on the calling thread and reads through the shared offlineSqlite3DB handle.
				JSONArray ret =	pt.getByPartnerRovidNev(VevoiTablet.offlineSqlite3DB.getReadableDatabase(), args.getString(0));
				JSONObject json = new JSONObject();
				// The rows are wrapped in a table-response envelope whose counts are fixed at 100
				// and do not reflect the real row count.
				json.put("sEcho", 1);
				json.put("iTotalRecords", 100);
				json.put("iTotalDisplayRecords", 100);
				json.put("aaData", ret);
				callbackContext.success(json);
			} else if (action.equals("getPartnertorzsByPartnerRovidNev2")) {
				if (checkRunOfflineRefresh(callbackContext)) {
					callbackContext.error("");
					return true;
				}

				// The query runs on the pool, and success is sent from that thread.
				cordova.getThreadPool().execute(new Runnable() {
					public void run() {

						try {
							PartnertorzsTable pt = new PartnertorzsTable();
							JSONArray ret = pt.getByPartnerRovidNev2(VevoiTablet.offlineSqlite3DB.getReadableDatabase(), args.getString(0));
							JSONObject json = new JSONObject();
							json.put("sEcho", 1);
							json.put("iTotalRecords", 100);
							json.put("iTotalDisplayRecords", 100);
							json.put("aaData", ret);
							callbackContext.success(json);
						} catch (IllegalAccessException e) {
							// These checked exceptions only print a stack trace, so the caller
							// gets no reply in these cases; other unchecked exceptions escape the
							// runnable.
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (NotFoundColumnTypeException e) {
							e.printStackTrace();
						} catch (NotFoundPrimaryKeyColumnNameException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				return true;
			} else if (action.equals("getPartnertorzsById")) {
				if (checkRunOfflineRefresh(callbackContext)) {
					callbackContext.error("");
					return true;
				}
				PartnertorzsTable pt = new PartnertorzsTable();
				JSONArray ret =	pt.getById(VevoiTablet.offlineSqlite3DB.getReadableDatabase(), args.getString(0));
				JSONObject json = new JSONObject();
				json.put("sEcho", 1);
				json.put("iTotalRecords", 100);
				json.put("iTotalDisplayRecords", 100);
				json.put("aaData", ret);
				callbackContext.success(json);
			} else if (action.equals("getOsszetettCikktorzsByTermekNev")) {
				if (checkRunOfflineRefresh(callbackContext)) {
					callbackContext.error("");
					return true;
				}

				cordova.getThreadPool().execute(new Runnable() {

					public void run() {
						try {
							CikktorzsTable ct = new CikktorzsTable();
							// args[0] to args[5] are passed in order, then the tablet search
							// parameter read from preferences, then args[6], args[7] and args[8].
							JSONArray ret =	ct.getOsszetettByTermekNev(VevoiTablet.offlineSqlite3DB.getReadableDatabase(), args.getString(0),args.getString(1),args.getString(2),args.getString(3),
									args.getBoolean(4),args.getString(5),OfflineUserHelper.getTABLETPAR_rendfcikkszkereso(cordova.getActivity()),args.getString(6),args.getString(7), args.getBoolean(8));

							JSONObject json = new JSONObject();
							json.put("sEcho", 1);
							json.put("iTotalRecords", 100);
							json.put("iTotalDisplayRecords", 100);
							json.put("aaData", ret);
							callbackContext.success(json);
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (NotFoundColumnTypeException e) {
							e.printStackTrace();
						} catch (NotFoundPrimaryKeyColumnNameException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

			}  else if (action.equals("getPartnerKedvezmenyByPatnerTelephelyId")) {
				if (checkRunOfflineRefresh(callbackContext)) {
					callbackContext.error("");
					return true;
				}
				PartnerKedvezmenyTable pt = new PartnerKedvezmenyTable();
				JSONArray ret =	pt.getByPartnerTelephelyId(VevoiTablet.offlineSqlite3DB.getReadableDatabase(), args.getString(0));
				// Returns the bare array, with no envelope.
				callbackContext.success(ret);
			} else if (action.equals("getCikktorzsByTermekNev")) {
				if (checkRunOfflineRefresh(callbackContext)) {
					callbackContext.error("");
					return true;
				}
				CikktorzsDatabaseHelper ct = new CikktorzsDatabaseHelper(cordova.getActivity());
				// Reads through CikktorzsDatabaseHelper built on the activity, not through the
				// shared offlineSqlite3DB handle.
				JSONArray ret =	ct.getByTermekNev(args.getString(0),args.getString(1), cordova.getActivity());
				JSONObject json = new JSONObject();
				json.put("sEcho", 1);
				json.put("iTotalRecords", 100);
				json.put("iTotalDisplayRecords", 100);
				json.put("aaData", ret);
				callbackContext.success(json);
			} else if (action.equals("getCikktorzsByCikkId")) {
				if (checkRunOfflineRefresh(callbackContext)) {
					callbackContext.error("");
					return true;
				}
				cordova.getThreadPool().execute(new Runnable() {
					public void run() {
						try {
							CikktorzsTable ct = new CikktorzsTable();
							// args[2] is read as a boolean; the activity is passed as the last
							// argument.
							JSONArray ret =	ct.getByCikkId(VevoiTablet.offlineSqlite3DB.getReadableDatabase(), args.getString(0),
									args.getString(1),  args.getBoolean(2),cordova.getActivity());

							JSONObject json = new JSONObject();
							json.put("sEcho", 1);
							json.put("iTotalRecords", 100);
							json.put("iTotalDisplayRecords", 100);
							json.put("aaData", ret);
							callbackContext.success(json);
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (NotFoundColumnTypeException e) {
							e.printStackTrace();
						} catch (NotFoundPrimaryKeyColumnNameException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

			} else if (action.equals("getCikktorzsTapado")) {
				// Has no running-refresh check, so it answers during a pull as well.
				CikktorzsTapadoDatabaseHelper cikktorzsTapadoDatabaseHelper = new CikktorzsTapadoDatabaseHelper(cordova.getActivity());
				JSONArray ret =	cikktorzsTapadoDatabaseHelper.getAllRow();
				callbackContext.success(ret);

			} else if (action.equals("getAllFMTableRow")) {
				if (checkRunOfflineRefresh(callbackContext)) {
					// Unlike the earlier queries, this refusal carries a readable message for the
					// user.
					callbackContext.error("Háttérben éppen offline törzs frissités zajlik!");
					return true;
				}

				FMTable f = new FMTable();
				JSONArray ret =	f.getAllRow(VevoiTablet.offlineSqlite3DB.getReadableDatabase());
				// Hiba esetén az adatok nem kelleneneK VISSZA _ NEM SIKERÜLT
				callbackContext.success(ret);
			 } else if (action.equals("getKFMByKedvIdAndFmId")) {
				if (checkRunOfflineRefresh(callbackContext)) {
					callbackContext.error("Háttérben éppen offline törzs frissités zajlik!");
					return true;
				}

				KFMTable f = new KFMTable();
				JSONArray ret =	f.getKFMByKedvIdAndFmId(VevoiTablet.offlineSqlite3DB.getReadableDatabase(), args.getString(0), args.getString(1));
				// Only the first matching row is returned. A null result gives the OFP1 error,
				// while an empty array makes getJSONObject(0) throw, which the outer catch reports
				// as "HIBA".
				if (ret != null) {
					callbackContext.success(ret.getJSONObject(0));
				}
				else {
					callbackContext.error("Nem talált a rendszer a kiválasztott kedvezményhez adatot! Hiba kód: OFP1");
				}
			 } else if (action.equals("getSAVByKedvId")) {
				if (checkRunOfflineRefresh(callbackContext)) {
					callbackContext.error("Háttérben éppen offline törzs frissités zajlik!");
					return true;
				}
				KedvTableDatabaseHelper ct = new KedvTableDatabaseHelper(cordova.getActivity());
				// Looks up through KedvTableDatabaseHelper, and applies the same first-row-only
				// rule as the previous action.
				JSONArray ret =	ct.getSAVByKedvId(args.getString(0));
				if (ret != null) {
					callbackContext.success(ret.getJSONObject(0));
				}
				else {
					callbackContext.error("Nem talált a rendszer a kiválasztott kedvezményhez adatot! Hiba kód: OFP1");
				}
			} else if (action.equals("getAllKedvezmeny")) {
				if (checkRunOfflineRefresh(callbackContext)) {
					callbackContext.error("Háttérben éppen offline törzs frissités zajlik!");
					return true;
				}
				KedvTable kedvTable = new KedvTable();
				JSONObject json= new JSONObject();
				// All discount rows are returned under the single key KDATA.
				json.put("KDATA",kedvTable.getAllRow(VevoiTablet.offlineSqlite3DB.getReadableDatabase()));
				// Hiba esetén az adatok nem kelleneneK VISSZA _ NEM SIKERÜLT
				callbackContext.success(json);

			}  else if (action.equals("getAllTKedvezmeny")) {
				if (checkRunOfflineRefresh(callbackContext)) {
					callbackContext.error("Háttérben éppen offline törzs frissités zajlik!");
					return true;
				}
				TKedvTable tKedvTable = new TKedvTable();
				JSONObject json= new JSONObject();
				// Same shape as getAllKedvezmeny, under the key TKDATA.
				json.put("TKDATA",tKedvTable.getAllRow(VevoiTablet.offlineSqlite3DB.getReadableDatabase()));
				// Hiba esetén az adatok nem kelleneneK VISSZA _ NEM SIKERÜLT
				callbackContext.success(json);
			} else if (action.equals("getArticlesByPackage")) {
				if (checkRunOfflineRefresh(callbackContext)) {
					callbackContext.error("Háttérben éppen offline törzs frissités zajlik!");
					return true;
				}

				cordova.getThreadPool().execute(new Runnable() {
					public void run() {
						try {

							TKedvCikTable tkc = new TKedvCikTable();
							JSONArray jsonArray = tkc.getArticlesByPackage(VevoiTablet.offlineSqlite3DB.getReadableDatabase(), args.getString(0));
							JSONObject json = new JSONObject();
							// This envelope has only sEcho and aaData, with no count fields.
							json.put("sEcho", 1);
							json.put("aaData", jsonArray);
							callbackContext.success(json);
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (NotFoundColumnTypeException e) {
							e.printStackTrace();
						} catch (NotFoundPrimaryKeyColumnNameException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

			} else if (action.equals("getKedvezmenyekEgyebTablak")) {
				if (checkRunOfflineRefresh(callbackContext)) {
					callbackContext.error("Háttérben éppen offline törzs frissités zajlik!");
					return true;
				}

				KPTable kp = new KPTable();
				KKPTable kkp = new KKPTable();
				KKCTable kkc = new KKCTable();
				JSONObject json = new JSONObject();
				// The three tables are read one after another and returned together under KP, KKP
				// and KKC.
				json.put("KP", kp.getAllRow(VevoiTablet.offlineSqlite3DB.getReadableDatabase()));
				json.put("KKP",kkp.getAllRow(VevoiTablet.offlineSqlite3DB.getReadableDatabase()));
				json.put("KKC",kkc.getAllRow(VevoiTablet.offlineSqlite3DB.getReadableDatabase()));
				// Hiba esetén az adatok nem kelleneneK VISSZA _ NEM SIKERÜLT
				callbackContext.success(json);
			} else if (action.equals("getAllSzakraktar")) {
				if (checkRunOfflineRefresh(callbackContext)) {
					callbackContext.error("Háttérben éppen offline törzs frissités zajlik!");
					return true;
				}

				SzakraktarTable st = new SzakraktarTable();
				JSONArray jsonArray= st.getAllRow(VevoiTablet.offlineSqlite3DB.getReadableDatabase());
				// Hiba esetén az adatok nem kelleneneK VISSZA _ NEM SIKERÜLT
				JSONObject json = new JSONObject();
				// The rows are wrapped under aaData alone.
				json.put("aaData", jsonArray);
				callbackContext.success(json);
			} else if (action.equals("offlineLogin")) {
				// Argument order is user name, password, company id; the name is upper-cased and
				// the password hashed before any comparison.
				final String cegid = args.getString(2);
				final String userNev = args.getString(0).toUpperCase();
				final String password = md5(args.getString(1));

				// Each stored value defaults to empty, so before any credentials are saved the
				// comparison below fails unless every input matches an empty string.
				String offline_username = PreferenceManager.getDefaultSharedPreferences(cordova.getActivity()).getString(OfflineUserHelper.SHAREDPREFERENC_OFFLINE_USERNAME, "");
				String offline_password = PreferenceManager.getDefaultSharedPreferences(cordova.getActivity()).getString(OfflineUserHelper.SHAREDPREFERENC_OFFLINE_PASSWORD, "");
				String offline_cegId = PreferenceManager.getDefaultSharedPreferences(cordova.getActivity()).getString(OfflineUserHelper.SHAREDPREFERENC_OFFLINE_CEGID, "");
				String offline_userId = PreferenceManager.getDefaultSharedPreferences(cordova.getActivity()).getString(OfflineUserHelper.SHAREDPREFERENC_OFFLINE_USERID, "");
				String offline_userJogok = PreferenceManager.getDefaultSharedPreferences(cordova.getActivity()).getString(OfflineUserHelper.SHAREDPREFERENC_OFFLINE_USER_JOGOK, "");

				// Itt i felülírjuk a login nevet ha a let.db helyettesitett volt
				if (VevoiTablet.isHelyettesitettDB(cordova.getActivity())) {
					if (!VevoiTablet.hasEredetiHelyettesitettUserId(cordova.getActivity())) {
						callbackContext.error("INVALID_HELYETTESITETT_OFFLINE_DB");
						return false;
					}
					// For a replaced DB the login name to match is the replaced user's, not the
					// stored offline user name.
					offline_username = VevoiTablet.getHelyettesitettLoginName(cordova.getActivity());
				}

				// The name match ignores case because both sides are upper-cased. The password
				// must equal the stored hash exactly, so it has to have been produced by md5
				// below.
				if (!(offline_username.toUpperCase().equals(userNev) && offline_password.equals(password) && offline_cegId.equals(cegid)) ) {
					callbackContext.error("");
					return false;
				}

				// A lejarat datumot csak ertelmezzuk, nem ellenorizzuk
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// Both parses only validate formats; a malformed expiry date throws
				// ParseException, and the outer catch turns that into "HIBA", so login fails.
				sdf.parse(OfflineUserHelper.getLejarat(cordova.getActivity()));
				sdf.parse(sdf.format(new Date()));


				// For a replaced DB the owner id stands in for the user id and is also saved as
				// the current user id, which later owner-id comparisons rely on.
				if (VevoiTablet.isHelyettesitettDB(cordova.getActivity()) && VevoiTablet.hasEredetiHelyettesitettUserId(cordova.getActivity())) { // ha true akkor a helyettesiteti db erteke true
					// ha helyettesites akkor neem az eredetiti hanem atoban helyettesiititett user ID ertek kell
					offline_userId = PreferenceManager.getDefaultSharedPreferences(cordova.getActivity()).getString("OFFLINE_DB_OWNER_ID",""); // User id + sek ID is egyben
					PreferenceManager.getDefaultSharedPreferences(cordova.getActivity()).edit().putString(GPSBackgroundServiceCordovaPlugin.SHAREDPREFERENC_CURRENT_USER_ID_KEY, offline_userId).commit();
				}
				// The reply carries the stored rights string and the effective user id.
				JSONObject json = new JSONObject();
				json.put("jogok", offline_userJogok);
				json.put("userid", offline_userId);
				callbackContext.success(json);
				return true;
			} else if (action.equals("datepickerDialogWithDatePaseCheck")) {
				// Argument order is title args[0], message args[1], button text args[2]; the
				// dialog answers the callback itself.
				datepickerDialogWithDatePaseCheck(args.getString(1), args.getString(0), args.getString(2), callbackContext);
				return true;
			}  else   if (action.equals("getDeviceUUID")) {
				// Falls through to the final return true like the other branches without a return.
				callbackContext.success(VevoiTablet.getUUID(cordova.getActivity()));
			}

		} catch (Throwable e) {
			e.printStackTrace();
			callbackContext.error( "HIBA");
			return false;

		}

		return true;
	}
	
	/**
	 * Prepends a fixed prefix to the input, hashes it with MD5 and returns 32 lowercase hex
	 * digits, or an empty string if MD5 is unavailable.
	 */
	public static final String md5(String input) {
		String ret = "";
		try {
			input = "YOUR_MD5_SALT" + input;
		    MessageDigest md = MessageDigest.getInstance("MD5");
		    // getBytes uses the platform default charset, so the hash of non-ASCII input depends
		    // on that charset.
		    md.update(input.getBytes());
		    
		    byte[] digest = md.digest();
		    StringBuilder sb = new StringBuilder();
		    for (byte b : digest) {
		        // Masking with 0xFF makes each byte unsigned before conversion: byte -1 gives 255
		        // and "ff", byte 10 gives "a", which the padding loop turns into "0a".
		        String hex = Integer.toHexString(b & 0xFF);
		        while (hex.length() < 2) hex = "0" + hex;
		        sb.append(hex);
		    }
		    
		    ret =  sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		return ret;
		}
	 /**
	  * Ignores its argument and returns only the static running-pull flag.
	  */
	 private boolean checkRunOfflineRefresh(CallbackContext callbackContext) {
		 return OfflineSqlite3DB.isRemotePullRun();
	 }

	/**
	 * Shows a date picker preset to tomorrow and replies with the chosen date as {date:
	 * "yyyy-MM-dd"}, rejecting any day before today.
	 */
	public synchronized void datepickerDialogWithDatePaseCheck(final String message, final String title, final String buttonText, final CallbackContext callbackContext) {
		final CordovaInterface cordova = this.cordova;
		final JSONObject result = new JSONObject();

		final Calendar c = Calendar.getInstance();
		final int CURR_YEAR = c.get(Calendar.YEAR);
		// Calendar months are zero-based, so today's month is shifted to 1..12 here for the
		// yyyyMMdd comparison.
		final int CURR_MONTH = c.get(Calendar.MONTH) + 1;
		final int CURR_DAY = c.get(Calendar.DAY_OF_MONTH);
		// c moves to tomorrow only after today's fields are read; reversing the order would make
		// tomorrow the earliest allowed day.
		c.add(Calendar.DATE, 1);
		final int year = c.get(Calendar.YEAR);
		// Stays zero-based because DatePickerDialog takes zero-based months.
		final int month = c.get(Calendar.MONTH);
		final int day = c.get(Calendar.DAY_OF_MONTH);

		Runnable r = new Runnable() {
			public void run() {
				final DatePickerDialog datePickerDialog = new DatePickerDialog(cordova.getActivity(), new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker datePicker, int year, int month, int day) {
						Log.d("GPSService","set dayyyyypicker");
					}
				}, year,  month, day);
				datePickerDialog.setTitle(title);
				datePickerDialog.setMessage(message);

				// Replaces the positive button so the picker stays usable if the date is rejected.
				datePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, buttonText, new DialogInterface.OnClickListener() {
					@SuppressLint("NewApi")
					public void onClick(DialogInterface dialog, int which) {

						if(which == DialogInterface.BUTTON_POSITIVE) {
							try {
								DatePicker dp = datePickerDialog.getDatePicker();
								String YEAR =""+dp.getYear();
								// Month and day are zero-padded so the digit string always has
								// eight digits; otherwise month 1 day 12 and month 11 day 2 would
								// both produce the same digits.
								String MONTH =""+(dp.getMonth()+1);
								if (MONTH.length()==1) {
									MONTH = "0"+MONTH;
								}
								String DAY =""+dp.getDayOfMonth();
								if (DAY.length()==1) {
									DAY = "0"+DAY;
								}

								String CURR_YEARS = ""+CURR_YEAR;
								String CURR_MONTHS = ""+CURR_MONTH;
								if (CURR_MONTHS.length()==1) {
									CURR_MONTHS = "0"+CURR_MONTHS;
								}
								String CURR_DAYS = ""+CURR_DAY;
								if (CURR_DAYS.length()==1) {
									CURR_DAYS = "0"+CURR_DAYS;
								}
								Log.d("GPSService", CURR_YEARS+""+CURR_MONTHS+""+CURR_DAYS);
								Log.d("GPSService",YEAR+""+MONTH+""+DAY);
								// A kivalasztott datum nem lehet a mai napnal korabbi
								if (Integer.parseInt(CURR_YEARS+""+CURR_MONTHS+""+CURR_DAYS) > Integer.parseInt(YEAR+""+MONTH+""+DAY)) {
									AlertDialog.Builder dlg = new AlertDialog.Builder(cordova.getActivity());
									dlg.setMessage("Dátum nem lehet a múltban!");
									dlg.setTitle("Figyelmeztetés");
									dlg.setCancelable(true);
									// Closing or cancelling the warning reopens the picker, and
									// the return below sends no reply, so the user has to pick
									// again.
									dlg.setPositiveButton("Bezárás", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											datePickerDialog.show();
										}
									});
									dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(DialogInterface dialog) {
											datePickerDialog.show();
										}
									});
									dlg.show();
									return;
								}

								// The picker is dismissed only after the date passed the check.
								datePickerDialog.dismiss();

								result.put("date", YEAR+"-"+MONTH+"-"+DAY);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Only this path replies; closing the picker another way sends nothing
							// to JavaScript.
							callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, result));
						}
					}
				});

				datePickerDialog.show();
			}
		};
		// The dialogs are built and shown on the UI thread, so the whole flow is posted there.
		this.cordova.getActivity().runOnUiThread(r);

	}


}
