/*
 * Keeps orders on the tablet in the OFFLINEORDERSTORE table of the offline SQLite store, one row
 * per saved order holding user, SEK, CEGID, name and a DATA text. It is not filled from the
 * server: getRequestURL returns null and remotePullData only reports success. getDatas,
 * deleteOldData, insert and update each open a handle from VevoiTablet.offlineSqlite3DB and close
 * it in finally. getDatas first runs deleteOldData, so unless that delete fails, reads skip rows
 * older than three days, a cutoff that relies on STOREDATE being filled by its column default.
 */
package hu.dalteno.eggproject.tablet.offline.db.tables;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import hu.dalteno.eggproject.tablet.offline.db.BaseTable;
import hu.dalteno.eggproject.tablet.offline.db.NotFoundColumnTypeException;
import hu.dalteno.eggproject.tablet.offline.db.NotFoundPrimaryKeyColumnNameException;
import hu.dalteno.eggproject.tablet.vevoi.VevoiTablet;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;

public class OfflineOrderStoreTable extends BaseTable {

		public static final String tableName = "OFFLINEORDERSTORE";
		public static final String CM_USER_ID = "USER_ID";
		public static final String CM_STOREDATE = "STOREDATE";
		public static final String CM_SEK = "SEK";
		public static final String CM_NAME = "NAME";
		public static final String CM_CEGID = "CEGID";
		public static final String CM_DATA = "DATA";
		public static final String TYPE_USER_ID = "TEXT";
		/**
		 * insert never sets STOREDATE, so this default stamps each row, and deleteOldData compares
		 * against it.
		 */
		public static final String TYPE_STOREDATE = "TIMESTAMP NOT NULL DEFAULT current_timestamp";
		public static final String TYPE_SEK = "TEXT";
		public static final String TYPE_NAME = "TEXT";
		public static final String TYPE_CEGID = "TEXT";
		public static final String TYPE_DATA = "TEXT";
		public static final String PRIMARY_KEY = "OOS_ID";
		

		public OfflineOrderStoreTable() throws IllegalAccessException, IllegalArgumentException, NotFoundColumnTypeException, NotFoundPrimaryKeyColumnNameException {
			super(tableName);
		}
		
		@Override
		protected Boolean hasAutoIncrementPrimaryKey() {
			return true;
		}

		@Override
		protected String getRealTableName() {
			return "Tárolt rendelések";
		}
		
		@Override
		protected String getRequestURL() {
			return null;
		}
		
		// Doubles single quotes so the value stays inside its SQL string literal
		private static String escapeSql(String value) {
			return value == null ? null : value.replace("'", "''");
		}
		
		/**
		 * Returns the rows matching both userId and SEK exactly. Any exception gives an empty
		 * array, so a failed query looks the same as having no stored orders.
		 */
		public JSONArray getDatas(String userId, String SEK) {
			
			this.deleteOldData();//A 3 napnál régebben tárolt rendelések törlődnek

			// This handle is opened only after deleteOldData has closed its own writable handle.
			SQLiteDatabase db = VevoiTablet.offlineSqlite3DB.getReadableDatabase();
			
			try {
				
				return this.getAllRow(db, "select * from "+tableName+" where "+CM_USER_ID+" = '"+escapeSql(userId)+"'"+" AND "+CM_SEK+" = '"+escapeSql(SEK)+"'");
				
			}catch (Exception e) {
				return new JSONArray();
			}finally {
				db.close();
			}
			
		}
		
		/**
		 * True only when at least one row was removed. Zero matches and a swallowed exception both
		 * give false, and getDatas ignores the result.
		 */
		public boolean deleteOldData() {
			
			boolean success = false;
			
			SQLiteDatabase db = VevoiTablet.offlineSqlite3DB.getWritableDatabase();
			
			try {
				
				Calendar beforeThreeDays = Calendar.getInstance();
				
				// The cutoff is now minus three calendar days. Called on day 10 at 12:00, rows
				// stamped at or before day 7 12:00 are removed. current_timestamp stamps the rows
				// as UTC text, so the cutoff is written the same way.
				beforeThreeDays.add(Calendar.DAY_OF_YEAR, -3);
				
				SimpleDateFormat storeDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				storeDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
				
				int rowCount = db.delete(tableName, CM_STOREDATE+"<=?", new String[] { storeDateFormat.format(beforeThreeDays.getTime()) });
				
				if(rowCount > 0) {
					success = true;
				}
				
			}catch (Exception e) {
			}finally{
				db.close();
			}
			
			return success;
			
		}
		
		/**
		 * Holds -1 until insert runs on this instance. After that it holds SQLiteDatabase.insert's
		 * return: the new row ID, or -1 when SQLite could not add the row.
		 */
		private long lastInsertId = -1;
		
		public long getLastInsertId() {
			return this.lastInsertId;
		}

		/**
		 * Returns false only when db.insert throws, and true otherwise, with the outcome's row ID
		 * left in lastInsertId.
		 */
		public boolean insert(String userId, String SEK, String CEGID, String data, String name) {

			ContentValues cv = new ContentValues();
			
			cv.put(CM_USER_ID, userId);
			cv.put(CM_SEK, SEK);
			cv.put(CM_DATA, data);
			cv.put(CM_NAME, name);
			cv.put(CM_CEGID, CEGID);
		
			SQLiteDatabase db = VevoiTablet.offlineSqlite3DB.getWritableDatabase();
			
			try {
				
				this.lastInsertId = db.insert(tableName, null, cv);
				
			}catch (Exception e) {
				return false;
			}finally{
				db.close();
			}
			
			return true;

		}

		/**
		 * Returns true whenever db.update does not throw, whatever number of rows it changed.
		 */
		public boolean update(String primaryKey, String data) {

			ContentValues cv = new ContentValues();
			
			cv.put("data", data);

			SQLiteDatabase db = VevoiTablet.offlineSqlite3DB.getWritableDatabase();
			
			try {
				
				db.update(tableName, cv, "primaryKey = ?", new String[] { primaryKey });
				
			}catch (Exception e) {
				return false;
			}finally{
				db.close();
			}
			
			return true;

		}

		@Override
		public Boolean remotePullData(String userId, String CEGID, Context myContext, SQLiteDatabase db, Activity activity) {
			return true;
		}

		/**
		 * True only when exactly one row was deleted. Zero or several deleted rows give false.
		 */
		public boolean deleteByPrimaryKey(String prPrimaryKey) {

			SQLiteDatabase db = VevoiTablet.offlineSqlite3DB.getWritableDatabase();

			int ret = db.delete(tableName, "primaryKey=?", new String[] { prPrimaryKey });

			return ret == 1;

		}

	}
