/*
 * Queues orders as url, json and sekid text rows in a local SQLite table and hands the whole queue
 * to RendelesLeadasAsyncTask for sending. addRow stores one entry; getAllRow reads every entry
 * into a JSONArray of objects keyed by the column names; deleteById and deleteAllRow remove
 * entries. sendOfflineDataToServer starts the task, passing it the queue array and this helper,
 * only when the queue is non-empty, the network is available and the shared
 * VevoiTablet.runRendelesLeadasAsynTask flag is not set.
 */
package hu.dalteno.eggproject.tablet.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import hu.dalteno.eggproject.tablet.DialogHelper;
import hu.dalteno.eggproject.tablet.NetworkUtils;
import hu.dalteno.eggproject.tablet.NotificationHelper;
import hu.dalteno.eggproject.tablet.NotificationHelperBuilder;
import hu.dalteno.eggproject.tablet.offline.RendelesLeadasAsyncTask;
import hu.dalteno.eggproject.tablet.vevoi.VevoiTablet;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RendelesDatabaseHelper extends SQLiteOpenHelper {

	private static boolean run = false;

	/**
	 * Used for the error dialogs in getAllRow and for building notification helpers.
	 */
	final private Context context;

	public static String getDbname(){
		return dbName;
	}

	public static boolean isRun(){
		return run;
	}

	public static final String dbName= "vevoiTabletRendelesDB";
	static final String TABLE = "RENDELES";
	static final String CM_ROW_ID = "CM_ROW_ID";

	public static final String CM_url = "url";
	public static final String CM_json= "json";
	public static final String CM_sekid = "sekid";

	public RendelesDatabaseHelper(Context ctx) {
		// The schema version is 2. On a version change, onUpgrade drops the table, so any unsent
		// orders stored in it are lost.
		super(ctx, dbName, null, 2);
		context=ctx;
	}

	//******* INSERT **************//

	public void addRow(Map<String, Object> map) throws JSONException {
		SQLiteDatabase db = this.getWritableDatabase();
		// Wraps a single insert in its own transaction. Callers that insert several rows can use
		// addRowWithoutTransaction inside their own transaction and on their own open database.
		db.beginTransaction();

		addRowWithoutTransaction(map, db);

		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	public void addRowWithoutTransaction(Map<String, Object> map, SQLiteDatabase db)
			throws JSONException {
		ContentValues values = new ContentValues();
		// A null key lets SQLite assign the next autoincrement id.
		values.putNull(CM_ROW_ID);
		// sqlEscapeString wraps the value in single quotes and doubles any inner quotes. Since
		// ContentValues stores it as given, the saved text keeps those quotes, and getAllRow
		// returns it in that form.
		values.put(CM_url, DatabaseUtils.sqlEscapeString((String) map.get("url")));
		values.put(CM_json, DatabaseUtils.sqlEscapeString((String) map.get("json")));
		values.put(CM_sekid,DatabaseUtils.sqlEscapeString((String) map.get("sekid")));

		db.insert(TABLE, CM_ROW_ID, values);
	}

	//******* ADATOK TOROLVE *****//

	public void deleteAllRow() {
		final SQLiteDatabase db = getWritableDatabase();
		deleteAllRow(db);
		db.close();
	}

	public void deleteById(int id) {
		final SQLiteDatabase db = getWritableDatabase();
		// The int id goes straight into the SQL; it matches the CM_ROW_ID values that getAllRow
		// puts into each object.
		db.execSQL("delete from "+TABLE +" where " + CM_ROW_ID + " = "+id);
		db.close();
	}

	public void deleteAllRow(SQLiteDatabase db) {
		db.execSQL("delete from " + TABLE);
	}

	public JSONArray getAllRow(){
		final SQLiteDatabase db = getReadableDatabase();
		final Cursor cursor =  db.rawQuery("select * from " + TABLE, null);
		JSONArray rendelesArray=new JSONArray();
		try {
			// The database is closed only when at least one row was read; an empty result and the
			// error path close just the cursor.
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					JSONObject row = new JSONObject();
					row.put(CM_ROW_ID,cursor.getInt(cursor.getColumnIndex(CM_ROW_ID)));
					row.put(CM_url,cursor.getString(cursor.getColumnIndex(CM_url)));
					row.put(CM_sekid, cursor.getString(cursor.getColumnIndex(CM_sekid)));
					row.put(CM_json, cursor.getString(cursor.getColumnIndex(CM_json)));

					rendelesArray.put(row);

					cursor.moveToNext();
				}

				cursor.close();
				db.close();
			} else {
				cursor.close();
			}

		} catch (Exception ex) {
			cursor.close();
			ex.printStackTrace();
			if(VevoiTablet.DEBUG){
				DialogHelper.createHibaDialogWithException("RendelesGetAllRow","", context,null,ex);
			}else{
				DialogHelper.createAlertDialog("Hiba", "Ismeretlen hiba! Hiba kód: RDH1 | ("+ex.getMessage()+" ,"+ex.getClass().getName()+")", context, null);
			}
			return new JSONArray();
		}

		return rendelesArray;
	}

	//******* CREATE **************//
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Autoincrement ids are not reused after deletion, so an id read by getAllRow keeps
		// pointing at the same order.
		db.execSQL("CREATE TABLE " + TABLE + "(" + CM_ROW_ID
				+ " INTEGER PRIMARY KEY autoincrement, "+CM_url+" TEXT ," + CM_sekid+ " TEXT ," +
				CM_json+" TEXT )");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}


	public void sendOfflineDataToServer(Context ctx){
		// This overload stays silent when the queue is empty.
		sendOfflineDataToServer(ctx,false);
	}

	public void sendOfflineDataToServer(Context ctx, boolean alertdialogOnHiba){
		JSONArray jsArray = getAllRow();

		// Guards run in order: queue non-empty, network available, no send already in progress. If
		// a send is already running, the call does nothing.
		if(jsArray.length()>0){
            if(NetworkUtils.isNetworkAvailable(ctx)){
                if(!VevoiTablet.runRendelesLeadasAsynTask){
                    VevoiTablet.runRendelesLeadasAsynTask=true;
                    try{
                        RendelesLeadasAsyncTask rendelesLeadasAsyncTask = new RendelesLeadasAsyncTask(jsArray,this,ctx);
                        // The task runs asynchronously and clears the flag when it is done. The
                        // return skips the no-network and empty-queue branches.
                        rendelesLeadasAsyncTask.execute("");
                        return;
                    }catch (Throwable t){
                        t.printStackTrace();
                        // If building or starting the task throws, the flag is cleared so a later
                        // call can try again.
                        VevoiTablet.runRendelesLeadasAsynTask=false;
                    }
                }
            }else{
                // Without a network the queue is kept as is and only a notification is shown.
                new NotificationHelperBuilder().createNotificationHelper(context).createSimpleNotification(ctx,"Hiba","Nincs internet kapcsolat, ezért az applikáció nem tudta a jelenleg adatbázisban lévő rendeléseket elküldeni!");
                return;
            }
		}else{
			// An empty queue produces a warning notification only when the caller asked for it.
			if(alertdialogOnHiba){
				NotificationHelperBuilder notificationHelperBuilder = new NotificationHelperBuilder();
				NotificationHelper notificationHelper = notificationHelperBuilder
						.createNotificationHelper(context);

				notificationHelper
						.createSimpleNotification(ctx,"Figyelmeztetés","A rendszer nem talált tárolt offline rendelést!");
			}
		}

	}
}
