/*
 * Keeps a local SQLite table of product rows, keyed by cikkszam, so the app can look them up
 * offline. remotePullData clears the table, then asks the server for page 0, 1, 2 and so on
 * through getNextPage. It writes each page with multi-row INSERT statements and stops at the first
 * page that comes back empty. The read methods turn each row into a JSONObject with loadJSONObject
 * and then merge in the first matching price row from CikktorzsArDatabaseHelper for the given
 * partner price type. The name searches also drop any row that has no price. The static run flag
 * is shared by every instance, so only one pull runs at a time and other code can check it through
 * isRun.
 */
package hu.dalteno.eggproject.tablet.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import hu.dalteno.eggproject.tablet.DialogHelper;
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
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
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

public class CikktorzsDatabaseHelper extends SQLiteOpenHelper {
	public static String TAG = "LB";
	/**
	 * Shared by all instances. It is set at the start of remotePullData, which returns true at
	 * once while it is set. It is cleared on success, on a missing network, on an empty server
	 * response (inside getNextPage) and in the exception handler.
	 */
	private static boolean run = false;

	/**
	 * These column names also serve as the JSON keys that loadJSONObject writes and the map keys
	 * read from the server data, so renaming one changes all three at once.
	 */
	static final String CM_ROW_ID = "CM_ROW_ID";
	static final String CM_afa = "afa";
	static final String CM_afaErtek = "afaErtek";
	static final String CM_cikkJelleg = "cikkJelleg";
	static final String CM_cikkszam = "cikkszam";
	static final String CM_csoportNev = "csoportNev";
	static final String CM_tapadoCikkszam = "tapadoCikkszam";
	static final String CM_tapadoNev = "tapadoNev";
	static final String CM_gongyolegCikkszam = "gongyolegCikkszam";
	static final String CM_gongyolegNev = "gongyolegNev";
	static final String CM_gongyolegSzorzo = "gongyolegSzorzo";
	static final String CM_CCK_kerekit = "CCK_kerekit";
	static final String CM_gyartoNev = "gyartoNev";
	static final String CM_keszletvezetoMennyiseg = "keszletvezetoMennyiseg";
	static final String CM_raktariKeszlet = "raktariKeszlet";
	static final String CM_szallito = "szallito";
	static final String CM_termekNev = "termekNev";
	static final String CM_termeszetesMennyiseg = "termeszetesMennyiseg";
	static final String CM_valtoszam = "valtoszam";
	static final String CM_vtsz = "vtsz";
	static final String CM_CIK_fixar = "CIK_fixar";
	static final String CM_CIK_jov = "CIK_jov";
	static final String CM_CIK_ado = "CIK_ado";
	static final String CM_CJEL_id = "CJEL_id";
	static final String CM_CIK_csopbes = "CIK_csopbes";

	/**
	 * onCreate and getHead write the table name as a literal instead of using this constant, so a
	 * rename must touch those too.
	 */
	static final String TABLE = "CIKKTORZS";

	public final static String dbName = "vevoiTabletCikktorzsDB";

	public CikktorzsDatabaseHelper(Context context){
		// Version 7. onUpgrade drops and recreates the table, so raising this number leaves the
		// table empty until the next remotePullData.
		super(context, dbName, null, 7);
	}

	/**
	 * Finds one row by exact cikkszam and adds the price fields for partnerArTipusId. It returns
	 * an empty array if no row matches, if any JSON step fails, or if the row has no price row.
	 */
	public JSONArray getByCikkId(String cikkid, String partnerArTipusId, Context context) {
		SQLiteDatabase db = this.getReadableDatabase();
		Log.d(TAG, "CIKKTORZS: begin");
		// The id is bound as a parameter, not spliced into the SQL. String.valueOf turns a null id
		// into the text "null".
		Cursor cursor = db.rawQuery("select * from " + TABLE + " where "
                + CM_cikkszam + " = ? LIMIT 1", new String[]{String.valueOf(cikkid)});

		JSONArray result = new JSONArray();

		// When no row matches, the price lookup is skipped entirely.
		if (cursor.moveToFirst()) {
			int i = 0;
			while (!cursor.isAfterLast()) {
				JSONObject jsonObject = new JSONObject();
				try {
					Log.d(TAG, "CIKKTORZS: " + i++);
					loadJSONObject(cursor, jsonObject);
					result.put(jsonObject);
					cursor.moveToNext();
				} catch (JSONException e) {
					e.printStackTrace();
					cursor.close();
					db.close();
					// A failure on any row throws away every row read so far, so callers get all
					// rows or none.
					return new JSONArray(); // hiba van, resetelem az eredmenyt.
				}
			}
			cursor.close();
			db.close();
		} else {
			return result;
		}

		// The item database has already been closed at this point, so the price helper opens its
		// own separate connection.
		CikktorzsArDatabaseHelper cikktorzsArDatabaseHelper = new CikktorzsArDatabaseHelper(context);
		// a cikktorzsar adatait is hozza kell tenni
		for (int index = 0; index < result.length(); index++){
			JSONObject partnerAr = null;
			JSONObject cikkJsonObject = null;
			String cikkId = "";
			try {
				cikkJsonObject = result.getJSONObject(index);
				cikkId = cikkJsonObject.getString(
                        CM_cikkszam
                        );
				JSONArray rowArray = cikktorzsArDatabaseHelper.getByCikkIdAndPartnerArTipusId(
                        cikkId,
                        partnerArTipusId);
				// Unlike the name searches, there is no length check here. An item without a price
				// row makes getJSONObject(0) throw, and the catch below then returns an empty
				// array.
				partnerAr = rowArray.getJSONObject(0);

				// Every key of the price row is copied onto the item object, so a price key with
				// the same name as an item column overwrites the item value.
				Iterator<String> itt = partnerAr.keys();
				while(itt.hasNext())
				{

					String ts = itt.next();
					cikkJsonObject.put(ts, partnerAr.get(ts));

				}
			} catch (JSONException e) {
				e.printStackTrace();
				cursor.close();
				db.close();
				return new JSONArray(); // hiba van, resetelem az eredmenyt.
			}
		}

		Log.d(TAG, "CIKKTORZS: return");
		return result;
	}

	/**
	 * Copies one cursor row into jsonObject by column name. With org.json, put with a null value
	 * removes the key, so a SQL NULL in a plain column leaves that key absent. The columns passed
	 * through convertNull or convertEmptyStringToNull keep their key as JSONObject.NULL instead.
	 */
	private void loadJSONObject(Cursor cursor, JSONObject jsonObject)
			throws JSONException {
		jsonObject.put(CM_afa, cursor.getString(cursor
                .getColumnIndex(CM_afa)));
		jsonObject.put(CM_afaErtek, cursor.getString(cursor
                .getColumnIndex(CM_afaErtek)));
		jsonObject.put(CM_cikkJelleg, cursor.getString(cursor
                .getColumnIndex(CM_cikkJelleg)));
		jsonObject.put(CM_cikkszam, cursor.getString(cursor
                .getColumnIndex(CM_cikkszam)));
		jsonObject.put(CM_csoportNev, cursor.getString(cursor
                .getColumnIndex(CM_csoportNev)));
		// Null or empty strings in these reference fields become JSON null.
		jsonObject.put(CM_tapadoCikkszam, convertEmptyStringToNull(cursor.getString(cursor
                .getColumnIndex(CM_tapadoCikkszam))));
		jsonObject.put(CM_tapadoNev, convertEmptyStringToNull(cursor.getString(cursor
                .getColumnIndex(CM_tapadoNev))));
		jsonObject.put(CM_gongyolegCikkszam, convertEmptyStringToNull(cursor.getString(cursor
                .getColumnIndex(CM_gongyolegCikkszam))));
		jsonObject.put(CM_gongyolegNev, convertEmptyStringToNull(cursor.getString(cursor
                .getColumnIndex(CM_gongyolegNev))));
		jsonObject.put(CM_gongyolegSzorzo, convertEmptyStringToNull(cursor.getString(cursor
                .getColumnIndex(CM_gongyolegSzorzo))));
		jsonObject.put(CM_CCK_kerekit, convertEmptyStringToNull(cursor.getString(cursor
                .getColumnIndex(CM_CCK_kerekit))));
		jsonObject.put(CM_gyartoNev, cursor.getString(cursor
                .getColumnIndex(CM_gyartoNev)));
		jsonObject.put(CM_keszletvezetoMennyiseg, cursor
                .getString(cursor.getColumnIndex(CM_keszletvezetoMennyiseg)));
		// Only null becomes JSON null here, so an empty stock string stays "" while the reference
		// fields above turn "" into null.
		jsonObject.put(CM_raktariKeszlet, convertNull(cursor.getString(cursor
                .getColumnIndex(CM_raktariKeszlet))));
		jsonObject.put(CM_szallito, cursor.getString(cursor
                .getColumnIndex(CM_szallito)));
		jsonObject.put(CM_termekNev, cursor.getString(cursor
                .getColumnIndex(CM_termekNev)));
		jsonObject.put(CM_termeszetesMennyiseg, cursor.getString(cursor
                .getColumnIndex(CM_termeszetesMennyiseg)));
		jsonObject.put(CM_valtoszam, cursor
                .getString(cursor.getColumnIndex(CM_valtoszam)));
		jsonObject.put(CM_vtsz, cursor
				.getString(cursor.getColumnIndex(CM_vtsz)));
		jsonObject.put(CM_CIK_fixar, cursor
				.getString(cursor.getColumnIndex(CM_CIK_fixar)));
		jsonObject.put(CM_CIK_jov, cursor
				.getString(cursor.getColumnIndex(CM_CIK_jov)));
		jsonObject.put(CM_CIK_ado, cursor
				.getString(cursor.getColumnIndex(CM_CIK_ado)));
		jsonObject.put(CM_CJEL_id, cursor
				.getString(cursor.getColumnIndex(CM_CJEL_id)));
		jsonObject.put(CM_CIK_csopbes, cursor
				.getString(cursor.getColumnIndex(CM_CIK_csopbes)));
	}

	/**
	 * Uppercases only the first character. For example, "abc" becomes "Abc". Null, empty, or
	 * already-uppercase input is returned unchanged.
	 */
	public static String capitalize(String str)
	{
	    if(str==null||str.length()<=0)return str;  
	      
	    char[] arr = new char[1];
	    str.getChars(0, 1, arr, 0);    
	    boolean capitalized = Character.isUpperCase(arr[0]);
	    if(capitalized)return str; 
	    
	    final char[] buffer = new char[str.length()];
	    buffer[0] = Character.toUpperCase(arr[0]);
	    str.getChars(1, str.length(), buffer, 1);
	    return String.valueOf(buffer);
	}
	
	@SuppressLint("NewApi")
	public JSONArray getByTermekNev(String termekNev, String partnerArTipusId, Context context) {
		SQLiteDatabase db = this.getReadableDatabase();
		Log.d(TAG, "CIKKTORZS: begin");
		// There are four LIKE alternatives: the raw name, the name with the listed accented vowels
		// folded to plain ASCII, and the same two against the capitalized term. SQLite LIKE
		// ignores case only for ASCII letters, so the capitalized variant adds matches only when
		// the first letter is non-ASCII. The search term itself is not folded, so a term
		// containing an accented letter can match only the raw-name alternatives. LIMIT 100
		// applies before rows without a price are dropped, so fewer than 100 can come back.
		String query = "select * from " + TABLE +
				" where (" + CM_termekNev
		+ " LIKE ? OR "
		+ "REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(" + CM_termekNev + ", '\u00E1', 'a'), '\u00C1','A'),'\u00E9', 'e'), '\u00C9','E'), "
                 + "'\u00ED','i'), '\u00CD','I'), '\u00F3', 'o'), '\u00D3', 'O'), "
                 + "'\u00F6','o'), '\u00F5','o'), '\u0150', 'O'), '\u00D5', 'O'), "
                 + "'\u0151','o'), '\u00FA', 'u'), '\u00DA', 'U'), "
                 + "'\u00FC','u'), '\u0170', 'U'), '\u0171', 'u'), '\u00D6', 'O'), '\u00DC', 'U')"
		+ " LIKE ? OR "
		+ CM_termekNev + " LIKE ? "
				+ " OR "
		+ "REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(" + CM_termekNev + ", '\u00E1', 'a'), '\u00C1','A'),'\u00E9', 'e'), '\u00C9','E'), "
                 + "'\u00ED','i'), '\u00CD','I'), '\u00F3', 'o'), '\u00D3', 'O'), "
                 + "'\u00F6','o'), '\u00F5','o'), '\u0150', 'O'), '\u00D5', 'O'), "
                 + "'\u0151','o'), '\u00FA', 'u'), '\u00DA', 'U'), "
                 + "'\u00FC','u'), '\u0170', 'U'), '\u0171', 'u'), '\u00D6', 'O'), '\u00DC', 'U')"
				+ " LIKE ?) ORDER BY " + CM_termekNev + " LIMIT 100";
		// The four arguments follow the order of the ? placeholders. Any % or _ in the term acts
		// as a LIKE wildcard, and a null term becomes the text "%null%" through string
		// concatenation.
		String[] queryArgs = new String[]{
				"%" + termekNev + "%",
				"%" + termekNev + "%",
				"%" + capitalize(termekNev) + "%",
				"%" + capitalize(termekNev) + "%"};
		Cursor cursor = db.rawQuery(query, queryArgs);
		JSONArray result = new JSONArray();

		if (cursor.moveToFirst()) {
			int i = 0;
			// Collects the indexes of rows that have no price row, so they can be left out after
			// the merge loop.
			ArrayList<Integer> deletedIndexList = new ArrayList<Integer>();

			while (!cursor.isAfterLast()) {
				JSONObject jsonObject = new JSONObject();
				try {
					Log.d(TAG, "CIKKTORZS: " + i++);
					loadJSONObject(cursor, jsonObject);
					result.put(jsonObject);
					cursor.moveToNext();
				} catch (JSONException e) {
					e.printStackTrace();
					cursor.close();
					db.close();
					return new JSONArray(); // hiba van, resetelem az eredmenyt.
				}
			}
			cursor.close();
			db.close();

			CikktorzsArDatabaseHelper cikktorzsArDatabaseHelper = new CikktorzsArDatabaseHelper(context);

			// a cikktorzsar adatait is hozza kell tenni
			for (int index = 0; index < result.length(); index++){
				JSONArray rowArray = null;
				JSONObject partnerAr = null;
				JSONObject cikkJsonObject = null;
				String cikkId = "";
				try {
					cikkJsonObject = result.getJSONObject(index);
					cikkId = String.valueOf(cikkJsonObject.getString(
                            CM_cikkszam
                            ));
					rowArray = cikktorzsArDatabaseHelper.getByCikkIdAndPartnerArTipusId(
                            cikkId,
                            partnerArTipusId);
					// Rows with no price row are not removed here; their index is recorded and
					// they are filtered out afterwards, so the loop's indexes stay valid.
					if(rowArray.length() > 0){
						partnerAr = rowArray.getJSONObject(0);

						Iterator<String> itt = partnerAr.keys();
						while(itt.hasNext())
						{

							String ts = itt.next();
							cikkJsonObject.put(ts, partnerAr.get(ts));

						}
					} else {
						// nincs ara, kikerul az eredmenybol
						deletedIndexList.add(index);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					cursor.close();
					db.close();
					return new JSONArray(); // hiba van, resetelem az eredmenyt.
				}
			}

			Log.d(TAG, "CIKKTORZS: return");
			// Indexes are appended in increasing loop order, so the sort leaves their order as it
			// is. For example, missing prices at rows 2 and 5 give [2, 5].
			Object[] array = deletedIndexList.toArray();
			Arrays.sort(array);

			ArrayList<Integer> deletedIndexList1 = new ArrayList<Integer>();
			for (int index = 0; index < array.length; index++){
				deletedIndexList1.add((Integer)array[index]);
			}

			// Copies every row whose index was not recorded, keeping order. For example, with 6
			// rows and [2, 5] recorded, result2 holds rows 0, 1, 3 and 4. contains is a linear
			// scan, so the cost grows with rows × dropped rows.
			JSONArray result2 = new JSONArray();
			int length = result.length();
			if(result != null) {
				for (int i2 = 0; i2<length; i2++) {
					if(!deletedIndexList1.contains(i2)) {
						try {
							result2.put(result.get(i2));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}

			result = result2;
			// A second copy that keeps only the non-null elements, again in order.
			JSONArray result3 = new JSONArray();
			length = result.length();
			if(result!= null) {
				for (int i2=0; i2<length; i2++)
				{
					try {
						if(result.get(i2) != null) {
							try {
								result3.put(result.get(i2));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			return result3;
		} else {
			return result;
		}
	}
	
	/**
	 * Runs the same accent-folded name search as getByTermekNev, but with LIMIT 400 and an
	 * optional product-group filter. The group id and group name must not be null because length()
	 * is called on both. The filter chosen: id only uses an SQL IN restriction plus a per-row id
	 * check; id and name use a per-row id check; name only uses a per-row name check; with
	 * neither, the priced rows are returned unfiltered.
	 */
	@SuppressLint("NewApi")
	public JSONArray getOsszetettByTermekNev(String termekNev, String partnerArTipusId, String cikkCsoportNev, String cikkCsoportId, Context context) {
		SQLiteDatabase db = this.getReadableDatabase();
		Log.d(TAG, "CIKKTORZS: begin");
		
		String cikkCsoporton = "";
		CCSTableDatabaseHelper helper = null;
		// Only in the id-only case is the list of cikkszam values fetched up front. It is pasted
		// into the SQL text inside IN( ) exactly as the helper returns it, so it must already be
		// valid SQL list syntax.
		if(cikkCsoportId.length() > 0 && cikkCsoportNev.length() == 0){
			
			helper = new CCSTableDatabaseHelper(context);
			cikkCsoporton = helper.getCikkIdsByCikkCsoportId(cikkCsoportId);
		}
		String query = "select * from " + TABLE +
				" where (" + CM_termekNev
		+ " LIKE ? OR "
		+ "REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(" + CM_termekNev + ", '\u00E1', 'a'), '\u00C1','A'),'\u00E9', 'e'), '\u00C9','E'), "
                + "'\u00ED','i'), '\u00CD','I'), '\u00F3', 'o'), '\u00D3', 'O'), "
                + "'\u00F6','o'), '\u00F5','o'), '\u0150', 'O'), '\u00D5', 'O'), "
                + "'\u0151','o'), '\u00FA', 'u'), '\u00DA', 'U'), "
                + "'\u00FC','u'), '\u0170', 'U'), '\u0171', 'u'), '\u00D6', 'O'), '\u00DC', 'U')"
		+ " LIKE ? OR "
		+ CM_termekNev + " LIKE ? "
				+ " OR "
		+ "REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(" + CM_termekNev + ", '\u00E1', 'a'), '\u00C1','A'),'\u00E9', 'e'), '\u00C9','E'), "
                + "'\u00ED','i'), '\u00CD','I'), '\u00F3', 'o'), '\u00D3', 'O'), "
                + "'\u00F6','o'), '\u00F5','o'), '\u0150', 'O'), '\u00D5', 'O'), "
                + "'\u0151','o'), '\u00FA', 'u'), '\u00DA', 'U'), "
                + "'\u00FC','u'), '\u0170', 'U'), '\u0171', 'u'), '\u00D6', 'O'), '\u00DC', 'U')"
				+ " LIKE ?) ";
		
		// If the helper returns an empty string, there is no IN clause. The query then matches on
		// name alone and relies on the per-row group check further down.
		if(cikkCsoporton.length() > 0){
			query += " AND "
					+ CM_cikkszam
					+ " IN(" + cikkCsoporton + ") ";
		}
		
		query += " ORDER BY " + CM_termekNev
		+ " LIMIT 400";
		
		String[] queryArgs = new String[]{
				"%" + termekNev + "%",
				"%" + termekNev + "%",
				"%" + capitalize(termekNev) + "%",
				"%" + capitalize(termekNev) + "%"};
		Cursor cursor = db.rawQuery(query, queryArgs);
		JSONArray result = new JSONArray();

		// Stays null only on the path where no row matched, which returns result instead.
		JSONArray copyArray = null;
		if (cursor.moveToFirst()) {
			int i = 0;
			ArrayList<Integer> deletedIndexList = new ArrayList<Integer>();

			while (!cursor.isAfterLast()) {
				JSONObject jsonObject = new JSONObject();
				try {
					Log.d(TAG, "CIKKTORZS: " + i++);
					loadJSONObject(cursor, jsonObject);
					result.put(jsonObject);
					cursor.moveToNext();
				} catch (JSONException e) {
					e.printStackTrace();
					cursor.close();
					db.close();
					return new JSONArray(); // hiba van, resetelem az eredmenyt.
				}
			}
			cursor.close();
			db.close();

			CikktorzsArDatabaseHelper cikktorzsArDatabaseHelper = new CikktorzsArDatabaseHelper(context);
			// a cikktorzsar adatait is hozza kell tenni
			for (int index = 0; index < result.length(); index++){
				JSONArray rowArray = null;
				JSONObject partnerAr = null;
				JSONObject cikkJsonObject = null;
				String cikkId = "";
				try {
					cikkJsonObject = result.getJSONObject(index);
					cikkId = String.valueOf(cikkJsonObject.getString(
                            CM_cikkszam
                            ));
					rowArray = cikktorzsArDatabaseHelper.getByCikkIdAndPartnerArTipusId(
                            cikkId,
                            partnerArTipusId);
					if(rowArray.length() > 0){
						partnerAr = rowArray.getJSONObject(0);

						Iterator<String> itt = partnerAr.keys();
						while(itt.hasNext())
						{
							String ts = itt.next();
							cikkJsonObject.put(ts, partnerAr.get(ts));
						}
					} else {
						deletedIndexList.add(index);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					cursor.close();
					db.close();
					return new JSONArray(); // hiba van, resetelem az eredmenyt.
				}
			}

			Log.d(TAG, "CIKKTORZS: return");
			// eltavolitjuk a tombbol amihez nincs ar
			Object[] array = deletedIndexList.toArray();
			Arrays.sort(array);

			ArrayList<Integer> deletedIndexList1 = new ArrayList<Integer>();
			for (int index = 0; index < array.length; index++){
				deletedIndexList1.add((Integer)array[index]);
			}

			JSONArray result2 = new JSONArray();
			int length = result.length();
			if(result != null) {
				for (int i2 = 0; i2<length; i2++) {
					if(!deletedIndexList1.contains(i2)) {
						try {
							result2.put(result.get(i2));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}

			result = result2;
			JSONArray result3 = new JSONArray();
			length = result.length();
			if(result!= null) {
				for (int i2=0; i2<length; i2++)
				{
					try {
						if(result.get(i2) != null) {
							try {
								result3.put(result.get(i2));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			// A new group helper is created here for every mode, replacing the one made for the IN
			// list.
			copyArray = new JSONArray();
			helper = new CCSTableDatabaseHelper(context);
			// The per-row checks read the key "cikk_id". loadJSONObject never writes that key, so
			// it has to come from the merged price row. A row without it throws JSONException, is
			// caught, and is left out of copyArray.
			if(cikkCsoportId.length() > 0 && cikkCsoportNev.length() > 0){
				for (int index = 0; index < result3.length(); index++){
					JSONObject cikkJsonObject = null;
					String cikkId = "";
					try {
						cikkJsonObject = result3.getJSONObject(index);
						cikkId = cikkJsonObject.getString("cikk_id");
						
						if(helper.searchByCikkCsoportId(cikkId, cikkCsoportId)){
							copyArray.put(result3.getJSONObject(index));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						
					}
				}
				
				return copyArray;
			} else {
				// In the id-only mode, rows are limited twice: first by the SQL IN list, then by
				// searchByCikkCsoportId.
				if(cikkCsoportId.length() > 0 && cikkCsoportNev.length() == 0){
					for (int index = 0; index < result3.length(); index++){
						JSONObject cikkJsonObject = null;
						String cikkId = "";
						try {
							cikkJsonObject = result3.getJSONObject(index);
							cikkId = cikkJsonObject.getString("cikk_id");
							
							if(cikkId != "50182221001"){
								if(cikkId.equals("50182221001")){
								}
							}
							
							if(helper.searchByCikkCsoportId(cikkId, cikkCsoportId)){
								copyArray.put(result3.getJSONObject(index));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							
						}
					}
					
					return copyArray;
				} else {
					// The name-only mode matches each row's cikk_id against the group name through
					// searchByCikkCsoportNev.
					if(cikkCsoportId.length() == 0 && cikkCsoportNev.length() > 0){
						for (int index = 0; index < result3.length(); index++){
							JSONObject cikkJsonObject = null;
							String cikkId = "";
							try {
								cikkJsonObject = result3.getJSONObject(index);
								cikkId = cikkJsonObject.getString("cikk_id");
								
								if(helper.searchByCikkCsoportNev(cikkId, cikkCsoportNev)){
									copyArray.put(result3.getJSONObject(index));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								
							}
						}
						
						return copyArray;
					}
				}
			}

			// Reached only when both the group id and the group name are empty, so the priced rows
			// are returned without a group filter.
			return result3;
		} else {
			return result;
		}
	}

	/**
	 * Maps null to JSONObject.NULL so that put keeps the key instead of removing it.
	 */
	public Object convertNull(Object obj) {
		if (obj == null)
			obj = JSONObject.NULL;
		return obj;
	}

	/**
	 * Maps null and "" to JSONObject.NULL.
	 */
	public Object convertEmptyStringToNull(Object obj) {
		// The check uses equals(""), so whitespace-only text such as " " is not treated as empty
		// and passes through unchanged.
		if (obj == null || obj.equals(""))
			obj = JSONObject.NULL;
		return obj;
	}

	/**
	 * Inserts one row using its own connection and transaction, then closes the database. To
	 * insert many rows, call addRowWithoutTransaction inside the caller's own transaction.
	 */
	public void addRow(Map<String, Object> map) throws JSONException {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		addRowWithoutTransaction(map, db);
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	/**
	 * Each map value is cast to String, so a value of any other type throws ClassCastException. A
	 * missing key stores SQL NULL.
	 */
	public void addRowWithoutTransaction(Map<String, Object> map,
			SQLiteDatabase db) throws JSONException {
		ContentValues values = new ContentValues();
		// A null row id lets the autoincrement key assign the next value. CM_ROW_ID is also the
		// nullColumnHack passed to insert.
		values.putNull(CM_ROW_ID);
		values.put(CM_afa, (String) map.get(CM_afa));
		values.put(CM_afaErtek, (String) map.get(CM_afaErtek));
		values.put(CM_cikkJelleg, (String) map.get(CM_cikkJelleg));
		values.put(CM_cikkszam, (String) map.get(CM_cikkszam));
		values.put(CM_csoportNev, (String) map.get(CM_csoportNev));
		values.put(CM_tapadoCikkszam, (String) map.get(CM_tapadoCikkszam));
		values.put(CM_tapadoNev, (String) map.get(CM_tapadoNev));
		values.put(CM_gongyolegCikkszam, (String) map.get(CM_gongyolegCikkszam));
		values.put(CM_gongyolegNev, (String) map.get(CM_gongyolegNev));
		values.put(CM_gongyolegSzorzo, (String) map.get(CM_gongyolegSzorzo));
		values.put(CM_CCK_kerekit, (String) map.get(CM_CCK_kerekit));
		values.put(CM_gyartoNev, (String) map.get(CM_gyartoNev));
		values.put(CM_keszletvezetoMennyiseg,
				(String) map.get(CM_keszletvezetoMennyiseg));
		values.put(CM_raktariKeszlet, (String) map.get(CM_raktariKeszlet));
		values.put(CM_szallito, (String) map.get(CM_szallito));
		values.put(CM_termekNev, (String) map.get(CM_termekNev));
		values.put(CM_termeszetesMennyiseg,
				(String) map.get(CM_termeszetesMennyiseg));
		values.put(CM_valtoszam, (String) map.get(CM_valtoszam));
		values.put(CM_vtsz, (String) map.get(CM_vtsz));
		values.put(CM_CIK_fixar, (String) map.get(CM_CIK_fixar));
		values.put(CM_CIK_jov, (String) map.get(CM_CIK_jov));
		values.put(CM_CIK_ado, (String) map.get(CM_CIK_ado));
		values.put(CM_CJEL_id, (String) map.get(CM_CJEL_id));
		values.put(CM_CIK_csopbes, (String) map.get(CM_CIK_csopbes));
		db.insert(TABLE, CM_ROW_ID, values);
	}

	/**
	 * This overload opens and closes its own connection. The overload below uses the caller's
	 * connection and leaves it open, which is why remotePullData calls that one while it holds db.
	 */
	public void deleteAllRow() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete from " + TABLE);
		db.close();
	}

	public void deleteAllRow(SQLiteDatabase db) {

		db.execSQL("delete from " + TABLE);
	}

	/**
	 * Returns every row with no price merge and no limit.
	 */
	public JSONArray getAllRow() {
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from " + TABLE, null);
		JSONArray jsonArray = new JSONArray();
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				JSONObject jsonObject = new JSONObject();
				try {
					loadJSONObject(cursor, jsonObject);
					jsonArray.put(jsonObject);
					cursor.moveToNext();
				} catch (JSONException e) {
					while (true)
						e.printStackTrace();
				}
			}
		}
		cursor.close();
		db.close();
		return jsonArray;
	}

	/**
	 * All columns are TEXT, and their order here differs from the constant order. Inserts name
	 * their columns explicitly (see getHead), so nothing depends on this order.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE CIKKTORZS(" + CM_ROW_ID
				+ " INTEGER PRIMARY KEY autoincrement, " + CM_cikkszam
				+ " TEXT ," + CM_termekNev + " TEXT ," + CM_cikkJelleg
				+ " TEXT ," + CM_raktariKeszlet + " TEXT ,"
				+ CM_keszletvezetoMennyiseg + " TEXT ," + CM_valtoszam
				+ " TEXT ," + CM_termeszetesMennyiseg + " TEXT ," + CM_vtsz
				+ " TEXT ," + CM_afa
				+ " TEXT ," + CM_afaErtek 
				+ " TEXT ," + CM_tapadoCikkszam
				+ " TEXT ," + CM_tapadoNev 
				+ " TEXT ," + CM_gongyolegCikkszam
				+ " TEXT ," + CM_gongyolegNev 
				+ " TEXT ," + CM_gongyolegSzorzo
				+ " TEXT ," + CM_CCK_kerekit 
				+ " TEXT ," + CM_gyartoNev
				+ " TEXT ," + CM_csoportNev 
				+ " TEXT ," + CM_szallito
				+ " TEXT," + CM_CIK_fixar
				+ " TEXT ," + CM_CIK_jov
				+ " TEXT ," + CM_CIK_ado
				+ " TEXT ," + CM_CJEL_id
				+ " TEXT ," + CM_CIK_csopbes
				+ " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqliteDatabase, int oldVersion, int newVersion) {
		sqliteDatabase.execSQL("DROP TABLE IF EXISTS "
	        			+ TABLE
	        			);

	    onCreate(sqliteDatabase);
	}
	
	/**
	 * Replaces the whole table with the server's data. It returns true on success or when a pull
	 * is already running, and false on any failure. The context must work for notifications and
	 * dialogs.
	 */
	public boolean remotePullData(String userId,
			                      String currentCegId,
			                      Context context
			                      ) {
		if(run) {
			return true;
		}
		
		Log.d(TAG, "Cikktorzs start remote pull data");
		
		run = true;
		
		NotificationHelper nh = new NotificationHelperBuilder()
		.createNotificationHelper(context);
		
		SQLiteDatabase db = this.getWritableDatabase();
		// This InsertHelper is only closed in the finally block; the rows are written through
		// execSQL.
		DatabaseUtils.InsertHelper ih = new DatabaseUtils
                    .InsertHelper(db, TABLE);
		try {
			// page starts at -1 so the first increment requests page 0. sum starts at 1 and is
			// incremented once per row, so it ends at rows + 1. For example, 3 rows give 4, and
			// the sum-- after the loop turns it into the row count.
			int page = -1;
			int sum = 1;
			nh.createProgressNotification(context, "Cikktörzs frissítése", "Frissités...");

			Log.d(TAG, "Cikktorzs start delete all row");
			// No transaction wraps the pull, so each batch is committed as soon as it runs. A
			// failure part way through does not roll back; the table is instead emptied by
			// deleteAllRow.
			deleteAllRow(db);
			
			//region LOOP
			boolean isNotEmpty = false;
			do {

				page++;

				// The network is checked before every page. When it is missing, the table is
				// emptied through the self-opening overload and run is cleared before returning
				// false.
				if(!NetworkUtils.isNetworkAvailable(context)){
					Log.d(TAG, "DB AUTO BACKUP RENDELES: not found internet!");
					nh.createProgressEndNotification(context, "Cikktörzs frissítése", "HIBA! Nincs internet kapcsolat! Hibakód: CDH3");
					this.deleteAllRow();
					run = false;
					return false;
				}

				DefaultJsonReponse jsonObj = getNextPage(userId, currentCegId,
                            context,
                            nh, page);
				
				// A null page means the response body was empty. getNextPage has already cleared
				// run, and rows from earlier pages stay in the table.
				if(jsonObj == null){
					return false;
				}
				
				isNotEmpty = false;
				// size is this page's row count and is used only for the progress percentage.
				int size = jsonObj.getDATA().size();
				
				Collection<Map<String, Object>> dataList = jsonObj.getDATA();
				// The loop keeps going while a page has rows, so the server signals the end by
				// returning a page with an empty DATA list.
				if(dataList.size() > 0){
					isNotEmpty = true;
				}
				
				
				Iterator<Map<String, Object>> itDataList  = dataList.iterator();
				int counter = 0;

                // Locking is switched back on in the finally block on every exit path, including
                // the early returns.
                db.setLockingEnabled(false);

				// Each batch is built as the header followed by "(v1,...,v24),(...)".
				// sqlEscapeString wraps each value in single quotes and doubles any quotes inside
				// it. The value order below must match the column order in getHead.
				String insertHead = getHead();
				StringBuilder sbSql = new StringBuilder(10000);
				sbSql.append(insertHead);
	            
                while (itDataList.hasNext()) {
                  Map<String, Object> map = itDataList.next();

                  // egy sor ertekei, mindegyik kulon escape-elve
                  sbSql.append("(");
	              sbSql.append(
	            		  DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(map.get(CM_cikkszam)))
	            		  + "," + DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(map.get(CM_termekNev)))
	            		  + "," + DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(map.get(CM_cikkJelleg)))
	            		  + "," + DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(map.get(CM_raktariKeszlet)))
	            		  + "," + DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(map.get(CM_keszletvezetoMennyiseg)))
	            		  + "," + DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(map.get(CM_valtoszam)))
	            		  + "," + DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(map.get(CM_termeszetesMennyiseg)))
	            		  + "," + DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(map.get(CM_vtsz)))
	            		  + "," + DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(map.get(CM_afa)))
	            		  + "," + DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(map.get(CM_afaErtek)))
	            		  + "," + DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(map.get(CM_tapadoCikkszam)))
	            		  + "," + DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(map.get(CM_tapadoNev)))
	            		  + "," + DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(map.get(CM_gongyolegCikkszam)))
	            		  + "," + DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(map.get(CM_gongyolegNev)))
	            		  + "," + DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(map.get(CM_gongyolegSzorzo)))
	            		  + "," + DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(map.get(CM_CCK_kerekit)))
	            		  + "," + DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(map.get(CM_gyartoNev)))
	            		  + "," + DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(map.get(CM_csoportNev)))
	            		  + "," + DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(map.get(CM_szallito)))
	            		  + "," + DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(map.get(CM_CIK_fixar)))
	            		  + "," + DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(map.get(CM_CIK_jov)))
	            		  + "," + DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(map.get(CM_CIK_ado)))
	            		  + "," + DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(map.get(CM_CJEL_id)))
	            		  + "," + DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(map.get(CM_CIK_csopbes))));
	            
	              sbSql.append(")");

	              // kb. 200 soronkent lefuttatjuk az osszegyujtott insertet
	              if(counter > 0 && counter%200 == 0){
	            	  sbSql.append(";");
	            	  Log.d(TAG, "Cikktörzs feldolgozas: " + sum);

	            	  db.execSQL(sbSql.toString());

	            	  sbSql = new StringBuilder(10000);
	                  sbSql.append(insertHead);

	                  // The percentage of this page that has been written. For example, counter
	                  // 200 out of a size of 1000 gives 20.
	                  Double progres = (double)(counter)/(double)size*100.0;
					  nh.createProgressNotification(context, "Cikktörzs frissítése", "Frissités... (" + page + ")", progres.intValue());
	              } else {
	                  sbSql.append(",");
	              }

                    counter++;
					sum++;
				}
				
				// a maradek sorok beszurasa, a zaro vesszo nelkul
				if(sbSql.length() > insertHead.length()){
					sbSql.deleteCharAt(sbSql.length()-1);
					sbSql.append(";");
					db.execSQL(sbSql.toString());
				}
				
				Log.d(TAG, "Cikktorzs end remote pull data");
			} while (isNotEmpty); // end of do-while
			//endregion
			
			nh.createProgressEndNotification(context, "Cikktörzs frissítése", "Frissités befejezve!");
			// Turns sum into the total row count across all pages, as traced at the initialisation
			// of sum.
			sum--;

			final int ffull = sum;

			try {
				// The dialog is posted to the UI thread through VevoiTablet.getINSTANCE(). Any
				// Throwable from this is only logged, so a failure to show the dialog does not
				// turn a finished pull into a failure.
				VevoiTablet.getINSTANCE().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogHelper.createAlertDialog(
								"Offline adatok frissítése",
								"Cikktörzs frissítése kész! [" + ffull + " db cikk]",
								context,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										//nothing
									}
								});
					}
				});
			} catch (Throwable t){
				Log.d(TAG, t.getMessage());
			}

			Log.d(TAG, "Cikktorzs remote pull data");

			new NotificationHelperBuilder()
			.createNotificationHelper(context)
					.createSimpleNotification(context,
							"Össz",
							"Cikktorzs: " + sum);
			
			run = false;
			return true;
            
		} catch (Throwable e) {
            nh.createProgressCancelNotification();

            if(e instanceof JSONException){
                NotificationHelper nh2 = new NotificationHelperBuilder()
                        .createNotificationHelper(context);
                nh2.createSimpleNotification(context,
                        "HIBA",
                        "Az offline Cikktörzs adatok letöltése " +
                                "közben hiba keletkezett!\n" +
                                " " +
                                "Kérjük jelezze a support " +
                                "szolgálatnak! " +
                                "HIBA KÓD: CDH1");
            } else {
                NotificationHelper nh2 = new NotificationHelperBuilder()
                        .createNotificationHelper(context);
                nh2.createSimpleNotification(context,
                        "HIBA",
                        "Az offline Cikktörzs adatok letöltése " +
                                "közben hiba keletkezett!\n" +
                                " " +
                                "Kérjük jelezze a support " +
                                "szolgálatnak! " +
	                            "HIBA KÓD: CDH2" +
	                            "(" + e.getMessage() + ")");
            }

			e.printStackTrace();
			deleteAllRow();
			run = false;
		} finally {
			// Runs on every exit path, including the early returns inside the loop, so the locking
			// state is restored and the connection is closed.
			db.setLockingEnabled(true);
			
			ih.close();
			db.close();
		}
		
		return false;
	}

	/**
	 * Builds the fixed INSERT header for the batches. The column order here must match the value
	 * order built in remotePullData, and the header ends with " VALUES " so that row tuples can be
	 * appended directly.
	 */
	private String getHead() {
		return
				"INSERT INTO 'CIKKTORZS' ("
						+"'" + CM_cikkszam + "',"
						+"'" + CM_termekNev + "',"
						+"'" + CM_cikkJelleg + "',"
						+"'" + CM_raktariKeszlet + "',"
						+"'" + CM_keszletvezetoMennyiseg + "',"
						+"'" + CM_valtoszam + "',"
						+"'" + CM_termeszetesMennyiseg + "',"
						+"'" + CM_vtsz + "',"
						+"'" + CM_afa + "',"
						+"'" + CM_afaErtek + "',"
						+"'" + CM_tapadoCikkszam + "',"
						+"'" + CM_tapadoNev + "',"
						+"'" + CM_gongyolegCikkszam + "',"
						+"'" + CM_gongyolegNev + "',"
						+"'" + CM_gongyolegSzorzo + "',"
						+"'" + CM_CCK_kerekit + "',"
						+"'" + CM_gyartoNev + "',"
						+"'" + CM_csoportNev + "',"
						+"'" + CM_szallito + "',"
						+"'" + CM_CIK_fixar + "',"
						+"'" + CM_CIK_jov + "',"
						+"'" + CM_CIK_ado + "',"
						+"'" + CM_CJEL_id + "',"
						+"'" + CM_CIK_csopbes
						+ "') VALUES ";
	}

	/**
	 * Posts user_id, cegid, sekid and page as a UTF-8 form to the OFFLINE_GETCIKKTORZS_REQUEST
	 * endpoint and parses the reply into a DefaultJsonReponse. BasicResponseHandler throws for
	 * HTTP status codes of 300 and above; that exception reaches remotePullData's catch and
	 * produces code CDH2.
	 */
	private DefaultJsonReponse getNextPage(String userId,
                                           String currentCegId,
                                           Context context, NotificationHelper nh, int page)
			throws UnsupportedEncodingException, IOException, ClientProtocolException {
		DefaultHttpClient httpClient = new DefaultHttpClient();

		HttpPost httpPost = new HttpPost(
                    VevoiTablet.APP_URL
		+ "/MobileCore.php?requestType=OFFLINE_GETCIKKTORZS_REQUEST");

		ArrayList<BasicNameValuePair> nvps = new
                    ArrayList<BasicNameValuePair>();

		nvps.add(new BasicNameValuePair("user_id", userId));
		nvps.add(new BasicNameValuePair("cegid", currentCegId));
		nvps.add(new BasicNameValuePair("sekid",
                    OfflineHelper
		.getOfflineUserSekId(context)));
		nvps.add(new BasicNameValuePair("page", ""+page));
		httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

		Log.d(TAG, "DB AUTO BACKUP RENDELES: START PAGE: " + page);
		
		BasicResponseHandler responseHandler = new BasicResponseHandler();
		String json = httpClient.execute(httpPost, responseHandler);

		// An empty body shows notification code CDH4, clears run and returns null. remotePullData
		// treats null as a failed pull.
		if (json.length() == 0) {

			Log.d(TAG, "DB AUTO BACKUP RENDELES: nem jott vissza json!");

			nh.createProgressEndNotification(
                        context,
			"Cikktörzs frissítése",
			"HIBA! Hibakód: CDH4");

			run = false;
			
			return null;
		}
		
		
		Log.d(TAG, "Cikktorzs start parse json");
		
		// The String is turned back into bytes with the default charset and read again as UTF-8.
		// On Android the default charset is UTF-8, so the text comes back unchanged.
		InputStream is = new ByteArrayInputStream(json.getBytes());
	    JsonReader reader = new JsonReader(new InputStreamReader(is,"UTF-8"));
	    Gson g = new Gson();
	    Type responseType = new TypeToken<DefaultJsonReponse>() {}.getType();
	    
	    DefaultJsonReponse jsonObj = g.fromJson(reader, responseType);
		
	    return jsonObj;
	}
    
    public static String getDbname() {
		return dbName;
	}

	/**
	 * Lets other code see whether a remotePullData is currently in progress.
	 */
	public static boolean isRun() {
		return run;
	}
    
}
