/*
 * Keeps a local SQLite table of price rows, one text column per field, and hands rows back to
 * callers as JSON arrays. remotePullData fills the table: it posts paged requests to the remote
 * endpoint, clears the table once the first request is ready, and writes each page through
 * multi-row INSERT statements, showing progress and result notifications as it goes. The static
 * run flag is shared by every instance and marks a pull in progress, and isRun lets callers check
 * it. Methods that open their own database handle close it before returning. The overloads that
 * take a database handle, and addRowWithoutTransaction, leave that handle and any transaction to
 * the caller.
 */
package hu.dalteno.eggproject.tablet.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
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
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CikktorzsArDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Set true when a pull starts and reset to false on each return and error path of
     * remotePullData. While it is true, a further call returns true at once without pulling.
     */
    private static boolean run = false;
    /**
     * Passed to SQLiteOpenHelper as the database name, and also returned by getDbname.
     */
    public static final String dbName = "vevoiTabletCikktorzsArDB";
    static final String TABLE = "CIKKTORZSAR";

    /**
     * The INTEGER PRIMARY KEY autoincrement column. Inserts either bind null here or leave it out
     * of the column list, so SQLite assigns the value.
     */
    static final String CM_ROW_ID = "CM_ROW_ID";
    /**
     * These constants serve as both the table's column names and the JSON keys. The same keys are
     * read from the server's row maps and written into the JSON objects returned by the read
     * methods.
     */
    static final String CM_cikk_id = "cikk_id";
    static final String CM_artipusid = "artipusid";
    static final String CM_nettoar = "nettoEgysegar";
    static final String CM_bruttoar = "bruttoEgysegar";
    static final String CM_kedvezmenyid = "kedvezmenyid";
    static final String CM_kedv_netto_ar = "nettoKedvezmenyesEgysegar";
    static final String CM_kedv_brutto_ar = "bruttoKedvezmenyesEgysegar";
    static final String CM_minimum_rendelheto_mennyiseg = "minimumMennyiseg";
    static final String CM_kartonos_mennyiseg = "kartonMennyiseg";
    static final String CM_visszaterites = "visszaterites";

    /**
     * Log tag used by every Log.d call in this class.
     */
    public static String TAG = "LB";

    public CikktorzsArDatabaseHelper(Context context) {
        // Version 1. Raising this number makes SQLiteOpenHelper call onUpgrade, which drops and
        // recreates the table, so every stored row is lost until the next pull.
        super(context, dbName, null, 1);
    }

    /**
     * Returns at most 100 rows whose price type and item id both match, each as a JSON object of
     * strings except the discounted gross price. When nothing matches, the result is an empty
     * array.
     */
    public JSONArray getByCikkIdAndPartnerArTipusId(String cikkId, String partnerArtipusId){
        SQLiteDatabase database = this.getReadableDatabase();
        Log.d(TAG,"CIKKTORZSAR: begin");
        // The arguments are bound in placeholder order, price type first and then item id. Because
        // every column is TEXT, the match is an exact text comparison, and String.valueOf turns a
        // null argument into the text "null".
        Cursor cursor = database.rawQuery("select * from " + TABLE + " where "+CM_artipusid+" = ? AND "+CM_cikk_id+" = ? LIMIT 100",
                new String[]{String.valueOf(partnerArtipusId), String.valueOf(cikkId)});
        JSONArray result = new JSONArray();
        if(cursor.getCount() != 0) {
            if (!cursor.moveToFirst()) {
                return result;
            }

            int i = 0;
            while (!cursor.isAfterLast()) {
                JSONObject row = new JSONObject();

                try {
                    Log.d(TAG,"CIKKTORZSAR: "+(i++));

                    row.put(CM_cikk_id, cursor.getString(cursor.getColumnIndex(CM_cikk_id)));
                    row.put(CM_artipusid, cursor.getString(cursor.getColumnIndex(CM_artipusid)));
                    row.put(CM_nettoar, cursor.getString(cursor.getColumnIndex(CM_nettoar)));
                    row.put(CM_bruttoar, cursor.getString(cursor.getColumnIndex(CM_bruttoar)));
                    // The "BTE_kk" key holds the same value as CM_kedvezmenyid, so the discount id
                    // can be read under either key.
                    row.put("BTE_kk", cursor.getString(cursor.getColumnIndex(CM_kedvezmenyid)));
                    row.put(CM_kedvezmenyid, cursor.getString(cursor.getColumnIndex(CM_kedvezmenyid)));
                    row.put(CM_kedv_netto_ar, cursor.getString(cursor.getColumnIndex(CM_kedv_netto_ar)));
                    // Only this field is turned into a number; a null or empty one becomes JSON null.
                    // A non-numeric value throws, and the catch then discards every row read so far.
                    String kedvBruttoAr = cursor.getString(cursor.getColumnIndex(CM_kedv_brutto_ar));
                    row.put(CM_kedv_brutto_ar, TextUtils.isEmpty(kedvBruttoAr) ? JSONObject.NULL : Double.valueOf(kedvBruttoAr));
                    row.put(CM_minimum_rendelheto_mennyiseg, cursor.getString(cursor.getColumnIndex(CM_minimum_rendelheto_mennyiseg)));
                    row.put(CM_kartonos_mennyiseg, cursor.getString(cursor.getColumnIndex(CM_kartonos_mennyiseg)));
                    row.put(CM_visszaterites, cursor.getString(cursor.getColumnIndex(CM_visszaterites)));

                    result.put(row);

                    // The cursor advances only after the row has been added. Any throw before this
                    // point leaves through the catch, so the loop cannot repeat a row.
                    cursor.moveToNext();
                } catch (Throwable ex) {
                    ex.printStackTrace();
                    cursor.close();
                    database.close();
                    result = new JSONArray();
                    return result;
                }
            }
            cursor.close();
            database.close();

            Log.d(TAG, "CIKKTORZSAR: return");
        } else {
            cursor.close();
        }
        return result;
    }

    /**
     * Inserts one row inside its own transaction and then closes the database. The InsertHelper
     * passed in must target this table. For many rows, addRowWithoutTransaction under a
     * transaction held by the caller avoids one commit per row.
     */
    public void addRow(Map<String, Object> row, DatabaseUtils.InsertHelper ih) throws JSONException {
        SQLiteDatabase database = this.getWritableDatabase();
        database.beginTransaction();

        addRowWithoutTransaction(row, database, ih);
        database.setTransactionSuccessful();

        database.endTransaction();
        database.close();
    }

    /**
     * Binds each column from the map under the constant keys. Each value must be a String or null,
     * or the cast throws ClassCastException. The row is written only when ih.execute() runs.
     */
    public void addRowWithoutTransaction(Map<String, Object> row, SQLiteDatabase database, DatabaseUtils.InsertHelper ih) throws JSONException {
        ih.prepareForInsert();
        ih.bindNull(ih.getColumnIndex(CM_ROW_ID));
        ih.bind(ih.getColumnIndex(CM_cikk_id), (String) row.get(CM_cikk_id));
        ih.bind(ih.getColumnIndex(CM_artipusid), (String) row.get(CM_artipusid));
        ih.bind(ih.getColumnIndex(CM_nettoar), (String) row.get(CM_nettoar));
        ih.bind(ih.getColumnIndex(CM_bruttoar), (String) row.get(CM_bruttoar));
        ih.bind(ih.getColumnIndex(CM_kedvezmenyid), (String) row.get(CM_kedvezmenyid));
        ih.bind(ih.getColumnIndex(CM_kedv_netto_ar), (String) row.get(CM_kedv_netto_ar));
        ih.bind(ih.getColumnIndex(CM_kedv_brutto_ar), (String) row.get(CM_kedv_brutto_ar));
        ih.bind(ih.getColumnIndex(CM_minimum_rendelheto_mennyiseg), (String) row.get(CM_minimum_rendelheto_mennyiseg));
        ih.bind(ih.getColumnIndex(CM_kartonos_mennyiseg), (String) row.get(CM_kartonos_mennyiseg));
        ih.bind(ih.getColumnIndex(CM_visszaterites), (String) row.get(CM_visszaterites));

        ih.execute();
    }

    /**
     * Opens its own writable handle, empties the table and closes that handle.
     */
    public void deleteAllRow() {
        SQLiteDatabase database = this.getWritableDatabase();
        database.execSQL("delete from " + TABLE);
        database.close();
    }

    /**
     * Empties the table through the caller's handle and leaves it open. remotePullData uses this
     * overload inside its loop.
     */
    public void deleteAllRow(SQLiteDatabase database) {
        database.execSQL("delete from " + TABLE);
    }

    /**
     * Returns every stored row. Unlike the filtered query, all values here are strings, including
     * the discounted gross price.
     */
    public JSONArray getAllRow() {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery("select * from " + TABLE, null);
        JSONArray result = new JSONArray();

        // The return value is not checked. On an empty table the cursor ends up past the last row,
        // so the loop is skipped and an empty array is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            JSONObject row = new JSONObject();

            try {
                row.put(CM_cikk_id, cursor.getString(cursor.getColumnIndex(CM_cikk_id)));
                row.put(CM_artipusid, cursor.getString(cursor.getColumnIndex(CM_artipusid)));
                row.put(CM_nettoar, cursor.getString(cursor.getColumnIndex(CM_nettoar)));
                row.put(CM_bruttoar, cursor.getString(cursor.getColumnIndex(CM_bruttoar)));
                row.put("BTE_kk", cursor.getString(cursor.getColumnIndex(CM_kedvezmenyid)));
                row.put(CM_kedvezmenyid, cursor.getString(cursor.getColumnIndex(CM_kedvezmenyid)));
                row.put(CM_kedv_netto_ar, cursor.getString(cursor.getColumnIndex(CM_kedv_netto_ar)));
                row.put(CM_kedv_brutto_ar, cursor.getString(cursor.getColumnIndex(CM_kedv_brutto_ar)));
                row.put(CM_minimum_rendelheto_mennyiseg, cursor.getString(cursor.getColumnIndex(CM_minimum_rendelheto_mennyiseg)));
                row.put(CM_kartonos_mennyiseg, cursor.getString(cursor.getColumnIndex(CM_kartonos_mennyiseg)));
                row.put(CM_visszaterites, cursor.getString(cursor.getColumnIndex(CM_visszaterites)));

                result.put(row);

                cursor.moveToNext();
            } catch (JSONException ex) {
                while (true) ex.printStackTrace();
            }
        }

        cursor.close();
        database.close();

        return result;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every data column is TEXT, so prices and quantities are stored and compared as text.
        String q = "CREATE TABLE " +
                TABLE +
                "(" +
                CM_ROW_ID + " INTEGER PRIMARY KEY autoincrement, " +
                CM_cikk_id + " TEXT ," +
                CM_artipusid + " TEXT ," +
                CM_nettoar + " TEXT ," +
                CM_bruttoar + " TEXT ," +
                CM_kedvezmenyid + " TEXT ," +
                CM_kedv_netto_ar + " TEXT ," +
                CM_kedv_brutto_ar + " TEXT , " +
                CM_minimum_rendelheto_mennyiseg + " TEXT ," +
                CM_kartonos_mennyiseg + " TEXT ," +
                CM_visszaterites + " TEXT " +
                ")";
        db.execSQL(q);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Discards all stored rows. The next remotePullData refills the table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * Returns true after a complete pull, and also when another pull is already marked running.
     * Returns false when there is no network, when a page comes back with an empty body, or when
     * anything is thrown.
     */
    public boolean remotePullData(String user_id, String cegid, Context context){
        if(run)
            return true;

        Log.d(TAG, "Cikktorzsar start remote pull data");

        run = true;

        DefaultHttpClient httpclient;
        HttpPost httppost;
        ArrayList<BasicNameValuePair> nameValuePairs;

        //notification
        NotificationHelper notificationHelper = new NotificationHelperBuilder().createNotificationHelper(context);

        SQLiteDatabase database = this.getWritableDatabase();
        int page = 0;
        boolean hasMoreData = false;

        int cnt = 1;

        // Closed in the finally block together with the database.
        DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(database, CikktorzsArDatabaseHelper.TABLE);
        try {
            Log.d(TAG, "Cikktorzsar start delete all row");
            // The table is emptied once the first page can be requested, so a pull without
            // network keeps the stored prices. The early returns on no network or an empty body
            // keep whatever earlier pages inserted. Any thrown error empties the table again.

            //notification
            notificationHelper.createProgressNotification(context, "Cikktörzs árak frissítése", "Frissités...");

                    // Requests pages 0, 1, 2 and so on until a page returns no rows. So the last
                    // request of every successful pull is the one that comes back empty.
                    do {
                int i = 0;

                //HTTP cliens URL hívás
                httpclient = new DefaultHttpClient();
                httppost = new HttpPost(VevoiTablet.APP_URL+"MobileCore.php?requestType=OFFLINE_GETCIKKTORZSAR_REQUEST");

                //HTTP POST paraméterek feltöltése
                nameValuePairs = new ArrayList<BasicNameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("user_id", user_id));
                nameValuePairs.add(new BasicNameValuePair("cegid", cegid));
                nameValuePairs.add(new BasicNameValuePair("sekid", OfflineHelper.getOfflineUserSekId(context)));
                // Post-increment: the request sends the current number and page then holds the
                // next one. The first request sends "0" and leaves page at 1, which is why the
                // clearing check below tests page == 1 and the log shows page numbers starting at
                // 1.
                nameValuePairs.add(new BasicNameValuePair("page", page++ + ""));

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                // The network is checked before every page, not just the first. A loss partway
                // through returns false with the earlier pages already in the table.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Log.d(TAG, "DB AUTO BACKUP RENDELES: not found internet!");

                    //notification
                    notificationHelper.createProgressEndNotification(context, "Cikk törzsárak frissítése", "HIBA! Nincs internet kapcsolat! Hibakód: CADH3");

                    run = false;
                    return false;
                }

                if (page == 1)
                    deleteAllRow(database);

                Log.d(TAG, "DB AUTO BACKUP RENDELES: START PAGE: " + page);

                BasicResponseHandler basicResponseHandler = new BasicResponseHandler();
                // BasicResponseHandler throws for a status of 300 or higher. That throw lands in
                // the catch, and the body is returned only for successful responses.
                String returnJSONString = httpclient.execute(httppost, basicResponseHandler);
                if (returnJSONString.length() == 0) {
                    Log.d(TAG, "DB AUTO BACKUP RENDELES: nem jott vissza json!");

                    //notification
                    notificationHelper.createProgressEndNotification(context, "Cikk törzsárak frissítése", "HIBA! Hibakód: CADH4");

                    run = false;
                    return false;
                }

                Log.d(TAG, "Cikktorzsar start parse json");

                Gson gson = new Gson();

                // The body goes through bytes so Gson can read it as a stream. getBytes uses the
                // platform default charset, which is UTF-8 on Android and matches the reader.
                InputStream in = new ByteArrayInputStream(returnJSONString.getBytes());
                JsonReader reader = new com.google.gson.stream.JsonReader(new InputStreamReader(in, "UTF-8"));
                Type collectionType = new TypeToken<DefaultJsonReponse>() {
                }.getType();
                DefaultJsonReponse defaultJsonReponse = gson.fromJson(reader, collectionType);

                //notification
                int full = defaultJsonReponse.getDATA().size();

                Collection<Map<String, Object>> rows = defaultJsonReponse.getDATA();

                // An empty page ends the do-while loop after this iteration. Its trailing insert
                // is skipped because the builder still holds only the header.
                if (rows.size() > 0)
                    hasMoreData = true;
                else
                    hasMoreData = false;

                Iterator<Map<String, Object>> rowIterator = rows.iterator();

                // Switched back on in the finally block, which runs on every exit from the try,
                // including the early returns.
                database.setLockingEnabled(false);

                // The column list leaves out CM_ROW_ID so the autoincrement fills it. The value
                // tuples built below must follow this exact column order.
                String insertHead = "INSERT INTO " +
                        "'" + CikktorzsArDatabaseHelper.TABLE + "' " +
                        "(" +
                        "'" + CM_cikk_id + "', " +
                        "'" + CM_artipusid + "', " +
                        "'" + CM_nettoar + "', " +
                        "'" + CM_bruttoar + "', " +
                        "'" + CM_kedvezmenyid + "', " +
                        "'" + CM_kedv_netto_ar + "', " +
                        "'" + CM_kedv_brutto_ar + "', " +
                        "'" + CM_minimum_rendelheto_mennyiseg + "', " +
                        "'" + CM_kartonos_mennyiseg + "', " +
                        "'" + CM_visszaterites + "' " +
                        ") " +
                        "VALUES ";
                StringBuilder sbSql = new StringBuilder(10000);
                sbSql.append(insertHead);

                Date sqlDate = new Date();

                while (rowIterator.hasNext()) {
                    Map<String, Object> row = rowIterator.next();

                    sbSql.append("(");
                    // sqlEscapeString wraps each value in single quotes and doubles any quote
                    // inside it, so every value enters the table as a text literal.
                    sbSql.append(
                            DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get(CM_cikk_id))) + "," +
                                    DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get(CM_artipusid))) + "," +
                                    DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get(CM_nettoar))) + "," +
                                    DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get(CM_bruttoar))) + "," +
                                    DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get(CM_kedvezmenyid))) + "," +
                                    DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get(CM_kedv_netto_ar))) + "," +
                                    DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get(CM_kedv_brutto_ar))) + "," +
                                    DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get(CM_minimum_rendelheto_mennyiseg))) + "," +
                                    DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get(CM_kartonos_mennyiseg))) + "," +
                                    DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get(CM_visszaterites)))
                    );
                    sbSql.append(")");

                    // Flushes when i is a positive multiple of 250, including the row just added.
                    // Batches therefore hold rows 0..250 (251 rows), then 251..500 (250 rows), and
                    // so on. Example: a 600-row page runs statements of 251 and 250 rows here, and
                    // the remaining 99 rows in the trailing statement below.
                    if (i > 0 && i % 250 == 0) {
                        sbSql.append(";");

                        Log.d(TAG, "Cikktorzsar feldolgozas: " + cnt);

                        database.execSQL(sbSql.toString());

                        sbSql = new StringBuilder(10000);
                        sbSql.append(insertHead);

                        //notification
                        Double progres = (((double) i / full) * 100);
                        // Percentage within the current page, truncated by intValue. Example: at i
                        // = 250 of full = 1000 it shows 25.
                        notificationHelper.createProgressNotification(context, "Cikktörzs árak frissítése", "Frissités... (" + page + ")", progres.intValue());
                    }
                    else {
                        // Rows that do not trigger a flush end with a comma. The last comma is
                        // removed before the trailing statement runs.
                        sbSql.append(",");
                    }

                    i++;
                    // cnt starts at 1 and grows once per row across all pages, so cnt - 1 is the
                    // total number of rows inserted.
                    cnt++;
                }

                // A builder longer than the header means rows are waiting since the last flush,
                // and they always end in a comma. If the page's last row triggered a flush, the
                // builder equals the header and this step is skipped.
                if (sbSql.length() > insertHead.length()) {
                    sbSql.deleteCharAt(sbSql.length() - 1);
                    sbSql.append(";");

                    database.execSQL(sbSql.toString());
                }

                Log.d(TAG, "Cikktorzsar end remote pull data");
            }
            while (hasMoreData);

            run = false;

            //notification
            notificationHelper.createProgressEndNotification(context, "Cikktörzs árak frissítése", "Frissités befejezve!");
            NotificationHelper not = new NotificationHelperBuilder().createNotificationHelper(context);
            // Reports the total row count of the whole pull in a separate notification.
            not.createSimpleNotification(context, "Össz", "CikktorzsAr: "+(cnt-1));

            return true;
        } catch (Throwable ex) {

            //notification
            notificationHelper.createProgressCancelNotification();

            // Only a JSONException gets its own error code. Any other error shows a different code
            // followed by the exception message.
            if(ex instanceof  JSONException){
                NotificationHelper n = new NotificationHelperBuilder().createNotificationHelper(context);
                n.createSimpleNotification(context, "HIBA", "Az offline Cikk törzsár adatok letöltése közben hiba keletkezett!\n Kérjük jelezze a support szolgálatnak! HIBA KÓD: CADH1");
            }else{
                NotificationHelper n = new NotificationHelperBuilder().createNotificationHelper(context);
                n.createSimpleNotification(context, "HIBA", "Az offline Cikk törzsár adatok letöltése közben hiba keletkezett!\n Kérjük jelezze a support szolgálatnak! HIBA KÓD: CADH2(" + ex.getMessage() + ")");
            }

            ex.printStackTrace();

            deleteAllRow();

            run = false;
        }finally {
            // Also runs after the early returns inside the loop, so locking is restored and both
            // the InsertHelper and the handle are closed on every exit.
            database.setLockingEnabled(true);
            ih.close();
            database.close();
        }

        // Reached only after the catch block has handled an error.
        return false;
    }

    public static String getDbname() {
        return dbName;
    }

    /**
     * Reports whether a pull is currently marked as running. The value is shared across all
     * instances.
     */
    public static boolean isRun() {
        return run;
    }
}
