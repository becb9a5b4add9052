/*
 * Keeps a local SQLite copy of a two-column text table and refills it from a paged HTTP endpoint.
 * remotePullData empties the table, then asks getNextPage for pages 0, 1, 2 and so on until one
 * comes back with no rows. It writes each page with multi-row INSERT statements built from
 * getHead. A static run flag makes a second call return true at once while a pull is in progress.
 * Progress and errors are shown through NotificationHelper. The other methods insert one row,
 * clear the table or read every row as a JSONArray.
 */
package hu.dalteno.eggproject.tablet.db;

import android.content.ContentValues;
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
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SzakraktarDatabaseHelper extends SQLiteOpenHelper  {

	public static final String dbName = "vevoiTabletSzakraktarDB";

	static final String TABLE = "CIKKTORZS";

	static final String CM_wt = "wt";
	static final String CM_nev = "nev";

	/**
	 * Set while remotePullData is working and cleared on its exits, including getNextPage's
	 * empty-body return; it is a plain static field, so it is shared by all instances.
	 */
	private static boolean run = false;

	public SzakraktarDatabaseHelper(Context context) {
		// Schema version 1; raising it makes onUpgrade drop and recreate the table, losing all
		// rows until the next pull.
		super(context, dbName, null, 1);
	}

	private void loadJSONObject(Cursor c, JSONObject jsonObject)
			throws JSONException {
		jsonObject.put(CM_wt, c.getString(c.getColumnIndex(CM_wt)));
		jsonObject.put(CM_nev, c.getString(c.getColumnIndex(CM_nev)));
	}
	
	/**
	 * Upper-cases only the first character, so "abc" becomes "Abc" while "Abc" and "aBC" keep
	 * their case beyond the first letter; null and "" come back unchanged.
	 */
	public static String capitalize(String s) {
	      if (s == null || s.length() == 0) {
	         return s;
	      }
	      char chars[] = new char[1];
	      s.getChars(0, 1, chars, 0);
	      if (!Character.isUpperCase(chars[0]) ) {
	         StringBuilder builder = new StringBuilder(s.length());
	         builder.append(Character.toUpperCase(chars[0]));
	         builder.append(s.toCharArray(), 1, s.length() - 1);
	         return builder.toString();
	      } else {
	         return s;
	      }
	   }
	
	public Object convertNull(Object obj) {
		if (obj == null) {
			return JSONObject.NULL;
		} else {
			return obj;
		}
	}

	/**
	 * obj must be non-null, since equals is called on it.
	 */
	public Object convertEmptyStringToNull(Object obj) {
		if (obj.equals("")) {
			return JSONObject.NULL;
		} else {
			return obj;
		}
	}

	/**
	 * Opens the database, wraps the single insert in a transaction and closes the database
	 * afterwards; callers that batch many rows should use addRowWithoutTransaction with their own
	 * transaction instead.
	 */
	public void addRow(Map<String, Object> rowLapok) throws JSONException {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		addRowWithoutTransaction(rowLapok, db);
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();

	}
	
	

	public void addRowWithoutTransaction(Map<String, Object> rowLapok,
			SQLiteDatabase db) throws JSONException {
		ContentValues values = new ContentValues();

		// Both values are cast to String, so a map holding another type there throws
		// ClassCastException.
		values.put(CM_wt, (String) rowLapok.get("wt"));
		values.put(CM_nev, (String) rowLapok.get("nev"));
		// CM_wt is passed as the null-column hack, which lets insert still write a row when values
		// is empty.
		db.insert(TABLE, CM_wt, values);

	}

	public void deleteAllRow() {

		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete from " + TABLE);
		db.close();
	}

	/**
	 * Uses the caller's open database and leaves it open, unlike the no-argument overload.
	 */
	public void deleteAllRow(SQLiteDatabase db) {

		db.execSQL("delete from " + TABLE);

	}

	public JSONArray getAllRow() {

		SQLiteDatabase db = this.getReadableDatabase();

		Cursor c = db.rawQuery("select * from " + TABLE, null);
		JSONArray rows = new JSONArray();
		if (c.moveToFirst()) {

			do {

				JSONObject item = new JSONObject();

				try {

					item.put(CM_wt, c.getString(c.getColumnIndex(CM_wt)));
					item.put(CM_nev, c.getString(c.getColumnIndex(CM_nev)));

					rows.put(item);

				} catch (JSONException e) {
					e.printStackTrace();
					c.close();
					db.close();

					return new JSONArray();
				}

			} while (c.moveToNext());

		}

		c.close();
		db.close();

		return rows;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + "(" + CM_wt
				+ " TEXT ," + CM_nev + " TEXT )");
		
		

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The table only holds data copied from the server, so it is dropped rather than migrated.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	public boolean remotePullData(String USER_ID, String CEGID, Context context) {
		
		// A call made while another pull is running reports success without fetching anything.
		if (run) {
			return true;
		}
		
		Log.d("GPSService", "Szakraktar start remote pull data");
		run = true;
		
		NotificationHelper notificationHelper = new NotificationHelperBuilder()
				.createNotificationHelper(context);
		
		String categoryName = "Szakraktár frissítése";

		SQLiteDatabase db = this.getWritableDatabase();
		DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(db, TABLE);

		try {
			int COUNTER = 1;
			int PAGE = -1;
			boolean hasRemoteData = true;

			notificationHelper.createProgressNotification(context, categoryName, "Frissités...");

			
			Log.d("GPSService", "Szakraktar start delete all row");
			// Old rows are removed before the first page is requested; each failure path below
			// clears the table again so that no half-filled copy is kept.
			deleteAllRow(db);

			while (hasRemoteData) {
				PAGE++;

				if (!NetworkUtils.isNetworkAvailable(context)) {
					Log.d("GPSService", "DB AUTO BACKUP RENDELES: not found internet!");

					notificationHelper.createProgressEndNotification(context, categoryName,
							"HIBA! Nincs internet kapcsolat! Hibakód: SZRDH3");

					// Uses the overload that opens its own connection, while db stays open until
					// the finally block.
					deleteAllRow();
					run = false;

					return false;
				}

				DefaultJsonReponse jsonReponse = getNextPage(USER_ID, CEGID, context, notificationHelper, PAGE);

				if (jsonReponse == null) {
					deleteAllRow();
					run = false;
					return false;
				}

				int COUNT_PER_PAGE = jsonReponse.getDATA().size();

				Collection<Map<String, Object>> data = jsonReponse.getDATA();

				// An empty page ends the loop after this pass; with no rows the insert loop and
				// the final flush are skipped, so COUNT_PER_PAGE being zero is never divided by.
				if (data.size() > 0) {
					hasRemoteData = true;
				} else {
					hasRemoteData = false;
				}

				int i = 0;
				
				// Locking stays off for the bulk inserts and is switched back on in the finally
				// block.
				db.setLockingEnabled(false);
				
				// insert into database
				String insertHead = getHead();
				StringBuilder insertSB = new StringBuilder(10000);
				insertSB.append(insertHead);
				
				for (Map<String, Object> product : data) {
					
					insertSB.append("(");		
					// Each value is escaped as an SQL string literal before it goes into the
					// statement text.
					String row_data = 
							DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(product.get("wt"))) + "," 
							+ DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(product.get("nev")));
					insertSB.append(row_data);
					insertSB.append(")");

					// The first flush happens at i = 200 and holds rows 0 to 200 (201 rows); later
					// ones at 400, 600 and so on hold 200 rows each. For a 450-row page: flush at
					// 200, flush at 400, and the remaining 49 rows go out after the loop.
					if (i > 0 && i % 200 == 0) {
						insertSB.append(";");

						Log.d("GPSService", "Szakraktár feldolgozas: " + COUNTER);
						db.execSQL(insertSB.toString());
						
						insertSB = new StringBuilder(10000);
						insertSB.append(insertHead);
						// Progress within the current page, e.g. i = 200 of 450 gives about 44
						// percent.
						Double percent = ((double) i / COUNT_PER_PAGE) * 100;

						notificationHelper.createProgressNotification(context, categoryName,
								"Frissités... (" + PAGE + ")",
								percent.intValue());

					} else {
						insertSB.append(",");
					}
					i++;
					COUNTER++;
				}
				
				// The buffer is longer than the header only if rows were appended since the last
				// flush; the last row was followed by a comma, which is replaced by a semicolon.
				// After an exact flush, such as a 201-row page, nothing is executed.
				if (insertSB.length() > insertHead.length()) {
					insertSB.deleteCharAt(insertSB.length()-1);
					insertSB.append(";");
					db.execSQL(insertSB.toString());
				}

				Log.d("GPSService", "Szakraktar end remote pull data");
			}

			notificationHelper.createProgressEndNotification(context, categoryName,
					"Frissités befejezve!");

			Log.d("GPSService", "Szakraktar remote pull data");
			run = false;
			return true;

		} catch (Throwable e) {

			notificationHelper.createProgressCancelNotification();

			if (e instanceof JSONException) {

				NotificationHelper notificationHelper2 = new NotificationHelperBuilder()
						.createNotificationHelper(context);

				notificationHelper2
						.createSimpleNotification(
								context,
								"HIBA",

								"Az offline Szakraktár adatok letöltése közben hiba keletkezett!\n Kérjük jelezze a support szolgálatnak! HIBA KÓD: SZRDH1");
			} else {
				NotificationHelper notificationHelper2 = new NotificationHelperBuilder()
						.createNotificationHelper(context);

				notificationHelper2
						.createSimpleNotification(
								context,

								"HIBA",

								"Az offline Szakraktár adatok letöltése közben hiba keletkezett!\n Kérjük jelezze a support szolgálatnak! HIBA KÓD: SZRDH2("
										+ e.getMessage() + ")");

			}

			e.printStackTrace();

			deleteAllRow();

			run = false;

			return false;
		} finally {
			
			db.setLockingEnabled(true);
			ih.close();
			db.close();
			
		}

	}
	
	/**
	 * Builds the statement prefix with the table and column names in single quotes, e.g. INSERT
	 * INTO 'CIKKTORZS' ('wt','nev') VALUES.
	 */
	private String getHead() {
		return "INSERT INTO '" + TABLE + "' (" + "'" + CM_wt + "'," + "'" + CM_nev + "') VALUES ";
	}

	/**
	 * Sends user, company, the offline sek id and the page number as a UTF-8 form POST. It returns
	 * null only for an empty response body, after posting an error notification and clearing run
	 * itself. Otherwise it returns whatever Gson builds from the body.
	 */
	private DefaultJsonReponse getNextPage(String USER_ID, String CEGID, Context context, NotificationHelper notificationHelper, int PAGE)
			throws UnsupportedEncodingException, IOException, ClientProtocolException {
		
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(VevoiTablet.APP_URL + "MobileCore.php?requestType=OFFLINE_GETSZAKRAKTAR_REQUEST");
    	
		List<NameValuePair> nameValuePair =  new ArrayList<NameValuePair>();  
		 
   	 	//Add Parameters
   	 	nameValuePair.add( new BasicNameValuePair("user_id", USER_ID) );
   	 	nameValuePair.add( new BasicNameValuePair("cegid", CEGID) );
   	 	nameValuePair.add( new BasicNameValuePair("sekid", OfflineHelper.getOfflineUserSekId(context)) );
   	 	nameValuePair.add( new BasicNameValuePair("page", "" + PAGE) );
	
	       
   	 	
   	 	HttpEntity entity = new UrlEncodedFormEntity(nameValuePair, "UTF-8");
   	 	
		httppost.setEntity(entity);

	    Log.d("GPSService", "DB AUTO BACKUP RENDELES: START PAGE: " + PAGE);
	    
		// Execute HTTP Post Request
		ResponseHandler<String> responseHandler = new BasicResponseHandler();
		// BasicResponseHandler returns the body as a string and throws for non-success status
		// codes, so those never reach the length check.
		String json = httpclient.execute(httppost, responseHandler);
		
		if (json.length() == 0) {
			Log.d("GPSService", "DB AUTO BACKUP RENDELES: nem jott vissza json!");
			notificationHelper.createProgressEndNotification(context, "Szakraktár frissítése", "HIBA! Hibakód: SZRH4");
			
			run = false;
			
			return null;
		}
		
		Log.d("GPSService", "Szakraktar start parse json");
		
		InputStream is = new ByteArrayInputStream(json.getBytes());

		JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));

		Gson gson = new Gson();

		// An anonymous TypeToken subclass records the target type for Gson; here the type is not
		// generic, so it resolves to DefaultJsonReponse itself.
		Type collectionType = new TypeToken<DefaultJsonReponse>() {
		}.getType();

		DefaultJsonReponse jsonReponse = gson.fromJson(reader, collectionType);
		
		return jsonReponse;
	}
	
	public static String getDbname() {
		return dbName;
	}
	
	public static boolean isRun() {
		return run;
	}
	
	

}
