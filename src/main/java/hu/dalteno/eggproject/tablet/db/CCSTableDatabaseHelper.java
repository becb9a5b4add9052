/*
 * Keeps two SQLite tables in one database, CCS (CCS_id with CCS_nev) and CCSOP (pairs of CCS_id
 * and CIK_id), filled from a paged remote HTTP endpoint and read by lookup queries. remotePullData
 * runs remotePullDataCCS and then remotePullDataCCSOP. Each empties its table, posts pages 0, 1,
 * 2, … until a page returns an empty DATA collection, and writes each page as batched multi-row
 * INSERT statements. A static run flag here, and the run flag on CCSOPTableDatabaseHelper, make a
 * second call return true at once while a pull is marked running; each return path clears the flag
 * again. The lookup methods join CCS to CCSOP on CCS_id and match the group id or name with LIKE.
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
import java.util.List;
import java.util.Map;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class CCSTableDatabaseHelper extends SQLiteOpenHelper {
    static final String dbName = "vevoiTabletCCSTableDB";
    static final String TABLE = "CCS";
    static final String CM_ROW_ID = "CCS_id";
    static final String CM_CCS_nev = "CCS_nev";

    /**
     * Static, so it is shared by every instance in the process; it is set while remotePullDataCCS
     * is downloading and read through isRun.
     */
    private static boolean run = false;

    public CCSTableDatabaseHelper(Context context) {
        // The version passed is 5; when the stored database has a lower version, onUpgrade drops
        // and recreates both tables, so all downloaded rows are gone until the next pull.
        super(context, dbName, null, 5);
    }

    /**
     * Empties both tables on one writable connection and closes it; the pull methods call this
     * from their catch blocks.
     */
    public void deleteAllRow() {
        SQLiteDatabase db = this.getWritableDatabase();
        deleteAllRowCCS(db);
        deleteAllRowCCSOP(db);
        db.close();
    }

    private void deleteAllRowCCSOP(SQLiteDatabase db) {
        db.execSQL("delete from " + "CCSOP");
    }

    private void deleteAllRowCCS(SQLiteDatabase db) {
        db.execSQL("delete from " + TABLE);
    }


	public boolean remotePullData(String user_id, String currentCegId, Context context) {
		// Each pull opens and closes its own connection and manages its own run flag, so the two
		// do not share state beyond the database file.
		Boolean CCS = remotePullDataCCS(user_id, currentCegId, context);
		Boolean CCSOP = remotePullDataCCSOP(user_id, currentCegId, context);
		// Both pulls always run, and the result is true only if both succeeded.
		return CCS && CCSOP;
	}

	/**
	 * When run is already set this returns true without contacting the server or touching the
	 * table, so a true result alone does not show that new data was written.
	 */
	public boolean remotePullDataCCS(String user_id, String currentCegId, Context context) {
		
		// ha fut a szinkronizálás akkor nem indul újbol egy
		if(run){
			return true;
		}
		
		Log.d("GPSService", "Cikkcsoport start remote pull data");
		
		// Set before any work so that overlapping callers take the early return above; every
		// return below clears it again.
		run = true;

		SQLiteDatabase db = this.getWritableDatabase();


		NotificationHelper notificationHelper;
		notificationHelper = (new NotificationHelperBuilder()).createNotificationHelper(context);

		DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(db, TABLE);


		try {
			int index = 1;
			int page = 0;


			Log.d("GPSService", "Cikkcsoport start delete all row");
			notificationHelper.createProgressNotification(context, "Cikkcsoportok frissítése", "Frissités...");

			// The table is emptied before the first page is fetched, so during the download CCS
			// holds only the pages written so far.
			deleteAllRowCCS(db);

			boolean goOn = false;

			// Adatok lekérdezése coremodulból és bejárása
			do {

				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpPost post = new HttpPost(VevoiTablet.APP_URL + "MobileCore.php?requestType=" + "OFFLINE_GETCCS_REQUEST");

				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

				params.add(new BasicNameValuePair("user_id", user_id));
				params.add(new BasicNameValuePair("cegid", currentCegId));
				params.add(new BasicNameValuePair("sekid", OfflineHelper.getOfflineUserSekId(context)));
				// The post-increment sends the current value and then advances it: the first
				// request carries page 0, while the log line below already prints 1.
				params.add(new BasicNameValuePair("page", page++ + ""));


				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

				// The network check is repeated for every page; if the connection drops
				// mid-download this branch returns false, and the pages already inserted stay in
				// the table because only the catch block empties it.
				if (NetworkUtils.isNetworkAvailable(context)) {

					Log.d("GPSService", "Cikkcsoportok remote pull: START PAGE: " + page);

					BasicResponseHandler responseHandler = new BasicResponseHandler();

					String returnJSONString = httpClient.execute(post, responseHandler);

					// An empty body also ends the pull with false, keeping the rows of earlier
					// pages.
					if (returnJSONString.length() == 0) {
						Log.d("GPSService", "Cikkcsoportok remote pull: nem jott vissza json!");
						notificationHelper.createProgressEndNotification(context, "Cikkcsoportok frissítése", "HIBA! Hibakód: CCSTDH4");
						run = false;
						return false;
					}

					Log.d("GPSService", "Cikkcsoportok start parse json");
					InputStream input = new ByteArrayInputStream(returnJSONString.getBytes());
					JsonReader jsonReader = new JsonReader(new InputStreamReader(input, "UTF-8"));


					Gson gson = new Gson();

					Type type = new TypeToken<DefaultJsonReponse>() {
					}.getType();


					// Gson reads the body into DefaultJsonReponse; getDATA gives one map per row,
					// keyed by the column names read below.
					DefaultJsonReponse defaultJsonReponse = gson.fromJson(jsonReader, type);

					int size = defaultJsonReponse.getDATA().size();

					Collection<Map<String, Object>> cikkparameters = defaultJsonReponse.getDATA();

					// The loop ends after the first page whose DATA is empty, so the last request
					// always inserts nothing.
					goOn = cikkparameters.size() > 0;

					int cikkIndex = 0;

					// Locking is switched back on in the finally block, which runs on every exit
					// from the try.
					db.setLockingEnabled(false);
					// Each batch is one statement of the form INSERT INTO 'CCS' (...) VALUES
					// (a,b),(c,d),...;.
					String head = "INSERT INTO 'CCS' ('" + CM_ROW_ID + "','" + CM_CCS_nev + "') VALUES ";
					StringBuilder bd = new StringBuilder(10000);
					bd.append(head);

					Iterator<Map<String, Object>> cgI = cikkparameters.iterator();
					while (cgI.hasNext()) {
						Map<String, Object> parameters = cgI.next();

						bd.append("(");
						// sqlEscapeString wraps each value in single quotes and doubles any quote
						// inside it, so a name containing an apostrophe stays one SQL literal.
						bd.append(
								DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(parameters.get("CCS_id"))) + ","
										+ DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(parameters.get("CCS_nev")))
						);
						bd.append(")");
						// Row 0 always gets a comma; rows 200, 400, … end their statement with ";"
						// and run it. For a page of 450 rows this runs statements of 201 rows
						// (0–200) and 200 rows (201–400), and leaves 49 rows (401–449) for the
						// block after the loop.
						if (cikkIndex > 0 && cikkIndex % 200 == 0) {
							bd.append(";");
							Log.d("GPSService", "Cikkcsoportok feldolgozas: " + index);
							db.execSQL(bd.toString());
							bd = new StringBuilder(10000);
							bd.append(head);
							// Progress is the share of this page already written, e.g. row 200 of
							// 450 gives 44.
							Double percent = (double) cikkIndex / (double) size * 100.0;
							notificationHelper.createProgressNotification(context, "Cikkcsoportok frissítése", "Frissités... (" + page + ")", percent.intValue());
						}
						else {
							bd.append(",");
						}

						index++;
						cikkIndex++;
					}

					// After the loop the builder holds only the head (when the last row triggered
					// a flush, e.g. exactly 201 rows) or values ending in a trailing comma, which
					// is dropped before the closing ";".
					if (bd.length() > head.length()) {
						bd.deleteCharAt(bd.length() - 1);
						bd.append(";");
						db.execSQL(bd.toString());
					}

					Log.d("GPSService", "Cikkcsoportok end remote pull data");

				}
				else {
					Log.d("GPSService", "Cikkcsoportok remote pull: not found internet!");
					notificationHelper.createProgressEndNotification(context, "Cikkcsoportok frissítése", "HIBA! Nincs internet kapcsolat! Hibakód: CCSTDH3");
					run = false;
					return false;
				}


			} while(goOn);


			notificationHelper.createProgressEndNotification(context, "Cikkcsoportok frissítése", "Frissítés befejezve!");

		} catch (Throwable e) {
			notificationHelper.createProgressCancelNotification();


			// részletesebb hibajelentés dobása
			if (e instanceof JSONException) {
				NotificationHelper errorNotifHelper = (new NotificationHelperBuilder()).createNotificationHelper(context);
				errorNotifHelper.createSimpleNotification(context, "HIBA", "Az offline Cikkcsoportok adatok letöltése közben hiba keletkezett!\n Kérjük jelezze a support szolgálatnak! HIBA KÓD: CCSTDH1");
			}
			else {
				NotificationHelper errorNotifHelper = (new NotificationHelperBuilder()).createNotificationHelper(context);
				errorNotifHelper.createSimpleNotification(context, "HIBA", "Az offline Cikkcsoportok adatok letöltése közben hiba keletkezett!\n Kérjük jelezze a support szolgálatnak! HIBA KÓD: CCSTDH2(" + e.getMessage() + ")");
			}

			e.printStackTrace();

			// hiba esetén ürítsük ki az adatokat
			deleteAllRow();
			run = false;

			return false;

		} finally {
			// Also runs after the early returns for an empty body or missing network, so the
			// connection is closed on those paths too.
			db.setLockingEnabled(true);
			ih.close();
			db.close();
		}

		run = false; // szinkronizálás befejezve
		return true;
	}



	/**
	 * Same flow as remotePullDataCCS for the CCSOP table, but guarded by
	 * CCSOPTableDatabaseHelper.run instead of this class's flag, so the two pulls do not block
	 * each other.
	 */
	public boolean remotePullDataCCSOP(String user_id, String currentCegId, Context context) {

		// ha fut a szinkronizálás akkor nem indul újbol egy
		if(CCSOPTableDatabaseHelper.run){
			return true;
		}

		Log.d("GPSService", "Cikkcsoport2 start remote pull data");

		CCSOPTableDatabaseHelper.run = true;



		SQLiteDatabase db = this.getWritableDatabase();

		NotificationHelper notificationHelper;
		notificationHelper = (new NotificationHelperBuilder()).createNotificationHelper(context);


		DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(db, "CCSOP");


		try {
			int index = 1;
			int page = 0;


			Log.d("GPSService", "Cikkcsoport2 start delete all row");
			notificationHelper.createProgressNotification(context, "Cikkcsoportok frissítése", "Frissités...");

			deleteAllRowCCSOP(db);


			boolean goOn = false;

			// Adatok lekérdezése coremodulból és bejárása
			do {

				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpPost post = new HttpPost(VevoiTablet.APP_URL + "MobileCore.php?requestType=" + "OFFLINE_GETCCSOP_REQUEST");

				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

				params.add(new BasicNameValuePair("user_id", user_id));
				params.add(new BasicNameValuePair("cegid", currentCegId));
				params.add(new BasicNameValuePair("sekid", OfflineHelper.getOfflineUserSekId(context)));
				params.add(new BasicNameValuePair("page", page++ + ""));


				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

				if (NetworkUtils.isNetworkAvailable(context)) {

					Log.d("GPSService", "Cikkcsoportok2 remote pull: START PAGE: " + page);

					BasicResponseHandler responseHandler = new BasicResponseHandler();

					String returnJSONString = httpClient.execute(post, responseHandler);

					if (returnJSONString.length() == 0) {
						Log.d("GPSService", "Cikkcsoportok2 remote pull: nem jott vissza json!");
						notificationHelper.createProgressEndNotification(context, "Cikkcsoportok2 frissítése", "HIBA! Hibakód: CCSOPTDH4");
						CCSOPTableDatabaseHelper.run = false;
						return false;
					}

					Log.d("GPSService", "Cikkcsoportok2 start parse json");
					InputStream input = new ByteArrayInputStream(returnJSONString.getBytes());
					JsonReader jsonReader = new JsonReader(new InputStreamReader(input, "UTF-8"));


					Gson gson = new Gson();

					Type type = new TypeToken<DefaultJsonReponse>() {
					}.getType();


					DefaultJsonReponse defaultJsonReponse = gson.fromJson(jsonReader, type);

					int size = defaultJsonReponse.getDATA().size();

					Collection<Map<String, Object>> cikkparameters = defaultJsonReponse.getDATA();

					goOn = cikkparameters.size() > 0;

					int cikkIndex = 0;

					db.setLockingEnabled(false);
					// CM_ROW_ID supplies the CCS_id column name here; each row links one group id
					// to one CIK_id.
					String head = "INSERT INTO 'CCSOP' ('" + CM_ROW_ID + "','" + "CIK_id" + "') VALUES ";
					StringBuilder bd = new StringBuilder(10000);
					bd.append(head);

					Iterator<Map<String, Object>> cgI = cikkparameters.iterator();
					while (cgI.hasNext()) {
						Map<String, Object> parameters = cgI.next();


						bd.append("(");
						bd.append(
								DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(parameters.get("CCS_id"))) + ","
										+ DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(parameters.get("CIK_id")))
						);
						bd.append(")");
						// Same batching as the CCS loop: the first statement holds 201 rows and
						// later ones 200, with the remainder written after the loop.
						if (cikkIndex > 0 && cikkIndex % 200 == 0) {
							bd.append(";");
							Log.d("GPSService", "Cikkcsoportok2 feldolgozas: " + index);
							db.execSQL(bd.toString());
							bd = new StringBuilder(10000);
							bd.append(head);
							Double percent = (double) cikkIndex / (double) size * 100.0;
							notificationHelper.createProgressNotification(context, "Cikkcsoportok2 frissítése", "Frissités... (" + page + ")", percent.intValue());
						}
						else {
							bd.append(",");
						}

						index++;
						cikkIndex++;
					}

					if (bd.length() > head.length()) {
						bd.deleteCharAt(bd.length() - 1);
						bd.append(";");
						db.execSQL(bd.toString());
					}

					Log.d("GPSService", "Cikkcsoportok2 end remote pull data");

				}
				else {
					Log.d("GPSService", "Cikkcsoportok2 remote pull: not found internet!");
					notificationHelper.createProgressEndNotification(context, "Cikkcsoportok2 frissítése", "HIBA! Nincs internet kapcsolat! Hibakód: CCSOPTDH3");
					CCSOPTableDatabaseHelper.run = false;
					return false;
				}


			} while (goOn);


			notificationHelper.createProgressEndNotification(context, "Cikkcsoportok2 frissítése", "Frissítés befejezve!");

		} catch (Throwable e) {
			notificationHelper.createProgressCancelNotification();


			// részletesebb hibajelentés dobása
			if (e instanceof JSONException) {
				NotificationHelper errorNotifHelper = (new NotificationHelperBuilder()).createNotificationHelper(context);
				errorNotifHelper.createSimpleNotification(context, "HIBA", "Az offline Cikkcsoportok adatok letöltése közben hiba keletkezett!\n Kérjük jelezze a support szolgálatnak! HIBA KÓD: CCSOPTDH1");
			}
			else {
				NotificationHelper errorNotifHelper = (new NotificationHelperBuilder()).createNotificationHelper(context);
				errorNotifHelper.createSimpleNotification(context, "HIBA", "Az offline Cikkcsoportok adatok letöltése közben hiba keletkezett!\n Kérjük jelezze a support szolgálatnak! HIBA KÓD: CCSOPTDH2(" + e.getMessage() + ")");
			}

			e.printStackTrace();

			// hiba esetén ürítsük ki az adatokat
			deleteAllRow();
			CCSOPTableDatabaseHelper.run = false;

			return false;

		} finally {
			db.setLockingEnabled(true);
			ih.close();
			db.close();
		}

		CCSOPTableDatabaseHelper.run = false; // szinkronizálás befejezve
		return true;
	}



	public static String getDbname() {
		return dbName;
	}

	/**
	 * Reports only the CCS pull; the CCSOP pull is tracked by the flag on
	 * CCSOPTableDatabaseHelper.
	 */
	public static boolean isRun() {
		return run;
	}



	/**
	 * Neither table has a key or unique constraint, so duplicate rows sent by the server are
	 * stored as they are.
	 */
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE
				+ " (" + CM_ROW_ID + " INTEGER,"
				+ CM_CCS_nev + " TEXT )"
		);
		db.execSQL("CREATE TABLE CCSOP (CCS_id INTEGER,CIK_id TEXT )");
	}

	/**
	 * Drops both tables and recreates them.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		db.execSQL("DROP TABLE IF EXISTS CCSOP");
		onCreate(db);
	}


	/**
	 * True when the given CIK_id is linked to a CCS row whose id contains cikkCsoportId as text;
	 * the % on both sides makes "12" also match ids 112 or 120. The cursor is closed but the
	 * connection is left open.
	 */
	public Boolean searchByCikkCsoportId(String cikkId, String cikkCsoportId){
		final String getByCikkCsId =
				"select * from " +
				TABLE+","+"CCSOP" + " where "
						+TABLE+"."+ CM_ROW_ID + " LIKE ?"+" AND "
						+TABLE+"."+CM_ROW_ID+" = "+ "CCSOP." + CM_ROW_ID+" AND "
						+"CCSOP"+"."+"CIK_id"+" = ?";

		SQLiteDatabase db;
		Cursor f = null;

		db = this.getReadableDatabase();

		// The CCS_id column is INTEGER, so LIKE compares its text form against the pattern.
		f = db.rawQuery(getByCikkCsId, new String[] { "%" + cikkCsoportId + "%", String.valueOf(cikkId) });

		boolean found = f.moveToFirst();
		f.close();
		return found;
	}
	/**
	 * Builds a comma-separated list of quoted CIK_id values, such as 'a','b', for groups whose id
	 * contains cikkCsoportId; LIMIT caps it at 100 values, and it is "" when nothing matches.
	 */
	public String getCikkIdsByCikkCsoportId(String cikkCsoportId){
		final String getByCikkCsId =
				"select CCSOP.CIK_id from " +
						TABLE+","+"CCSOP" + " where "
						+TABLE+"."+ CM_ROW_ID + " LIKE ?"+" and "
						+TABLE+"."+CM_ROW_ID+" = "+"CCSOP." + CM_ROW_ID +" LIMIT 100";

		StringBuilder ids = new StringBuilder();

		SQLiteDatabase db;
		Cursor f = null;

		db = this.getReadableDatabase();

		f = db.rawQuery(getByCikkCsId, new String[] { "%" + cikkCsoportId + "%" });

		// moveToFirst is false on an empty result, which leads to the empty-string return below.
		if (f.moveToFirst()) {
			while (f.isAfterLast() == false) {
				if (ids.length() > 0) {
					ids.append(",");
				}
				ids.append("'" + f.getString(0) + "'");
				f.moveToNext();
			}
			f.close();
			db.close();
			return ids.toString();
		}
		f.close();
		return "";
	}

	/**
	 * The five arguments must follow the order of the placeholders: the four LIKE patterns of
	 * createCikkCsoportEkezetites (typed name, typed name, capitalized, capitalized), then the
	 * CIK_id. Only the stored name is stripped of accents, so a term typed without accents such as
	 * "kes" can match a stored "kés", but not the other way round.
	 */
	public Boolean searchByCikkCsoportNev(String cikkId, String cikkCsoportNev){
		String capitalized = CikktorzsDatabaseHelper.capitalize(cikkCsoportNev);
		final String getByCikkCsId =
				"select * from " +
						TABLE+","+"CCSOP" + " where "
						+createCikkCsoportEkezetites()
						+" AND "
						+TABLE+"."+CM_ROW_ID+" = "+ "CCSOP." + CM_ROW_ID+" AND "
						+"CCSOP"+"."+"CIK_id"+" = ?";

		SQLiteDatabase db;
		Cursor f = null;

		db = this.getReadableDatabase();

		f = db.rawQuery(getByCikkCsId, new String[] {
				"%" + cikkCsoportNev + "%",
				"%" + cikkCsoportNev + "%",
				"%" + capitalized + "%",
				"%" + capitalized + "%",
				String.valueOf(cikkId) });

		boolean found = f.moveToFirst();
		f.close();
		return found;
	}



	/**
	 * Name filter matching the name as typed and capitalized, with and without Hungarian accents.
	 * Takes four LIKE parameters: name, name, capitalized name, capitalized name.
	 */
	private String createCikkCsoportEkezetites() {

		// The nested REPLACE calls map each listed accented vowel, upper and lower case, to its
		// plain letter before LIKE compares the name.
		return "("+TABLE+"."+ CM_CCS_nev + " LIKE ?"
				+" OR "+ "REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE("+TABLE+"."+CM_CCS_nev+", 'á', 'a'), 'Á', 'A'), 'é', 'e'), 'É', 'E'), 'í', 'i'), 'Í', 'I'), 'ó', 'o'), 'Ó', 'O'), 'ö', 'o'), 'õ', 'o'), 'Ő', 'O'), 'Õ', 'O'), 'ő', 'o'), 'ú', 'u'), 'Ú', 'U'), 'ü', 'u'), 'Ű', 'U'), 'ű', 'u'), 'Ö', 'O'), 'Ü', 'U') LIKE ?"
				+" OR "+TABLE+"."+CM_CCS_nev+" LIKE ? "
				+" OR "+ "REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE("+TABLE+"."+CM_CCS_nev+", 'á', 'a'), 'Á', 'A'), 'é', 'e'), 'É', 'E'), 'í', 'i'), 'Í', 'I'), 'ó', 'o'), 'Ó', 'O'), 'ö', 'o'), 'õ', 'o'), 'Ő', 'O'), 'Õ', 'O'), 'ő', 'o'), 'ú', 'u'), 'Ú', 'U'), 'ü', 'u'), 'Ű', 'U'), 'ű', 'u'), 'Ö', 'O'), 'Ü', 'U') LIKE ?)";

	}

}
