/*
 * Caches a list of item records downloaded from the server in one local SQLite table and hands it
 * back as JSON. remotePullData posts the user id and the offline sekid to the server, clears the
 * table, then parses the response as a JSON array and inserts each object through addRow while
 * updating a progress notification. getAllRow reads every stored row back into a JSONArray
 * carrying the same keys that addRow consumed, without the local row id. onCreate and onUpgrade
 * define the table, in which every data column is NOT NULL text named exactly like the JSON key it
 * is filled from.
 */
package hu.dalteno.eggproject.tablet.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import hu.dalteno.eggproject.tablet.NetworkUtils;
import hu.dalteno.eggproject.tablet.NotificationHelper;
import hu.dalteno.eggproject.tablet.NotificationHelperBuilder;
import hu.dalteno.eggproject.tablet.offline.OfflineHelper;
import hu.dalteno.eggproject.tablet.vevoi.VevoiTablet;

import java.util.ArrayList;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance opens the vevoiTabletDB file at schema version 1; the column constants below
 * double as JSON keys, so renaming one changes both the stored schema and the JSON expected from
 * the server.
 */
@Deprecated
public class CikktorzsTapadoDatabaseHelper extends SQLiteOpenHelper {

    // Database name
    static final String dbName = "vevoiTabletDB";

    // Table
    static final String TABLE = "CIKKTORZSTAPADO";

    // ROW ID
    static final String CM_ROW_ID = "CM_ROW_ID";

    // Columns
    static final String CM_afaErtek = "afaErtek";
    static final String CM_bruttoEgysegar = "bruttoEgysegar";
    static final String CM_bruttoKedvezmenyesEgysegar = "bruttoKedvezmenyesEgysegar";
    static final String CM_cikkJelleg = "cikkJelleg";
    static final String CM_cikkszam = "cikkszam";
    static final String CM_csoportNev = "csoportNev";
    static final String CM_gongyolegCikkszam = "gongyolegCikkszam";
    static final String CM_gongyolegNev = "gongyolegNev";
    static final String CM_gyartoNev = "gyartoNev";
    /**
     * Server-supplied id stored as text; it is not the table key, which is CM_ROW_ID, and no
     * constraint rejects duplicates of it.
     */
    static final String CM_id = "id";
    static final String CM_kartonMennyiseg = "kartonMennyiseg";
    static final String CM_keszletvezetoMennyiseg = "keszletvezetoMennyiseg";
    static final String CM_nagykerAr = "nagykerAr";
    static final String CM_nagykerArAkcios = "nagykerArAkcios";
    static final String CM_nettoEgysegar = "nettoEgysegar";
    static final String CM_nettoKedvezmenyesEgysegar = "nettoKedvezmenyesEgysegar";
    static final String CM_raktariKeszlet = "raktariKeszlet";
    static final String CM_realAr = "realAr";
    static final String CM_realArAkcios = "realArAkcios";
    static final String CM_realpontAr = "realpontAr";
    static final String CM_realpontArAkcios = "realpontArAkcios";
    static final String CM_rendeltMennyiseg = "rendeltMennyiseg";
    static final String CM_szallito = "szallito";
    static final String CM_szamoltBruttoErtek = "szamoltBruttoErtek";
    static final String CM_szamoltNettoErtek = "szamoltNettoErtek";
    static final String CM_termekNev = "termekNev";
    static final String CM_termeszetesMennyiseg = "termeszetesMennyiseg";
    static final String CM_valtoszam = "valtoszam";
    static final String CM_vtsz = "vtsz";


    /**
     * Passes a null cursor factory and version 1; raising the version makes onUpgrade run on the
     * next open, which drops every cached row.
     */
    public CikktorzsTapadoDatabaseHelper(Context context ) {
        super( context, dbName, null, 1 );
    }

    /**
     * Requires all 29 column keys in the object; a missing key makes getString throw JSONException
     * before insert is reached, so no partial row is written. The writable database is opened and
     * closed on every call, so remotePullData pays that cost once per downloaded row.
     */
    public void addRow( JSONObject object ) throws JSONException {
        // Get the Data Repository in write mode
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        // Null for the INTEGER PRIMARY KEY column lets SQLite assign the next rowid, e.g. 1, 2, 3
        // for the first three inserts into a freshly emptied table.
        cv.putNull(CM_ROW_ID);
        cv.put( CM_afaErtek, object.getString( CM_afaErtek ) );
        cv.put( CM_bruttoEgysegar, object.getString( CM_bruttoEgysegar ) );
        cv.put( CM_bruttoKedvezmenyesEgysegar, object.getString( CM_bruttoKedvezmenyesEgysegar ) );
        cv.put( CM_cikkJelleg, object.getString( CM_cikkJelleg ) );
        cv.put( CM_cikkszam, object.getString( CM_cikkszam ));
        cv.put( CM_csoportNev, object.getString( CM_csoportNev ) );
        cv.put( CM_gongyolegCikkszam, object.getString( CM_gongyolegCikkszam ) );
        cv.put( CM_gongyolegNev, object.getString( CM_gongyolegNev ) );
        cv.put( CM_gyartoNev, object.getString( CM_gyartoNev ) );
        cv.put( CM_id, object.getString( CM_id ) );
        cv.put( CM_kartonMennyiseg, object.getString( CM_kartonMennyiseg ) );
        cv.put( CM_keszletvezetoMennyiseg, object.getString( CM_keszletvezetoMennyiseg ) );
        cv.put( CM_nagykerAr, object.getString( CM_nagykerAr ) );
        cv.put( CM_nagykerArAkcios, object.getString( CM_nagykerArAkcios ) );
        cv.put( CM_nettoEgysegar, object.getString( CM_nettoEgysegar ) );
        cv.put( CM_nettoKedvezmenyesEgysegar, object.getString( CM_nettoKedvezmenyesEgysegar ) );
        cv.put( CM_raktariKeszlet, object.getString( CM_raktariKeszlet ) );
        cv.put( CM_realAr, object.getString( CM_realAr ) );
        cv.put( CM_realArAkcios, object.getString( CM_realArAkcios ) );
        cv.put( CM_realpontAr, object.getString( CM_realpontAr ) );
        cv.put( CM_realpontArAkcios, object.getString( CM_realpontArAkcios ) );
        cv.put( CM_rendeltMennyiseg, object.getString( CM_rendeltMennyiseg ) );
        cv.put( CM_szallito, object.getString( CM_szallito ) );
        cv.put( CM_szamoltBruttoErtek, object.getString( CM_szamoltBruttoErtek ) );
        cv.put( CM_szamoltNettoErtek, object.getString( CM_szamoltNettoErtek ) );
        cv.put( CM_termekNev, object.getString( CM_termekNev ) );
        cv.put( CM_termeszetesMennyiseg, object.getString( CM_termeszetesMennyiseg ) );
        cv.put( CM_valtoszam, object.getString( CM_valtoszam ) );
        cv.put( CM_vtsz, object.getString( CM_vtsz ) );
        // The nullColumnHack only matters for an empty ContentValues, which cannot happen here
        // because every column is put above.
        db.insert(TABLE, "CM_ROW_ID", cv );
        db.close();
    }

    /**
     * Empties the table but keeps its schema; remotePullData calls it before inserting a fresh
     * list and again after any thrown failure.
     */
    public void deleteAllRow( ) {
        // Get the Data Repository in write mode
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from " + TABLE );
    }

    /**
     * Builds one JSONObject per stored row with the 29 data columns as strings, leaving CM_ROW_ID
     * out. An empty table gives an empty array, because moveToFirst returns false and the loop
     * body never runs.
     */
    public JSONArray getAllRow( ) {
        // Get the Data Repository in write mode
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery( "select * from " + TABLE, null );
        JSONArray childObjects = new JSONArray();
        boolean hasRows = cursor.moveToFirst();
        // Both checks are needed: hasRows covers the empty cursor, and isAfterLast ends the loop
        // once moveToNext has passed the last row.
        while ( hasRows && !cursor.isAfterLast() ) {
            JSONObject object = new JSONObject();
            try {
                // Each column is looked up by name through getColumnIndex, so the column order in
                // the CREATE statement does not matter; values come back as text because onCreate
                // declares every data column TEXT.
                object.put( CM_afaErtek, cursor.getString( cursor.getColumnIndex( CM_afaErtek ) ));
                object.put( CM_bruttoEgysegar, cursor.getString( cursor.getColumnIndex( CM_bruttoEgysegar ) ));
                object.put( CM_bruttoKedvezmenyesEgysegar, cursor.getString( cursor.getColumnIndex( CM_bruttoKedvezmenyesEgysegar ) ) );
                object.put( CM_cikkJelleg, cursor.getString( cursor.getColumnIndex( CM_cikkJelleg ) ) );
                object.put( CM_cikkszam, cursor.getString( cursor.getColumnIndex( CM_cikkszam ) ) );
                object.put( CM_csoportNev, cursor.getString( cursor.getColumnIndex( CM_csoportNev ) ) );
                object.put( CM_gongyolegCikkszam,cursor.getString( cursor.getColumnIndex( CM_gongyolegCikkszam ) ) );
                object.put( CM_gongyolegNev, cursor.getString( cursor.getColumnIndex( CM_gongyolegNev ) ) );
                object.put( CM_gyartoNev, cursor.getString( cursor.getColumnIndex( CM_gyartoNev ) ) );
                object.put( CM_id, cursor.getString( cursor.getColumnIndex( CM_id ) ) );
                object.put( CM_kartonMennyiseg, cursor.getString( cursor.getColumnIndex( CM_kartonMennyiseg ) ) );
                object.put( CM_keszletvezetoMennyiseg, cursor.getString( cursor.getColumnIndex( CM_keszletvezetoMennyiseg ) ) );
                object.put( CM_nagykerAr, cursor.getString( cursor.getColumnIndex( CM_nagykerAr ) ) );
                object.put( CM_nagykerArAkcios, cursor.getString( cursor.getColumnIndex( CM_nagykerArAkcios ) ) );
                object.put( CM_nettoEgysegar, cursor.getString( cursor.getColumnIndex( CM_nettoEgysegar ) ) );
                object.put( CM_nettoKedvezmenyesEgysegar, cursor.getString( cursor.getColumnIndex( CM_nettoKedvezmenyesEgysegar ) ) );
                object.put( CM_raktariKeszlet, cursor.getString( cursor.getColumnIndex( CM_raktariKeszlet ) ) );
                object.put( CM_realAr, cursor.getString( cursor.getColumnIndex( CM_realAr ) ) );
                object.put( CM_realArAkcios, cursor.getString( cursor.getColumnIndex( CM_realArAkcios ) ) );
                object.put( CM_realpontAr, cursor.getString( cursor.getColumnIndex( CM_realpontAr ) ) );
                object.put( CM_realpontArAkcios, cursor.getString( cursor.getColumnIndex( CM_realpontArAkcios ) ) );
                object.put( CM_rendeltMennyiseg, cursor.getString( cursor.getColumnIndex( CM_rendeltMennyiseg ) ) );
                object.put( CM_szallito, cursor.getString( cursor.getColumnIndex( CM_szallito ) ) );
                object.put( CM_szamoltBruttoErtek, cursor.getString( cursor.getColumnIndex( CM_szamoltBruttoErtek ) ) );
                object.put( CM_szamoltNettoErtek, cursor.getString( cursor.getColumnIndex( CM_szamoltNettoErtek ) ) );
                object.put( CM_termekNev, cursor.getString( cursor.getColumnIndex( CM_termekNev ) ) );
                object.put( CM_termeszetesMennyiseg, cursor.getString( cursor.getColumnIndex( CM_termeszetesMennyiseg ) ) );
                object.put( CM_valtoszam, cursor.getString( cursor.getColumnIndex( CM_valtoszam ) ) );
                object.put( CM_vtsz, cursor.getString( cursor.getColumnIndex( CM_vtsz ) ) );
                childObjects.put(object);
                // This is the only place the cursor advances, so the loop depends on it running
                // after each successful row.
                cursor.moveToNext();
            } catch (JSONException e) {
                while (true) {
                    e.printStackTrace();
                }
            }
        }
        cursor.close();
        return childObjects;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs when the database has no schema yet. CM_ROW_ID as INTEGER PRIMARY KEY becomes the
        // SQLite rowid alias; every other column rejects NULL, which matches addRow always
        // supplying a string for each.
        sqLiteDatabase.execSQL( "CREATE TABLE " + TABLE + "(" +
                CM_ROW_ID + "  INTEGER PRIMARY KEY," +
                CM_afaErtek + " TEXT NOT NULL," +
                CM_bruttoEgysegar + " TEXT NOT NULL," +
                CM_bruttoKedvezmenyesEgysegar + " TEXT NOT NULL," +
                CM_cikkJelleg + " TEXT NOT NULL," +
                CM_cikkszam + " TEXT NOT NULL," +
                CM_csoportNev + " TEXT NOT NULL," +
                CM_gongyolegCikkszam + " TEXT NOT NULL," +
                CM_gongyolegNev + " TEXT NOT NULL," +
                CM_gyartoNev + " TEXT NOT NULL," +
                CM_id + " TEXT NOT NULL," +
                CM_kartonMennyiseg + " TEXT NOT NULL," +
                CM_keszletvezetoMennyiseg + " TEXT NOT NULL," +
                CM_nagykerAr + " TEXT NOT NULL," +
                CM_nagykerArAkcios + " TEXT NOT NULL," +
                CM_nettoEgysegar + " TEXT NOT NULL," +
                CM_nettoKedvezmenyesEgysegar + " TEXT NOT NULL," +
                CM_raktariKeszlet + " TEXT NOT NULL," +
                CM_realAr + " TEXT NOT NULL," +
                CM_realArAkcios + " TEXT NOT NULL," +
                CM_realpontAr + " TEXT NOT NULL," +
                CM_realpontArAkcios + " TEXT NOT NULL," +
                CM_rendeltMennyiseg + " TEXT NOT NULL," +
                CM_szallito + " TEXT NOT NULL," +
                CM_szamoltBruttoErtek + " TEXT NOT NULL," +
                CM_szamoltNettoErtek + " TEXT NOT NULL," +
                CM_termekNev + " TEXT NOT NULL," +
                CM_termeszetesMennyiseg + " TEXT NOT NULL," +
                CM_valtoszam + " TEXT NOT NULL," +
                CM_vtsz + " TEXT NOT NULL" +
                ")"
        );
    }

    /**
     * Discards the cached rows instead of migrating them; the data comes back only through another
     * remotePullData.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVer, int newVer) {
        String sql = "DROP TABLE IF EXISTS " + TABLE;
        sqLiteDatabase.execSQL(sql);
        onCreate(sqLiteDatabase);
    }

    /**
     * Replaces the table with the server's list for userId and returns true only when a non-empty
     * response was parsed and every row inserted. It performs blocking network I/O and per-row
     * database writes, so it must run off the main thread. Without network or on an empty body the
     * old rows stay; on any thrown error the table ends empty, including rows that existed before
     * the call.
     */
    public boolean remotePullData(String userId, Context context) {
        DefaultHttpClient httpClient;
        HttpPost httpPost;
        ArrayList<BasicNameValuePair> postParameters;
        String response;
        NotificationHelper notificationHelper = new NotificationHelperBuilder().createNotificationHelper(context);
        boolean pullStatus = true;
        try {
            httpClient = new DefaultHttpClient();
            // The request type travels as a query parameter, while user_id and sekid go in the
            // UTF-8 form-encoded body set just below.
            httpPost = new HttpPost(VevoiTablet.APP_URL + "MobileCore.php?requestType=GPSSAVE_DBSAVED_REQUEST");
            postParameters = new ArrayList<BasicNameValuePair>();
            postParameters.add(new BasicNameValuePair("user_id", userId));
            postParameters.add(new BasicNameValuePair("sekid", OfflineHelper.getOfflineUserSekId(context)));
            httpPost.setEntity(new UrlEncodedFormEntity(postParameters, "UTF-8"));
            // Checked after the request is built but before anything is sent or deleted, so
            // without connectivity the existing rows survive.
            if (NetworkUtils.isNetworkAvailable(context) == true) {
                BasicResponseHandler responseHandler = new BasicResponseHandler();
                // BasicResponseHandler returns the body as a string and throws for an HTTP status
                // of 300 or above, which lands in the catch below.
                response = httpClient.execute(httpPost, responseHandler);
                // An empty body leaves the table untouched; otherwise all rows are deleted before
                // the response is parsed, so malformed JSON ends with an empty table.
                if (response.length() == 0) {
                    pullStatus = false;
                    Log.d("GPSService", "DB AUTO BACKUP RENDELES: nem jott vissza json!");
                } else {
                    // Cikkek adatbazis torlese
                    deleteAllRow();
                    // Cikkek
                    JSONArray jsonArray = new JSONArray(response);
                    notificationHelper.createProgressNotification(context, "Partnertörzs frissítése", "Frissités...");
                    // Kept as a double so x / rowSize divides fractionally; with two ints it would
                    // be 0 for every x. For 4 rows the progress steps are 0, 25, 50 and 75, and
                    // the end notification after the loop stands in for 100.
                    double rowSize = jsonArray.length();
                    for (int x = 0; x < rowSize; x++) {
                        // An object lacking any column key throws JSONException here and aborts
                        // the loop midway; the rows already inserted are removed in the catch.
                        addRow(jsonArray.getJSONObject(x));
                        notificationHelper.createProgressNotification(context, "Partnertörzs frissítése", "Frissités...", (int) ((x / rowSize) * 100));
                    }
                    notificationHelper.createProgressEndNotification(context, "Partnertörzs frissítése", "Frissités befejezve!");
                }
            } else {
                pullStatus = false;
                Log.d("GPSService", "DB AUTO BACKUP RENDELES: not found internet!");
            }
        } catch (Throwable e) {
            notificationHelper.createProgressCancelNotification();
            // Only JSON errors raise a user-visible error notification, carrying the code PDH1;
            // other failures are just printed.
            if (e instanceof JSONException) {
                NotificationHelper notificationHelper2 = new NotificationHelperBuilder().createNotificationHelper(context);
                notificationHelper2.createSimpleNotification(context, "HIBA", "Az offline adatok letöltése közben hiba keletkezett! Kérjük jelezze a support szolgálatnak! HIBA KÓD: PDH1");
            }
            e.printStackTrace();
            // The deleteAllRow that follows means a failure midway through the inserts never
            // leaves a partial list behind.
            pullStatus = false;
            // Cikkek adatbazis torlese
            deleteAllRow();
        }
        return pullStatus;
    }
}
