/*
 * Maps a subclass's reflected field declarations to an SQLite table and fills that table from a
 * paged server endpoint. The constructor scans the subclass for a PRIMARY_KEY field and for pairs
 * of CM_<name> fields (holding the SQL column name) and TYPE_<name> fields (holding the SQL type).
 * This builds the column list that every later SQL builder iterates in the same order.
 * remotePullData empties the given table, requests pages 0, 1, 2 and so on through getNextPage,
 * and bulk-inserts each page until a page comes back empty, reporting progress through
 * notifications and closing the database at the end. The read helpers return rows as JSON and
 * close the database they are given, and Utils holds value and search-clause helpers.
 */
package hu.dalteno.eggproject.tablet.offline.db;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import hu.dalteno.eggproject.tablet.DialogHelper;
import hu.dalteno.eggproject.tablet.NetworkUtils;
import hu.dalteno.eggproject.tablet.NotificationHelper;
import hu.dalteno.eggproject.tablet.NotificationHelperBuilder;
import hu.dalteno.eggproject.tablet.db.DefaultJsonReponse;
import hu.dalteno.eggproject.tablet.offline.OfflineHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseTable {
	private final static String COLUMN_NAME_PREFIX = "CM_";
	private final static String COLUMN_TYPE_PREFIX = "TYPE_";
	private final static String PRIMARY_KEY = "PRIMARY_KEY";
	private static String TAG = "LB";
	/**
	 * The INSERT head is built once by getInsertHead from the column list and reused after that.
	 */
	private String insertHeadSQL;
	private final String tableName;
	private final List<Column> columns = new ArrayList<>();

	protected SQLiteDatabase db;

	public BaseTable(String tableName) throws IllegalAccessException, IllegalArgumentException,
			NotFoundColumnTypeException, NotFoundPrimaryKeyColumnNameException {
		this.tableName = tableName;
		setColumns();
	}

	/**
	 * Subclasses return true to get a separate autoincrement column named primarykey instead of
	 * using the declared key column.
	 */
	protected Boolean hasAutoIncrementPrimaryKey() {
		return false;
	}

	protected String[] getIndexedColumns() {
		return null;
	}

	private void setColumns() throws IllegalAccessException, IllegalArgumentException,
			NotFoundColumnTypeException, NotFoundPrimaryKeyColumnNameException {
		// getDeclaredFields covers only fields declared on the concrete subclass, not inherited
		// ones. The values are read during BaseTable's constructor, before the subclass's own
		// instance fields are initialized, while static fields are already set.
		Class<? extends BaseTable> clazz = this.getClass();

		String primaryKeyColumnName = "";
		for (Field field : clazz.getDeclaredFields()) {
			if (field.getName().equals(PRIMARY_KEY)) {
				primaryKeyColumnName = (String) field.get(this);
				break;
			}
		}

		// A missing PRIMARY_KEY field or an empty value for it stops construction.
		if (primaryKeyColumnName.length() == 0) {
			throw new NotFoundPrimaryKeyColumnNameException("Table name: " + getTableName());
		}

		for (Field field : clazz.getDeclaredFields()) {
			if (field.getName().startsWith(COLUMN_NAME_PREFIX)) {

				// The part after the prefix names the column: field CM_NEV gives "NEV", the
				// TYPE_NEV field must hold its type, and the value of CM_NEV is its SQL name.
				String columnName = field.getName().split(COLUMN_NAME_PREFIX)[1];
				Column column = null;

				// The key is matched against the field suffix, not against the SQL name stored in
				// the field.
				Boolean isPrimaryKey = columnName.equals(primaryKeyColumnName);

				for (Field typeField : clazz.getDeclaredFields()) {
					if (typeField.getName().startsWith(COLUMN_TYPE_PREFIX)) {
						if (typeField.getName().equals(COLUMN_TYPE_PREFIX + columnName)) {
							// With an autoincrement key no declared column is flagged, so
							// getPrimaryKeyColumn returns null and getCreateTableSQL lists every
							// declared column as an ordinary one.
							if (isPrimaryKey && hasAutoIncrementPrimaryKey()) {
								isPrimaryKey = false;
							}
							column = new Column(columnName, (String) field.get(this),
									(String) typeField.get(this), isPrimaryKey);
							break;
						}
					}
				}

				// Each CM_ field needs a matching TYPE_ field; otherwise construction fails with a
				// message naming the table, column and field.
				if (column == null) {
					throw new NotFoundColumnTypeException("Table name: " + getTableName()
							+ " | Column name: " + columnName + " | Field name: " + field.getName());
				}

				columns.add(column);
			}
		}
	}

	public String getTableName() {
		return tableName;
	}

	public void deleteAllRow(SQLiteDatabase db) {
		db.execSQL("delete from " + tableName);
	}

	/**
	 * For example, key column ID INTEGER plus NAME TEXT in table T gives "CREATE TABLE T (ID
	 * INTEGER PRIMARY KEY,NAME TEXT) ".
	 */
	protected String getCreateTableSQL() {
		StringBuilder sqlSb = new StringBuilder();
		sqlSb.append("CREATE TABLE ");
		sqlSb.append(getTableName());
		sqlSb.append(" (");

		Column primaryKey = getPrimaryKeyColumn();

		if (hasAutoIncrementPrimaryKey()) {
			sqlSb.append("primarykey");
			sqlSb.append(" ");
			sqlSb.append(" INTEGER ");
			sqlSb.append(" PRIMARY KEY autoincrement,");
		} else {
			sqlSb.append(primaryKey.getDbName());
			sqlSb.append(" ");
			sqlSb.append(primaryKey.getDbType());
			sqlSb.append(" PRIMARY KEY,");
		}

		for (Column c : columns) {
			// Column does not override equals, so this is an identity check that skips only the
			// key column already written above.
			if (!c.equals(primaryKey)) {
				sqlSb.append(c.getDbName());
				sqlSb.append(" ");
				sqlSb.append(c.getDbType());
				sqlSb.append(",");

			}
		}
		// Removes the comma after the last column.
		sqlSb.deleteCharAt(sqlSb.length() - 1);

		sqlSb.append(") ");

		Log.d(TAG, sqlSb.toString());
		return sqlSb.toString();
	}

	/**
	 * Returns the first flagged column, or null when no column is flagged.
	 */
	private Column getPrimaryKeyColumn() {
		Column primaryKey = null;
		for (Column c : columns) {
			if (c.isPrimaryKey()) {
				primaryKey = c;
				break;
			}
		}
		return primaryKey;
	}

	/**
	 * Returns true only after an empty page ends the loop, and every failure path returns false.
	 * copyDB is closed in the finally block on every path, so the caller cannot keep using it.
	 * activity is used only when hasEndAlertDialog returns true.
	 */
	public Boolean remotePullData(String userId, String currentCegId, final Context context,
			SQLiteDatabase copyDB, final Activity activity) {
		Log.d(TAG, getClass().getName() + " start remote pull data");
		NotificationHelper nh = new NotificationHelperBuilder().createNotificationHelper(context);

		nh.createProgressNotification(getRealTableName() + " frissítése", "Frissités...");

		try {
			boolean hasRemoteData;
			// page starts at -1 because the loop increments it before the first request, so pages
			// are 0-based. full starts at 1 and grows by one per row, so it is reduced by one
			// after the loop: three rows take it from 1 to 4, which is reported as 3.
			int page = -1;
			int full = 1;

			// Emptying the table first means it ends up holding only rows from this pull.
			deleteAllRow(copyDB);

			do {
				page++;

				// The network is checked before each page; without it, the partly filled table is
				// emptied again.
				if (!NetworkUtils.isNetworkAvailable(context)) {
					Log.d(TAG, getRealTableName() + " remote pull do not find internet!");
					nh.createProgressEndNotification(getRealTableName() + " frissítése",
							"HIBA! Nincs internet kapcsolat! Hibakód: BT1");
					deleteAllRow(copyDB);
					return false;
				}

				DefaultJsonReponse resp = getNextPage(userId, currentCegId, context, nh, page);

				if (resp == null) {
					nh.createProgressEndNotification(getRealTableName() + " frissitési hiba",
							"Frissités hibába ütközött!");
					return false;
				}

				int length = resp.getDATA().size();

				Collection<Map<String, Object>> data = resp.getDATA();
				// An empty page ends the do-while after this pass, so each pull ends with one last
				// request that returns no rows.
				if (data.size() > 0) {
					hasRemoteData = true;
				} else {
					hasRemoteData = false;
				}

				int i = 0;

				Iterator<Map<String, Object>> iterator = data.iterator();

				String insertHead = getInsertHead();

				StringBuilder insertSqlSb = new StringBuilder(10000);
				insertSqlSb.append(insertHead);
				while (iterator.hasNext()) {
					Map<String, Object> next = iterator.next();

					insertSqlSb.append("(");

					for (Column column : columns) {
						// Values follow the same column order as getInsertHead and are looked up
						// by SQL column name. A missing or null value is stored as an escaped
						// empty string, not as SQL NULL.
						insertSqlSb.append(DatabaseUtils.sqlEscapeString(Utils.isNullReturnEmptyString(next.get(column.getDbName()))));
						insertSqlSb.append(",");
					}
					insertSqlSb.deleteCharAt(insertSqlSb.length() - 1);
					insertSqlSb.append(")");

					// Flushes when i is a positive multiple of 200, after that row has been
					// appended, so the first statement holds rows 0 to 200 (201 rows) and each
					// later one holds 200 rows.
					if (i > 0 && i % 200 == 0) {
						insertSqlSb.append(";");
						Log.d(TAG, getRealTableName() + " feldolgozas: " + full);
						copyDB.execSQL(insertSqlSb.toString());
						insertSqlSb = new StringBuilder(10000);
						insertSqlSb.append(getInsertHead());
						// Progress is the percentage of the current page: i of 200 out of 1000
						// rows gives 20.
						Double progres = ((double) i / length) * 100;
						nh.createProgressNotification(getRealTableName() + " frissítése", "Frissités... (" + page + ")",
								progres.intValue());
					} else {
						insertSqlSb.append(",");
					}
					i++;
					full++;
				}

				// Runs the remaining rows unless the last flush left only the head; the trailing
				// comma is dropped first.
				if (insertSqlSb.length() > insertHead.length()) {
					insertSqlSb.deleteCharAt(insertSqlSb.length() - 1);
					insertSqlSb.append(";");
					copyDB.execSQL(insertSqlSb.toString());
				}

				Log.d(TAG, getRealTableName() + " end remote pull data");

			} while (hasRemoteData);

			nh.createProgressEndNotification(getRealTableName() + " frissítése", "Frissités befejezve!");

			full--;
			final int ffull = full;

			// The dialog has to be created on the UI thread, so it is posted through the activity.
			if (hasEndAlertDialog()) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogHelper.createAlertDialog("Offline adatok frissitése", getRealTableName() + " frissités kész! ["
								+ ffull + "]", context, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});
					}
				});
			}

			new NotificationHelperBuilder().createNotificationHelper(context).createSimpleNotification("Össz",getRealTableName() + ": " + full );
		} catch (Throwable ex) {
			// Any Throwable, including Gson parse errors and HTTP error statuses from getNextPage,
			// cancels the progress notification. JSONException gets code BT3, everything else gets
			// BT4 with its message, and the table is then emptied.
			nh.createProgressCancelNotification();
			if (ex instanceof JSONException) {
				NotificationHelper nh2 = new NotificationHelperBuilder().createNotificationHelper(context);
				nh2.createSimpleNotification("HIBA", "Az offline " + getRealTableName() + " adatok letöltése közben hiba keletkezett!\n Kérjük jelezze a support szolgálatnak! HIBA KÓD: BT3");
			} else {
				NotificationHelper nh2 = new NotificationHelperBuilder().createNotificationHelper(context);
				nh2.createSimpleNotification(context, "HIBA", "Az offline " + getRealTableName() + " adatok letöltése közben hiba keletkezett!\n Kérjük jelezze a support szolgálatnak! HIBA KÓD: BT4(" + ex.getMessage() + ")");
			}
			ex.printStackTrace();
			deleteAllRow(copyDB);
			return false;
		} finally {
			copyDB.close();
		}
		return true;
	}

	protected Boolean hasEndAlertDialog() {
		return false;
	}

	/**
	 * Posts user_id, cegid, the offline sekid and the page number as a UTF-8 form to the subclass
	 * URL. An empty body shows BT2 and returns null; otherwise Gson parses the body into a
	 * DefaultJsonReponse. An HTTP status of 300 or above makes BasicResponseHandler throw, and
	 * that exception reaches the caller's catch.
	 */
	private DefaultJsonReponse getNextPage(String userId, String currentCegId, Context context, NotificationHelper nh, int page) throws UnsupportedEncodingException, IOException, ClientProtocolException {
		DefaultHttpClient httpclient = new DefaultHttpClient();

		String requestUrl = getRequestURL();
		Log.d(TAG, "request url: " + requestUrl);

		HttpPost httppost = new HttpPost(requestUrl);
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("user_id", userId));
		nameValuePairs.add(new BasicNameValuePair("cegid", currentCegId));
		nameValuePairs.add(new BasicNameValuePair("sekid", OfflineHelper.getOfflineUserSekId(context)));
		nameValuePairs.add(new BasicNameValuePair("page", page + ""));
		for (BasicNameValuePair bnvp : nameValuePairs) {
			Log.d(TAG, bnvp.getName() + ":" + bnvp.getValue());
		}

		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

		Log.d(TAG, getRealTableName() + " start page: " + page);

		BasicResponseHandler responseHandler = new BasicResponseHandler();
		String returnJSONString = httpclient.execute(httppost, responseHandler);
		Log.d(TAG, "defdef" + returnJSONString);
		DefaultJsonReponse response;

		if (returnJSONString.length() == 0) {
			Log.d(TAG, getRealTableName() + ": nem jott vissza json!");
			nh.createProgressEndNotification(context, getRealTableName() + " frissítése",
					"HIBA! Nincs server válasz! Hibakód: BT2");
			response = null;

		} else {
			Log.d(TAG, getRealTableName() + " start parse json");
			InputStream is = new ByteArrayInputStream(returnJSONString.getBytes());
			JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));

			Gson gson = new Gson();
			Type collectionType = new TypeToken<DefaultJsonReponse>() {
			}.getType();
			response = gson.fromJson(reader, collectionType);
		}
		return response;
	}

	/**
	 * Builds the head once and caches it: columns A and B of table T give "INSERT INTO 'T'
	 * ('A','B') VALUES ". The loop leaves a trailing "','", and the two deletes cut it back to the
	 * closing quote.
	 */
	protected String getInsertHead() {
		if (insertHeadSQL == null || insertHeadSQL.length() == 0) {
			StringBuilder headSb = new StringBuilder();
			headSb.append("INSERT INTO '");
			headSb.append(getTableName());
			headSb.append("' ('");

			for (Column c : columns) {
				headSb.append(c.getDbName());
				headSb.append("','");
			}
			headSb.deleteCharAt(headSb.length() - 1);
			headSb.deleteCharAt(headSb.length() - 1);
			headSb.append(") VALUES ");
			insertHeadSQL = headSb.toString();
		}

		return insertHeadSQL;
	}

	public JSONArray getAllRow(SQLiteDatabase db) {
		return getAllRow(db, "select * from " + tableName);
	}

	/**
	 * Each row becomes a JSONObject of string values keyed by column name, with SQL NULL stored as
	 * JSONObject.NULL, and a repeated column name keeps its first value. The given db is closed
	 * before returning, and a JSONException returns an empty array.
	 */
	public JSONArray getAllRow(SQLiteDatabase db, String selectStatement) {
		Log.d(TAG, "GET ALL ROW QUERY: ");
		Log.d(TAG, selectStatement);
		Cursor cursor = db.rawQuery(selectStatement, null);

		JSONArray jsonArray = new JSONArray();
		if (cursor.moveToFirst()) {
			do {
				JSONObject jsonObject = new JSONObject();
				try {
					for (int i = 0; i < cursor.getColumnCount(); i++) {
						if (!jsonObject.has(cursor.getColumnName(i))) {
							// if column is null, the resulting JSON will
							// contain | columnname | :null
							if (cursor.getString(i) == null) {
								jsonObject.put(cursor.getColumnName(i),
										JSONObject.NULL);
							} else {
								jsonObject.put(cursor.getColumnName(i),
										cursor.getString(i));
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					cursor.close();
					db.close();
					return new JSONArray();
				}

				jsonArray.put(jsonObject);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();
		return jsonArray;
	}

	/**
	 * Returns the named column of the first row as a string, or an empty string when there is no
	 * row or the lookup throws. The cursor and the given db are closed in every case.
	 */
	public String getOneColumnValue(SQLiteDatabase db, String selectStatement, String columnName) {
		Log.d(TAG, "GET ONE COLUMN VALUE: ");
		Log.d(TAG, selectStatement);
		Cursor cursor = db.rawQuery(selectStatement, null);
		try {
			if (cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndex(columnName));
			} else {
				return "";
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			cursor.close();
			db.close();
		}
		return "";
	}

	protected abstract String getRequestURL();

	protected abstract String getRealTableName();

	/**
	 * The methods in this class take their database as a parameter and do not read this field.
	 */
	public SQLiteDatabase getDb() {
		return db;
	}

	public void setDb(SQLiteDatabase db) {
		this.db = db;
	}

	public static class Utils {
		public static Object convertNull(Object object) {
			return object == null ? JSONObject.NULL : object;
		}

		public static Object convertEmptyStringToNull(Object object) {
			return object.equals("") ? JSONObject.NULL : object;
		}

		/**
		 * Upper-cases only the first character: "alma" gives "Alma", and null, empty or already
		 * upper-case input comes back unchanged.
		 */
		public static String capitalize(String s) {
			if (s == null || s.length() <= 0) {
				return s;
			}

			char[] c = new char[1];
			s.getChars(0, 1, c, 0);
			if (Character.isUpperCase(c[0])) {
				return s;
			}

			StringBuilder sb = new StringBuilder(s.length());
			sb.append(Character.toUpperCase(c[0]));
			sb.append(s.toCharArray(), 1, s.length() - 1);
			return sb.toString();
		}

		public static String isNullReturnEmptyString(Object o) {
			return o == null ? "" : String.valueOf(o);
		}

		/**
		 * Doubles single quotes so the word can sit inside an SQL string literal: O'Neil becomes
		 * O''Neil.
		 */
		private static String quoteLiteralContent(String s) {
			return s == null ? null : s.replace("'", "''");
		}

		/**
		 * Builds an OR of four LIKE tests: the raw column and the column with Hungarian accented
		 * vowels replaced by plain ones, each tested against the word and against its capitalized
		 * form. So a search for "kovacs" matches a stored "Kovács" through the replaced column.
		 * Only the word is quoted; table and column names are inserted as given.
		 */
		public static String createEkezetites(String tableName, String columnName, String searchWord) {

			String word = quoteLiteralContent(searchWord);
			String capitalizedWord = quoteLiteralContent(capitalize(searchWord));

			String sqlStr =
					" (" + tableName + "." + columnName + " LIKE '%" + word + "%'" +

							" OR "  +
							"REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(" +
							tableName + "." + columnName + ", 'á', 'a'), 'Á', 'A'), 'é', 'e'), 'É', 'E'), 'í', 'i'), 'Í', 'I'), 'ó', 'o'), 'Ó', 'O'), 'ö', 'o'), 'õ', 'o'), 'Ő', 'O'), 'Õ', 'O'), 'ő', 'o'), 'ú', 'u'), 'Ú', 'U'), 'ü', 'u'), 'Ű', 'U'), 'Ö', 'O'), 'ű','u'),'û','u'), 'Ü', 'U') LIKE '%"
							+ word + "%'" +

							" OR " + tableName + "." + columnName + " LIKE '%" + capitalizedWord + "%' " +

							" OR " +
							"REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(" +
							tableName + "." + columnName + ", 'á', 'a'), 'Á', 'A'), 'é', 'e'), 'É', 'E'), 'í', 'i'), 'Í', 'I'), 'ó', 'o'), 'Ó', 'O'), 'ö', 'o'), 'õ', 'o'), 'Ő', 'O'), 'Õ', 'O'), 'ő', 'o'), 'ú', 'u'), 'Ú', 'U'), 'ü', 'u'), 'Ű', 'U'), 'Ö', 'O'), 'ű','u'),'û','u'), 'Ü', 'U') LIKE '%"
							+ capitalizedWord + "%') ";

			return sqlStr;
		}
	}
}
