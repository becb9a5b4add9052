/*
 * Keeps a local SQLite table that maps a PA_id integer to a KEDV_id text, refills it from the
 * server page by page and reads it back one id at a time. remotePullData empties the table and
 * then posts user_id, cegid, a session id from OfflineHelper and a rising page number. It parses
 * each JSON reply with Gson into a DefaultJsonReponse and writes its DATA rows with batched
 * multi-row INSERT statements, stopping at the first page that comes back empty. A static run flag
 * makes a call made during a pull return true at once without pulling. getByPartnerTelephelyId
 * looks up the KEDV_id for one PA_id.
 */
package hu.dalteno.eggproject.tablet.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import hu.dalteno.eggproject.tablet.NetworkUtils;
import hu.dalteno.eggproject.tablet.NotificationHelper;
import hu.dalteno.eggproject.tablet.NotificationHelperBuilder;
import hu.dalteno.eggproject.tablet.offline.OfflineHelper;
import hu.dalteno.eggproject.tablet.vevoi.VevoiTablet;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class PartnerKedvezmenyTableDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Set to true while a pull is in progress and set back to false on each path where
	 * remotePullData returns after doing its work; isRun exposes it.
	 */
	private static boolean run = false;

	public static String getDbname() {
		return dbName;
	}

	public static boolean isRun() {
		return run;
	}

	static final String dbName = "vevoiTabletPartnerKedvezmenyTableDB";
	static final String TABLE = "PARTNER_KEDVEZMENY";

	static final String CM_ROW_ID = "PA_id";
	static final String CM_ROW_KEDVID = "KEDV_id";

	/**
	 * The schema version is 5. When it changes, onUpgrade drops and recreates the table, so the
	 * rows are gone until the next remotePullData.
	 */
	public PartnerKedvezmenyTableDatabaseHelper(Context context) {
		super(context, dbName, null, 5);
	}

	//******* ADATOK TOROLVE *****//
	public void deleteAllRow() {
		// Opens the writable database itself and closes it afterwards; the private overload below
		// works on a database the caller already has open.
		SQLiteDatabase db = getWritableDatabase();
		deleteAllRow(db);
		db.close();
	}

	private void deleteAllRow(SQLiteDatabase db) {
		db.execSQL("delete from " + TABLE);
	}

	//******* CREATE **************//
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The table has no key or uniqueness rule, so duplicate PA_id rows from the server are all
		// stored, and a lookup takes whichever match the query returns first.
		db.execSQL("CREATE TABLE " + TABLE + " (" + CM_ROW_ID + " INTEGER, "
				+ CM_ROW_KEDVID + " TEXT)");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	//********** PULL REQUEST **********//

	public boolean remotePullData(String user_id, String cegid,
									 Context context) {
		// A call made while a pull is running reports success without touching the table.
		if (run) return true;
		Log.d("GPSService", "Partnerkedvezmeny start remote pull data");
		run = true;

		Map<String, Object> map;

		SQLiteDatabase db = this.getWritableDatabase();

		NotificationHelperBuilder notifyHelperBuilder = new NotificationHelperBuilder();
		NotificationHelper notificationHelper = notifyHelperBuilder
				.createNotificationHelper(context);

		// next keeps the page loop going while pages carry rows; page is sent and then
		// incremented, so the first request asks for page 0; processed counts rows over all pages
		// for the log and starts at 1.
		boolean next = true;
		int page = 0;
		int processed = 1;
		DatabaseUtils.InsertHelper ih= new DatabaseUtils.InsertHelper(db,TABLE);
		try {
			Log.d("GPSService", "Cikkcsoport start delete all row");
			notificationHelper.createProgressNotification(context,
					"Partnerkedvezmeny frissítése", "Frissités...");
			// The table is emptied before the first request. On the no-network and empty-reply
			// returns, rows already written stay in place; only the catch path empties the table
			// again.
			deleteAllRow(db);

			while (next) {

				DefaultHttpClient httpClient;
				HttpPost httpPost;

				httpClient = new DefaultHttpClient();
				httpPost = new HttpPost(VevoiTablet.APP_URL + "MobileCore.php?requestType=OFFLINE_GETPARTNERKEDVEZMENY_REQUEST");

				ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

				params.add(new BasicNameValuePair("user_id", user_id));
				params.add(new BasicNameValuePair("cegid", cegid));
				params.add(new BasicNameValuePair("sekid",OfflineHelper.getOfflineUserSekId(context)));

				// Because of the post-increment, the later log line and progress text show one
				// more than the page just requested.
				params.add(new BasicNameValuePair("page", "" + page++));
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

				// Connectivity is checked again for every page, after the request is built but
				// before it is sent.
				if (!NetworkUtils.isNetworkAvailable(context)) {
					Log.d("GPSService", "Partnerkedvezmeny remote pull: not found internet!");
					notificationHelper.createProgressEndNotification(
							context,
							"Partnerkedvezmény frissítése",
							"HIBA! Nincs internet kapcsolat! Hibakód: PKTDH3");
					run = false;

					return false;
				}
				Log.d("GPSService", "Partnerkedvezmeny remote pull: START PAGE: " + page);

				BasicResponseHandler responseHandler = new BasicResponseHandler();
				String returnJSONString = httpClient.execute(httpPost, responseHandler);

				// An empty body ends the pull with failure. A status of 300 or above makes
				// BasicResponseHandler throw instead, which lands in the catch block.
				if (returnJSONString.length() == 0) {
					Log.d("GPSService","Partnerkedvezmeny remote pull: nem jott vissza json!");
					notificationHelper.createProgressEndNotification(context,"Partnerkedvezmény frissítése","HIBA! Hibakód: PKTDH4");

					run = false;

					return false;
				}

				Log.d("GPSService", "Partnerkedvezmeny start parse json");

				InputStream remoteIS = new ByteArrayInputStream(returnJSONString.getBytes());

				JsonReader reader = new JsonReader(new InputStreamReader(remoteIS, "UTF-8"));
				Gson gson = new Gson();
				Type collectionType = new TypeToken<DefaultJsonReponse>() {
				}.getType();
				DefaultJsonReponse jsonResponse = gson.fromJson(reader,collectionType);

				int osszesElement = jsonResponse.getDATA().size();
				int counter = 0;
				Double progres = 0.0;
				Collection<Map<String, Object>> data =  jsonResponse.getDATA();

				// A page whose DATA is empty is the stop signal; its rows, if any, are still
				// written below before the loop test fails.
				next = (data.size() > 0);
				Iterator<Map<String, Object>> it = data.iterator();
				db.setLockingEnabled(false);

                // Each row adds "(id,kedv)" followed by a comma, or by a semicolon when a flush
                // runs the statement and starts a new one from this header.
                String insertHead = "INSERT INTO '"+TABLE+"' ('"+CM_ROW_ID+"','"+CM_ROW_KEDVID+"') VALUES ";
                StringBuilder sb =new StringBuilder(10000);
                sb.append(insertHead);

				while (it.hasNext()) {
					map = it.next();
                    sb.append("(");
                    // Both values, PA_id included, go in as escaped quoted strings after passing
                    // through OfflineHelper.isNullReturnEmptyString; the column types decide how
                    // SQLite stores them.
                    sb.append(""+DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(map.get(CM_ROW_ID))));
                    sb.append(","+DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(map.get(CM_ROW_KEDVID))));
                    sb.append(")");
					// A flush happens after the row whose counter is a nonzero multiple of 200.
					// With 450 rows, the first statement holds counters 0–200 (201 rows), the
					// second 201–400 (200 rows), and the last 49 go in after the loop.
					if((counter>0) && ((counter % 200)==0)){
						sb.append(";");
                        Log.d("GPSService", "Partnerkedvezmeny feldolgozas: " + processed);
                        db.execSQL(sb.toString());
                        sb =new StringBuilder(10000);
                        sb.append(insertHead);

						// Progress covers only the current page; for example, counter 400 of 1000
						// elements shows 40.
						progres = ((double)counter/(double)osszesElement)*100.0;
						notificationHelper.createProgressNotification(context,"Partnerkedvezmény frissítése","Frissités... ("+page+")",progres.intValue());
					}else{
                        sb.append(",");
                    }
					counter++;
					processed++;
				}
				// Leftover rows exist only if the builder grew past the header. The trailing comma
				// is swapped for a semicolon; if the last row fell exactly on a flush, only the
				// header remains and nothing runs.
				if(sb.length()>insertHead.length()){
                    sb.deleteCharAt(sb.length()-1);
                    sb.append(";");
                    db.execSQL(sb.toString());
                }

                Log.d("GPSService", "Partnerkedvezmeny end remote pull data");
			}

			notificationHelper.createProgressEndNotification(context,
					"Partnerkedvezmény frissítése", "Frissítés befejezve!");

			run = false;

		} catch (Throwable t) {
			notificationHelper.createProgressCancelNotification();

			if (t instanceof JSONException) {
				NotificationHelperBuilder notificationHelperBuilder = new NotificationHelperBuilder();
				notificationHelper = notificationHelperBuilder
						.createNotificationHelper(context);

				notificationHelper
						.createSimpleNotification(
								context,
								"HIBA",
								"Az offline Partnerkedvezmény adatok letöltése közben hiba keletkezett!\n Kérjük jelezze a support szolgálatnak! HIBA KÓD: PKTDH1");
			} else {
				NotificationHelperBuilder notificationHelperBuilder = new NotificationHelperBuilder();
				notificationHelper = notificationHelperBuilder
						.createNotificationHelper(context);

				notificationHelper
						.createSimpleNotification(
								context,
								"HIBA",
								"Az offline Partnerkedvezmény adatok letöltése közben hiba keletkezett!\n Kérjük jelezze a support szolgálatnak! HIBA KÓD: PKTDH2("
										+ t.getMessage() + ")");
			}
			t.printStackTrace();

			deleteAllRow();
			run = false;
			return false;

		} finally {
			// Runs on every exit from the try, including the early returns, so locking is turned
			// back on and the database is closed.
			db.setLockingEnabled(true);
			ih.close();
			db.close();

		}

		return true;
	}

	/**
	 * Returns the first matching KEDV_id, or an empty string when no row matches or reading fails;
	 * PA_ID is bound as a query parameter.
	 */
	public String getByPartnerTelephelyId(String PA_ID) {
		String kedvID = "";
		SQLiteDatabase d = this.getReadableDatabase();
		Cursor cursor = d.rawQuery("select " + CM_ROW_KEDVID + " from " + TABLE+" WHERE "+CM_ROW_ID+" = ?", new String[]{String.valueOf(PA_ID)});
		try {
			if (cursor.moveToFirst()) {
				kedvID = cursor
						.getString(cursor.getColumnIndex(CM_ROW_KEDVID));
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			cursor.close();
			d.close();
		}

		return kedvID;
	}

}
