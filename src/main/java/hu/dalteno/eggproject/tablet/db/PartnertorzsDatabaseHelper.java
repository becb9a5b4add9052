/*
 * Keeps an offline copy of a partner register in one SQLite table and answers lookups on it as
 * org.json arrays. remotePullData fills the table. It empties the table, then posts page after
 * page to the server, parses each reply with Gson into row maps and writes them with multi-row
 * INSERT statements until a page comes back empty. A static flag stops a second pull from starting
 * while one runs. getByPartnerRovidNev, getByPartnerRovidNev2, getById and getAllRow read rows
 * back and copy the same 21 text columns into one JSONObject per row. addRow and
 * addRowWithoutTransaction insert single rows through a caller-supplied InsertHelper, and a schema
 * version change drops the table, leaving it empty until it is filled again.
 */
package hu.dalteno.eggproject.tablet.db;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SQLiteOpenHelper subclass that owns the PARTNERTORZS table. The overloads that take a
 * SQLiteDatabase work on the caller's handle and never close it. The others fetch a handle
 * themselves from getWritableDatabase or getReadableDatabase.
 */
public class PartnertorzsDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Static, so a single re-entry guard is shared by every instance in the process.
     * remotePullData sets it before downloading and clears it on each path that returns after
     * starting, and isRun exposes it to other code.
     */
    private static boolean run = false;

    /**
     * Adatbázis neve
     */
    public static final String dbName = "vevoiTabletPartnertorzsDB";

    /**
     * Táblák/Schémák
     */
    static final String TABLE = "PARTNERTORZS";

    /**
     * Mezők
     */
    static final String CM_ROW_ID = "CM_ROW_ID";
        /**
         * Each constant plays three roles at once: the column name in CREATE TABLE, the key looked
         * up in the row maps passed to addRow or received from the server, and the key written
         * into the JSON objects the query methods return. Renaming one changes all three, and the
         * column list typed out literally in remotePullData's insertHead must be changed with it.
         */
        static final String CM_adoAzonositoJel = "adoAzonositoJel";
        static final String CM_adoszam = "adoszam";
        static final String CM_artipusid = "artipusid";
        static final String CM_azonosito = "azonosito";
        static final String CM_bankSzamlaszam = "bankSzamlaszam";
        static final String CM_cegjegyzekszam = "cegjegyzekszam";
        static final String CM_nemzetiAdoszam = "nemzetiAdoszam";
        static final String CM_partnerCimIrsz = "partnerCimIrsz";
        static final String CM_partnerCimUtca = "partnerCimUtca";
        static final String CM_partnerCimVaros = "partnerCimVaros";
        static final String CM_partnerCime = "partnerCime";
        static final String CM_partnerRovidNev = "partnerRovidNev";
        static final String CM_partnerTipus = "partnerTipus";
        static final String CM_sajatTelephely = "sajatTelephely";
        static final String CM_fizetesiModId = "fizetesiModId";
        static final String CM_PA_PT_id = "PA_PT_id";
        static final String CM_PA_PA_kp = "PA_PA_kp";

        static final String CM_fizetesiNapokSzama = "fizetesiNapokSzama";
        static final String CM_keszpenzFigyeles = "keszpenzFigyeles";
        static final String CM_keszpenzTiltas = "keszpenzTiltas";
        static final String CM_mukodesiEngedely = "mukodesiEngedely";

    /**
     * Passes schema version 5 with no cursor factory. Raising the version makes SQLiteOpenHelper
     * call onUpgrade on an existing database, which here throws away all partner rows.
     */
    public PartnertorzsDatabaseHelper(Context context) {
        super(context, dbName, null, 5);

    }

    /**
     * Inserts one row inside its own transaction and closes the database afterwards, so every call
     * pays for a commit and a close. The InsertHelper must have been built for this table, because
     * the column indexes are looked up through it.
     */
    public void addRow(Map<String, Object> row, DatabaseUtils.InsertHelper ih) throws JSONException {
        // The first getWritableDatabase call on a fresh install or after a version bump runs
        // onCreate or onUpgrade before returning.
        SQLiteDatabase db = this.getWritableDatabase(); // Write Data
        db.beginTransaction();
        addRowWithoutTransaction(row, db, ih);
        // setTransactionSuccessful is reached only when the insert returned normally, and
        // endTransaction then commits; without that mark, endTransaction rolls the insert back.
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * insertHelper-el van insert!
     *
     * @param writableDatabase
     * @param row
     */
    public void addRowWithoutTransaction(Map<String, Object> row, SQLiteDatabase writableDatabase, DatabaseUtils.InsertHelper ih) throws JSONException {

        // prepareForInsert resets the bindings of the previous row, which is what lets one
        // InsertHelper be reused for row after row within one caller-managed transaction.
        ih.prepareForInsert();
        // Binding NULL to the INTEGER PRIMARY KEY autoincrement column lets SQLite assign the next
        // row id itself.
        ih.bindNull(ih.getColumnIndex(CM_ROW_ID));
        // Every value is cast to String, so each of these keys in the map must hold a String or
        // nothing. A number or boolean stored under a key raises ClassCastException, while a
        // missing key binds null and leaves the column NULL.
        ih.bind(ih.getColumnIndex(CM_adoAzonositoJel), (String) row.get(CM_adoAzonositoJel));
        ih.bind(ih.getColumnIndex(CM_adoszam), (String) row.get(CM_adoszam));
        ih.bind(ih.getColumnIndex(CM_artipusid), (String) row.get(CM_artipusid));
        ih.bind(ih.getColumnIndex(CM_azonosito), (String) row.get(CM_azonosito));
        ih.bind(ih.getColumnIndex(CM_bankSzamlaszam), (String) row.get(CM_bankSzamlaszam));
        ih.bind(ih.getColumnIndex(CM_cegjegyzekszam), (String) row.get(CM_cegjegyzekszam));
        ih.bind(ih.getColumnIndex(CM_nemzetiAdoszam), (String) row.get(CM_nemzetiAdoszam));
        ih.bind(ih.getColumnIndex(CM_partnerCimIrsz), (String) row.get(CM_partnerCimIrsz));
        ih.bind(ih.getColumnIndex(CM_partnerCimUtca), (String) row.get(CM_partnerCimUtca));
        ih.bind(ih.getColumnIndex(CM_partnerCimVaros), (String) row.get(CM_partnerCimVaros));
        ih.bind(ih.getColumnIndex(CM_partnerCime), (String) row.get(CM_partnerCime));
        ih.bind(ih.getColumnIndex(CM_partnerRovidNev), (String) row.get(CM_partnerRovidNev));
        ih.bind(ih.getColumnIndex(CM_partnerTipus), (String) row.get(CM_partnerTipus));
        ih.bind(ih.getColumnIndex(CM_sajatTelephely), (String) row.get(CM_sajatTelephely));
        ih.bind(ih.getColumnIndex(CM_fizetesiModId), (String) row.get(CM_fizetesiModId));
        ih.bind(ih.getColumnIndex(CM_PA_PT_id), (String) row.get(CM_PA_PT_id));
        ih.bind(ih.getColumnIndex(CM_PA_PA_kp), (String) row.get(CM_PA_PA_kp));

        ih.bind(ih.getColumnIndex(CM_fizetesiNapokSzama), (String) row.get(CM_fizetesiNapokSzama));
        ih.bind(ih.getColumnIndex(CM_keszpenzFigyeles), (String) row.get(CM_keszpenzFigyeles));
        ih.bind(ih.getColumnIndex(CM_keszpenzTiltas), (String) row.get(CM_keszpenzTiltas));
        ih.bind(ih.getColumnIndex(CM_mukodesiEngedely), (String) row.get(CM_mukodesiEngedely));

        // execute runs the prepared insert on the database the InsertHelper was created with,
        // using the values bound above.
        ih.execute();
    }

    /**
     * Opens its own writable handle, deletes every partner row and closes the handle.
     * remotePullData calls this form from its error handler so a failed download leaves the table
     * empty.
     */
    public void deleteAllRow() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from " + TABLE);
        db.close();
    }

    /**
     * Same delete on a handle the caller owns and keeps open. remotePullData uses it at the start
     * so the wipe and the later inserts share one handle.
     */
    public void deleteAllRow(SQLiteDatabase db) {
        db.execSQL("delete from " + TABLE);
    }

    /**
     * Returns at most 15 partners whose short name contains q, as a JSONArray of objects keyed by
     * the column constants. CM_ROW_ID is read but not copied, so the objects carry no row id.
     */
    public JSONArray getByPartnerRovidNev(String q) {
        SQLiteDatabase db = this.getReadableDatabase(); // Just Read Data

        Log.d("GPSService", "partnertorzs: begin");

        // q is wrapped in % on both sides so it can match anywhere in the name. Any % or _ inside
        // q passes through and acts as a LIKE wildcard, and a null q becomes the pattern %null%
        // through string concatenation.
        String like = "%" + q + "%";
        // The second pattern uses the text returned by CikktorzsDatabaseHelper.capitalize, so the
        // four LIKE tests try q as typed and its capitalized form, each against the raw and the
        // folded name. For example, a stored name Kovács folds to Kovacs, so q kovacs matches
        // through the folded test, since SQLite's default LIKE ignores case for ASCII letters,
        // while q kovács still matches the raw test.
        String likeCapitalized = "%" + CikktorzsDatabaseHelper.capitalize(q) + "%";

        // Accented characters are folded to plain letters so the search works without them
        Cursor cursor = db.rawQuery("select * from " + TABLE + " where " +
                "(" + PartnertorzsDatabaseHelper.CM_partnerRovidNev +
                " LIKE ? OR REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(" + PartnertorzsDatabaseHelper.CM_partnerRovidNev + ", 'á', 'a'), 'Á', 'A'), 'é', 'e'), 'É', 'E'), 'í', 'i'), 'Í', 'I'), 'ó', 'o'), 'Ó', 'O'), 'ö', 'o'), 'õ', 'o'), 'Ő', 'O'), 'Õ', 'O'), 'ő', 'o'), 'ú', 'u'), 'Ú', 'U'), 'ü', 'u'), 'Ű', 'U'), 'ű', 'u'), 'Ö', 'O'), 'Ü', 'U') LIKE ? OR " + PartnertorzsDatabaseHelper.CM_partnerRovidNev +
                " LIKE ?" +

                "  OR REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(" + PartnertorzsDatabaseHelper.CM_partnerRovidNev + ", 'á', 'a'), 'Á', 'A'), 'é', 'e'), 'É', 'E'), 'í', 'i'), 'Í', 'I'), 'ó', 'o'), 'Ó', 'O'), 'ö', 'o'), 'õ', 'o'), 'Ő', 'O'), 'Õ', 'O'), 'ő', 'o'), 'ú', 'u'), 'Ú', 'U'), 'ü', 'u'), 'Ű', 'U'), 'ű', 'u'), 'Ö', 'O'), 'Ü', 'U') LIKE ?) LIMIT 15",
                new String[]{like, like, likeCapitalized, likeCapitalized});

        // Stays empty when nothing matches, and is swapped for a fresh empty array if copying any
        // row fails.
        JSONArray json = new JSONArray();

        // moveToFirst returns false for an empty result. The method then skips to the end, closes
        // the cursor and returns the empty array.
        if (cursor.moveToFirst()) {

            cursor.getCount();

            int i = 0;

            // The cursor advances only through moveToNext at the end of the try block, so each
            // iteration that succeeds must reach that call; the catch path returns instead of
            // looping.
            while (!cursor.isAfterLast()) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // i only numbers the rows in this debug log line and has no effect on the
                    // result.
                    Log.d("GPSService", "partnertorzs: " + i);
                    i++;

                    // getString returns null for a NULL column, and JSONObject.put with a null
                    // value stores no mapping. Columns that are NULL are therefore absent from the
                    // object instead of appearing as null.
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_adoAzonositoJel, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_adoAzonositoJel)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_adoszam, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_adoszam)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_artipusid, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_artipusid)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_azonosito, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_azonosito)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_bankSzamlaszam, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_bankSzamlaszam)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_cegjegyzekszam, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_cegjegyzekszam)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_nemzetiAdoszam, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_nemzetiAdoszam)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_partnerCimIrsz, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_partnerCimIrsz)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_partnerCimUtca, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_partnerCimUtca)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_partnerCimVaros, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_partnerCimVaros)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_partnerCime, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_partnerCime)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_partnerRovidNev, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_partnerRovidNev)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_partnerTipus, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_partnerTipus)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_sajatTelephely, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_sajatTelephely)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_fizetesiModId, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_fizetesiModId)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_PA_PT_id, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_PA_PT_id)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_PA_PA_kp, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_PA_PA_kp)));

                    jsonObject.put(PartnertorzsDatabaseHelper.CM_fizetesiNapokSzama, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_fizetesiNapokSzama)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_keszpenzFigyeles, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_keszpenzFigyeles)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_keszpenzTiltas, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_keszpenzTiltas)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_mukodesiEngedely, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_mukodesiEngedely)));

                    json.put(jsonObject);

                    cursor.moveToNext();

                } catch (JSONException e) {
                    // On a JSONException the rows collected so far are discarded and an empty
                    // array is returned, so callers get either every matched row or none.
                    e.printStackTrace();
                    json = new JSONArray();
                    cursor.close();
                    db.close();

                    return json;
                }
            }

            cursor.close();
            db.close();
            Log.d("GPSService", "partnertorzs: return");
            return json;

        }

        cursor.close();
        return json;

    }

    /**
     * Same search as getByPartnerRovidNev, narrowed to rows whose PA_PT_id equals the text '1'.
     * The four name tests are wrapped in one pair of parentheses so the AND applies to all of them
     * and not only to the first.
     */
    public JSONArray getByPartnerRovidNev2(String q) {
        SQLiteDatabase db = this.getReadableDatabase(); // Just Read Data

        Log.d("GPSService", "partnertorzs: begin");

        // Patterns are built exactly as in getByPartnerRovidNev, so a change to the matching rules
        // has to be made in both methods.
        String like = "%" + q + "%";
        String likeCapitalized = "%" + CikktorzsDatabaseHelper.capitalize(q) + "%";

        // Accented characters are folded to plain letters so the search works without them
        Cursor cursor = db.rawQuery("select * from " + TABLE + " where " +
                PartnertorzsDatabaseHelper.CM_PA_PT_id + " = '1'" + " AND " +
                "(" + PartnertorzsDatabaseHelper.CM_partnerRovidNev +
                " LIKE ? OR REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(" + PartnertorzsDatabaseHelper.CM_partnerRovidNev + ", 'á', 'a'), 'Á', 'A'), 'é', 'e'), 'É', 'E'), 'í', 'i'), 'Í', 'I'), 'ó', 'o'), 'Ó', 'O'), 'ö', 'o'), 'õ', 'o'), 'Ő', 'O'), 'Õ', 'O'), 'ő', 'o'), 'ú', 'u'), 'Ú', 'U'), 'ü', 'u'), 'Ű', 'U'), 'ű', 'u'), 'Ö', 'O'), 'Ü', 'U') LIKE ? OR " + PartnertorzsDatabaseHelper.CM_partnerRovidNev +
                " LIKE ?" +

                "  OR REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(" + PartnertorzsDatabaseHelper.CM_partnerRovidNev + ", 'á', 'a'), 'Á', 'A'), 'é', 'e'), 'É', 'E'), 'í', 'i'), 'Í', 'I'), 'ó', 'o'), 'Ó', 'O'), 'ö', 'o'), 'õ', 'o'), 'Ő', 'O'), 'Õ', 'O'), 'ő', 'o'), 'ú', 'u'), 'Ú', 'U'), 'ü', 'u'), 'Ű', 'U'), 'ű', 'u'), 'Ö', 'O'), 'Ü', 'U') LIKE ?" + ")" + " LIMIT 15",
                new String[]{like, like, likeCapitalized, likeCapitalized});

        JSONArray json = new JSONArray();

        if (cursor.moveToFirst()) {

            cursor.getCount();

            int i = 0;

            while (!cursor.isAfterLast()) {
                JSONObject jsonObject = new JSONObject();
                try {
                    Log.d("GPSService", "partnertorzs: " + i);
                    i++;

                    jsonObject.put(PartnertorzsDatabaseHelper.CM_adoAzonositoJel, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_adoAzonositoJel)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_adoszam, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_adoszam)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_artipusid, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_artipusid)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_azonosito, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_azonosito)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_bankSzamlaszam, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_bankSzamlaszam)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_cegjegyzekszam, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_cegjegyzekszam)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_nemzetiAdoszam, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_nemzetiAdoszam)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_partnerCimIrsz, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_partnerCimIrsz)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_partnerCimUtca, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_partnerCimUtca)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_partnerCimVaros, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_partnerCimVaros)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_partnerCime, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_partnerCime)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_partnerRovidNev, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_partnerRovidNev)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_partnerTipus, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_partnerTipus)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_sajatTelephely, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_sajatTelephely)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_fizetesiModId, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_fizetesiModId)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_PA_PT_id, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_PA_PT_id)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_PA_PA_kp, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_PA_PA_kp)));

                    jsonObject.put(PartnertorzsDatabaseHelper.CM_fizetesiNapokSzama, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_fizetesiNapokSzama)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_keszpenzFigyeles, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_keszpenzFigyeles)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_keszpenzTiltas, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_keszpenzTiltas)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_mukodesiEngedely, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_mukodesiEngedely)));


                    json.put(jsonObject);

                    cursor.moveToNext();

                } catch (Exception e) {
                    // Unlike the other readers, this one catches any Exception, so a runtime
                    // failure while copying a row also ends in an empty array instead of
                    // propagating to the caller.
                    e.printStackTrace();
                    json = new JSONArray();
                    cursor.close();
                    db.close();

                    return json;
                }
            }

            cursor.close();
            db.close();
            Log.d("GPSService", "partnertorzs: return");
            return json;

        }

        cursor.close();
        return json;

    }

    /**
     * Returns up to 15 partners whose PA_PA_kp equals q exactly, in the same JSON shape as the
     * name search. String.valueOf turns a null q into the text "null", which is then bound as the
     * value to compare.
     */
    public JSONArray getById(String q) {
        SQLiteDatabase db = this.getReadableDatabase(); // Just Read Data

        Log.d("GPSService", "partnertorzs: begin");

        // q is bound as a parameter and compared as text against the TEXT column, so no wildcard
        // or case folding applies here.
        Cursor cursor = db.rawQuery("select * from " + TABLE + " where " +
                PartnertorzsDatabaseHelper.CM_PA_PA_kp +
                " = ?" + "  LIMIT 15", new String[]{String.valueOf(q)});

        JSONArray json = new JSONArray();

        if (cursor.moveToFirst()) {

            cursor.getCount();

            int i = 0;

            while (!cursor.isAfterLast()) {
                JSONObject jsonObject = new JSONObject();
                try {
                    Log.d("GPSService", "partnertorzs: " + i);
                    i++;

                    jsonObject.put(PartnertorzsDatabaseHelper.CM_adoAzonositoJel, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_adoAzonositoJel)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_adoszam, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_adoszam)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_artipusid, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_artipusid)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_azonosito, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_azonosito)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_bankSzamlaszam, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_bankSzamlaszam)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_cegjegyzekszam, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_cegjegyzekszam)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_nemzetiAdoszam, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_nemzetiAdoszam)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_partnerCimIrsz, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_partnerCimIrsz)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_partnerCimUtca, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_partnerCimUtca)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_partnerCimVaros, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_partnerCimVaros)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_partnerCime, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_partnerCime)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_partnerRovidNev, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_partnerRovidNev)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_partnerTipus, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_partnerTipus)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_sajatTelephely, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_sajatTelephely)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_fizetesiModId, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_fizetesiModId)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_PA_PT_id, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_PA_PT_id)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_PA_PA_kp, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_PA_PA_kp)));

                    jsonObject.put(PartnertorzsDatabaseHelper.CM_fizetesiNapokSzama, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_fizetesiNapokSzama)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_keszpenzFigyeles, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_keszpenzFigyeles)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_keszpenzTiltas, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_keszpenzTiltas)));
                    jsonObject.put(PartnertorzsDatabaseHelper.CM_mukodesiEngedely, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_mukodesiEngedely)));


                    json.put(jsonObject);

                    cursor.moveToNext();

                } catch (JSONException e) {
                    e.printStackTrace();
                    json = new JSONArray();
                    cursor.close();
                    db.close();

                    return json;
                }
            }

            cursor.close();
            db.close();
            Log.d("GPSService", "partnertorzs: return");
            return json;

        }

        cursor.close();
        return json;

    }

    /**
     * Returns every row of the table, with no LIMIT, in the same JSON shape as the searches; the
     * whole register is built in memory before it is returned.
     */
    public JSONArray getAllRow() {

        SQLiteDatabase db = this.getReadableDatabase(); // Just Read Data

        // No selection arguments are needed because the statement has no placeholders.
        Cursor cursor = db.rawQuery("select * from " + TABLE, null);
        JSONArray json = new JSONArray();

        // The result of moveToFirst is not checked here because on an empty cursor isAfterLast is
        // already true, so the loop body never runs and an empty array is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            JSONObject jsonObject = new JSONObject();
            try {

                jsonObject.put(PartnertorzsDatabaseHelper.CM_adoAzonositoJel, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_adoAzonositoJel)));
                jsonObject.put(PartnertorzsDatabaseHelper.CM_adoszam, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_adoszam)));
                jsonObject.put(PartnertorzsDatabaseHelper.CM_artipusid, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_artipusid)));
                jsonObject.put(PartnertorzsDatabaseHelper.CM_azonosito, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_azonosito)));
                jsonObject.put(PartnertorzsDatabaseHelper.CM_bankSzamlaszam, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_bankSzamlaszam)));
                jsonObject.put(PartnertorzsDatabaseHelper.CM_cegjegyzekszam, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_cegjegyzekszam)));
                jsonObject.put(PartnertorzsDatabaseHelper.CM_nemzetiAdoszam, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_nemzetiAdoszam)));
                jsonObject.put(PartnertorzsDatabaseHelper.CM_partnerCimIrsz, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_partnerCimIrsz)));
                jsonObject.put(PartnertorzsDatabaseHelper.CM_partnerCimUtca, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_partnerCimUtca)));
                jsonObject.put(PartnertorzsDatabaseHelper.CM_partnerCimVaros, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_partnerCimVaros)));
                jsonObject.put(PartnertorzsDatabaseHelper.CM_partnerCime, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_partnerCime)));
                jsonObject.put(PartnertorzsDatabaseHelper.CM_partnerRovidNev, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_partnerRovidNev)));
                jsonObject.put(PartnertorzsDatabaseHelper.CM_partnerTipus, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_partnerTipus)));
                jsonObject.put(PartnertorzsDatabaseHelper.CM_sajatTelephely, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_sajatTelephely)));
                jsonObject.put(PartnertorzsDatabaseHelper.CM_fizetesiModId, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_fizetesiModId)));
                jsonObject.put(PartnertorzsDatabaseHelper.CM_PA_PT_id, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_PA_PT_id)));
                jsonObject.put(PartnertorzsDatabaseHelper.CM_PA_PA_kp, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_PA_PA_kp)));

                jsonObject.put(PartnertorzsDatabaseHelper.CM_fizetesiNapokSzama, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_fizetesiNapokSzama)));
                jsonObject.put(PartnertorzsDatabaseHelper.CM_keszpenzFigyeles, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_keszpenzFigyeles)));
                jsonObject.put(PartnertorzsDatabaseHelper.CM_keszpenzTiltas, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_keszpenzTiltas)));
                jsonObject.put(PartnertorzsDatabaseHelper.CM_mukodesiEngedely, cursor.getString(cursor.getColumnIndex(PartnertorzsDatabaseHelper.CM_mukodesiEngedely)));

                json.put(jsonObject);

                cursor.moveToNext();

            } catch (JSONException e) {
                // As in the search methods, a JSONException discards everything read so far and
                // yields an empty array.
                e.printStackTrace();
                json = new JSONArray();
                cursor.close();
                db.close();
                return json;
            }
        }
        cursor.close();
        db.close();
        return json;

    }

    /**
     * Runs only when the database has no schema yet. Every data column is TEXT, so ids, flags and
     * day counts are stored and returned as strings, and CM_ROW_ID is the only value SQLite
     * generates.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        String CREATE_TABLE_PARTNERTORZS = "CREATE TABLE " + TABLE + " (" +
                CM_ROW_ID + " INTEGER PRIMARY KEY autoincrement," +
                CM_adoAzonositoJel + " TEXT ," +
                CM_adoszam + " TEXT ," +
                CM_artipusid + " TEXT ," +
                CM_azonosito + " TEXT ," +
                CM_bankSzamlaszam + " TEXT ," +
                CM_cegjegyzekszam + " TEXT ," +
                CM_nemzetiAdoszam + " TEXT ," +
                CM_partnerCimIrsz + " TEXT ," +
                CM_partnerCimUtca + " TEXT ," +
                CM_partnerCimVaros + " TEXT ," +
                CM_partnerCime + " TEXT ," +
                CM_partnerRovidNev + " TEXT ," +
                CM_partnerTipus + " TEXT ," +
                CM_sajatTelephely + " TEXT," +
                CM_fizetesiModId + " TEXT," +
                CM_PA_PT_id + " TEXT," +
                CM_PA_PA_kp + " TEXT," +
                CM_fizetesiNapokSzama + " TEXT," +
                CM_keszpenzFigyeles + " TEXT," +
                CM_keszpenzTiltas + " TEXT," +
                CM_mukodesiEngedely + " TEXT)";

        // The column order here need not match insertHead in remotePullData, because that
        // statement names its columns explicitly.
        db.execSQL(CREATE_TABLE_PARTNERTORZS);

    }

    /**
     * Any version upgrade drops the table with all its rows. It stays empty until remotePullData
     * or addRow fills it again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);

        // Recreate the table
        onCreate(db);

    }

    /**
     * Downloads the whole partner register page by page and replaces the local table with it. It
     * returns true on completion or when a pull is already running, and false when the network is
     * missing, a reply body is empty, or any Throwable is caught. The context is used for the
     * notifications, the session id and the final dialog.
     */
    public boolean remotePullData(String userId, String currentCegId, final Context context) {
        // A true result here means only that a pull is already in progress; this call downloads
        // nothing and leaves the flag as it is.
        if (run) {
            return true;
        }

        Log.d("GPSService", "Partnertörzs start remote pull data");
        run = true;

        SQLiteDatabase db;
        NotificationHelper nh;

        // One writable handle serves the wipe and every page's inserts, and the finally block
        // closes it on every exit.
        db = getWritableDatabase();
        nh = new NotificationHelperBuilder().createNotificationHelper(context);

        final DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(db, TABLE);
        try {
            // full counts inserted rows across all pages, starting from 1 and corrected by the
            // decrement after the loop. i is the row index within the current page, and page is
            // the zero-based page number sent to the server.
            int full = 1;
            int i = 0;
            int page = 0;

            Log.d("GPSService", "Partnertörzs start delete all row");

            // The progress notification is posted before the wipe, refreshed after each flushed
            // batch, and replaced by an end or cancel notification on every exit after this point.
            nh.createProgressNotification(context, "Partnertörzs frissítése", "Frissités...");

            // Existing rows are removed before the first request. While the download runs, and
            // after an early return for a missing network or an empty reply, the table holds only
            // the pages fetched so far.
            deleteAllRow(db);

            boolean hasRemoteData;

            // A do-while loop is used because hasRemoteData is known only after a page has been
            // parsed, so the first page is always requested.
            do {

                // HTTP
                DefaultHttpClient httpClient = new DefaultHttpClient();
                // Each page is a separate POST on a fresh DefaultHttpClient, with the request type
                // carried in the query string and the parameters sent form-encoded as UTF-8.
                HttpPost httpPost = new HttpPost(VevoiTablet.APP_URL + "MobileCore.php?requestType=OFFLINE_GETPARTNERTORZS_REQUEST");
                // adding post params
                ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                params.add(new BasicNameValuePair("user_id", userId));
                params.add(new BasicNameValuePair("cegid", currentCegId));
                // The session id comes from OfflineHelper for this context and goes along with the
                // user and company ids on every page request.
                params.add(new BasicNameValuePair("sekid", OfflineHelper.getOfflineUserSekId(context)));
                // page is sent before it is incremented, so the first request asks for page 0,
                // while the log and progress text below show the 1-based number.
                params.add(new BasicNameValuePair("page", page + ""));
                httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                page++;

                // The network check runs before every page, so a connection lost midway ends the
                // pull with code PDH3 after the earlier pages are already stored.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Log.d("GPSService", "DB AUTO BACKUP RENDELES: not found internet!");
                    nh.createProgressEndNotification(context, "Partnertörzs frissítése", "HIBA! Nincs internet kapcsolat! Hibakód: PDH3");
                    run = false;
                    return false;
                }

                Log.d("GPSService", "DB AUTO BACKUP RENDELES: START PAGE: " + page);

                // execute HTTP post request
                BasicResponseHandler responseHandler = new BasicResponseHandler();
                // BasicResponseHandler returns the body as a string and throws for an HTTP status
                // of 300 or more. That exception lands in the Throwable handler and is reported
                // with code PDH2.
                String returnJSONString = httpClient.execute(httpPost, responseHandler);

                // An empty body is treated as an error with code PDH4, not as the end of the data.
                // The end is signalled instead by a JSON reply whose DATA list is empty.
                if (returnJSONString.length() == 0) {
                    Log.d("GPSService", "DB AUTO BACKUP RENDELES: nem jott vissza json!");

                    nh.createProgressEndNotification(context, "Partnertörzs frissítése", "HIBA! Hibakód: PDH4");
                    run = false;
                    return false;
                }

                Log.d("GPSService", "Partnertörzs start parse json");

                InputStream is = new ByteArrayInputStream(returnJSONString.getBytes());
                JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
                Gson gsonBuilder = new Gson();
                Type listType = new TypeToken<DefaultJsonReponse>() {
                }.getType();

                // Gson maps the reply onto DefaultJsonReponse, whose getDATA collection holds one
                // string-keyed map per partner. A malformed reply raises a Gson exception rather
                // than a JSONException, so it is reported under PDH2.
                DefaultJsonReponse partnerPage = gsonBuilder.fromJson(reader, listType);

                // length is this page's row count and serves only as the denominator of the
                // progress percentage.
                int length = partnerPage.getDATA().size();

                Collection<Map<String, Object>> partnerList = partnerPage.getDATA();

                // A non-empty page means another request follows. The loop therefore always ends
                // with one extra request that returns no rows.
                if (partnerList.size() > 0) { // Még van következő oldal
                    hasRemoteData = true;
                } else {
                    hasRemoteData = false;
                }

                Iterator<Map<String, Object>> iterator = partnerList.iterator();

                i = 0;
                // Locking is switched off for the bulk inserts of each page and switched back on
                // in the finally block on every exit.
                db.setLockingEnabled(false);
                // The column list is written out by hand and must stay in the same order as the
                // values appended for each row below. CM_ROW_ID is omitted so SQLite assigns it.
                final String insertHead = "INSERT INTO 'PARTNERTORZS' ('adoAzonositoJel','adoszam','artipusid','azonosito','bankSzamlaszam','cegjegyzekszam','nemzetiAdoszam','partnerCimIrsz','partnerCimUtca','partnerCimVaros','partnerCime','partnerRovidNev','partnerTipus','sajatTelephely','fizetesiModId','PA_PT_id','PA_PA_kp','fizetesiNapokSzama','keszpenzFigyeles','keszpenzTiltas','mukodesiEngedely') VALUES ";
                StringBuilder sbSql = new StringBuilder(10000);
                sbSql.append(insertHead);

                while (iterator.hasNext()) {
                    Map<String, Object> row = iterator.next();
                    sbSql.append("(");
                    // Each value passes through OfflineHelper.isNullReturnEmptyString and then
                    // DatabaseUtils.sqlEscapeString. sqlEscapeString wraps the value in single
                    // quotes and doubles any quote inside, so a value it's becomes 'it''s' in the
                    // statement.
                    sbSql.append(DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get(CM_adoAzonositoJel))) + "," + DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get(CM_adoszam))) + "," + DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get(CM_artipusid))) + "," + DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get(CM_azonosito))) + "," + DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get(CM_bankSzamlaszam))) + "," + DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get(CM_cegjegyzekszam))) + "," + DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get(CM_nemzetiAdoszam))) + "," + DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get(CM_partnerCimIrsz))) + "," + DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get(CM_partnerCimUtca))) + "," + DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get(CM_partnerCimVaros))) + "," + DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get(CM_partnerCime))) + "," + DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get(CM_partnerRovidNev))) + "," + DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get(CM_partnerTipus))) + "," + DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get(CM_sajatTelephely))) + "," + DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get(CM_fizetesiModId))) + "," + DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get(CM_PA_PT_id))) + "," + DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get(CM_PA_PA_kp))) + "," + DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get(CM_fizetesiNapokSzama))) + "," + DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get(CM_keszpenzFigyeles))) + "," + DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get(CM_keszpenzTiltas))) + "," + DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get(CM_mukodesiEngedely))));
                    sbSql.append(")");

                    // A batch is flushed after the rows with index 200, 400, 600 and so on, so the
                    // first statement of a page carries 201 rows and later ones 200. With 450 rows
                    // on a page, statements run after rows 0–200 and 201–400, and the last 49 rows
                    // go through the final block after the loop.
                    if (i > 0 && i % 200 == 0) {

                        // A flushed batch ends with a semicolon instead of a comma, which is why
                        // only the else branch adds the separator between rows.
                        sbSql.append(";");

                        Log.d("GPSService", "Partnertörzs feldolgozas: " + full);

                        db.execSQL(sbSql.toString()); // Executes our SQLite statement
                        sbSql = new StringBuilder(10000);
                        sbSql.append(insertHead);

                        // Progress is the share of this page already inserted. At i = 200 on a
                        // 450-row page it is 200 / 450 * 100 ≈ 44.4, shown as 44 after intValue.
                        Double progres = (double) i / (double) length * 100;
                        nh.createProgressNotification(context, "Partnertörzs frissítése", "Frissités... (" + page + ")", progres.intValue());

                    } else {
                        sbSql.append(",");
                    }

                    i++;
                    // full keeps counting across pages, while i restarts at 0 for each page.
                    full++;
                }

                // The builder holds more than the header only if rows were appended after the last
                // flush, and then its last character is the comma added by the else branch. If the
                // page was empty, or its last row was itself a flush point, nothing is left to
                // run.
                if (sbSql.length() > insertHead.length()) {
                    sbSql.deleteCharAt(sbSql.length() - 1); // Remove last comma

                    sbSql.append(";");

                    db.execSQL(sbSql.toString()); // Executes our SQLite statement
                }

                Log.d("GPSService", "Partnertörzs end remote pull data");

            } while (hasRemoteData);

            nh.createProgressEndNotification(context, "Partnertörzs frissítése", "Frissités befejezve!");

            // full started at 1 and grew by one per row, so after the decrement it equals the
            // number of rows inserted. For example, pages of 450 and 300 rows leave 751, which is
            // reported as 750.
            full--; // A számláló 1-ről indult

            // The anonymous Runnable below can capture only final or effectively final locals, and
            // full is reassigned, so a final copy is taken.
            final int ffull = full;

            try {
                // The network requests above cannot run on Android's main thread, so the dialog is
                // posted to the UI thread of the VevoiTablet instance. A failure to post it is
                // only logged and does not change the result.
                VevoiTablet.getINSTANCE().runOnUiThread(new Runnable() {
                    public void run() {
                        DialogHelper.createAlertDialog("Offline adatok frissítése", "Partnertörzs frissítése kész! [" + ffull + " db partner]", context, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {


                            }
                        });
                    }
                });
            } catch (Throwable e) {

                Log.d("GPSService", e.getMessage());

            }
            NotificationHelper nh2 = new NotificationHelperBuilder().createNotificationHelper(context);
            // A separate simple notification records the total row count besides the dialog.
            nh2.createSimpleNotification(context, "Össz", "Partnertorzs: " + full);

            run = false;
            return true;
        } catch (Throwable e) {
            // Any failure while downloading, parsing or inserting ends here. The progress
            // notification is cancelled, a PDH1 or PDH2 message is posted, and the table is
            // emptied so no partial register remains.
            nh.createProgressCancelNotification();
            if (e instanceof JSONException) {
                // BAJ VAN
                NotificationHelper nh2 = new NotificationHelperBuilder().createNotificationHelper(context);
                nh2.createSimpleNotification(context, "HIBA", "Az offline Partnertörzs adatok letöltése közben hiba keletkezett!\n Kérjük jelezze a support szolgálatnak! HIBA KÓD: PDH1");
            } else {
                NotificationHelper nh2 = new NotificationHelperBuilder().createNotificationHelper(context);
                nh2.createSimpleNotification(context, "HIBA", "Az offline Partnertörzs adatok letöltése közben hiba keletkezett!\n Kérjük jelezze a support szolgálatnak! HIBA KÓD: PDH2(" + e.getMessage() + ")");
            }
            e.printStackTrace();
            deleteAllRow();
            run = false;
            return false;
        } finally {
            // Runs on every exit from the try block, including the early returns for a missing
            // network and an empty reply.
            db.setLockingEnabled(true);
            ih.close();
            db.close();
        }
    }

    /**
     * Static accessor for the database file name that the constructor passes to SQLiteOpenHelper.
     */
    public static String getDbname() {
        return dbName;
    }

    /**
     * Lets other code see whether a remotePullData call is in progress in this process before
     * starting another.
     */
    public static boolean isRun() {
        return run;
    }
}
