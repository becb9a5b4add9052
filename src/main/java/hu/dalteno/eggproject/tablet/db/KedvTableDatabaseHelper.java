/*
 * Keeps an on-device SQLite copy of discount data in eight tables and refills it from the server.
 * The three-argument remotePullData walks the tables in a fixed order. For each table, the
 * four-argument overload empties it, then requests numbered pages by HTTP POST until a page comes
 * back with no rows, turning each page into batched multi-row INSERT statements built by
 * createUpdateSQLInsertHead and createUpdateSQLInsertValues. A static run flag makes a per-table
 * pull that starts while another is running return at once, and a notification helper held in a
 * field reports progress and errors. The getAll... and get...By... methods read rows back as JSON
 * arrays keyed by column name, opening and closing the database on each call.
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
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclass of SQLiteOpenHelper, so onCreate runs when the database file is first opened and
 * onUpgrade runs when the version passed to super differs from the one stored in the file.
 */
public class KedvTableDatabaseHelper extends SQLiteOpenHelper {
    /**
     * File name of the database; getDbname returns it.
     */
    static final String dbName = "vevoiTabletKedvDB";
	
	//Kedvezmények tábla
    static final String TABLE_KEDV = "KEDV"; // Kedvezmények
    // Kedvezmények tábla oszlopai
    static final String CM_KEDV_KEDV_id = "KEDV_id";
    static final String CM_KEDV_KTIP_pri = "KTIP_pri";
    static final String CM_KEDV_KEDVT_id = "KEDVT_id";
    static final String CM_KEDV_KEDV_nev = "KEDV_nev";
    static final String CM_KEDV_KEDV_k = "KEDV_k";
    static final String CM_KEDV_KEDV_v = "KEDV_v";
    static final String CM_KEDV_KEDV_ch = "KEDV_ch";
    static final String CM_KEDV_KEDV_ph = "KEDV_ph";
    static final String CM_KEDV_KEDV_sz = "KEDV_sz";
    static final String CM_KEDV_KEDV_kf = "KEDV_kf";
    static final String CM_KEDV_KEDV_kj = "KEDV_kj";
    static final String CM_KEDV_KEDV_ka = "KEDV_ka";
    static final String CM_KEDV_KEDV_kt = "KEDV_kt";
    static final String CM_KEDV_KEDV_kg = "KEDV_kg";
    static final String CM_KEDV_KEDV_megj = "KEDV_megj";

    static final String TABLE_KEDVT = "KEDVT"; // Kedvezmény típus
    // Kedvezmények típus tábla oszlopai
    static final String CM_KEDVT_KEDVT_id = "KEDVT_id";
    static final String CM_KEDVT_KEDVT_nev = "KEDVT_nev";

    static final String TABLE_KKC = "KKC"; // Kedvezmény<->Cikk
    // Kedvezmény<->Cikk tábla oszlopai
    static final String CM_KKC_KEDV_id = "KEDV_id";
    static final String CM_KKC_CIKK_id = "CIKK_id";

    static final String TABLE_KKP = "KKP"; // Kedvezmény<->Partner
    // Kedvezmény<->Partner tábla oszlopai
    static final String CM_KKP_KEDV_id = "KEDV_id";
    static final String CM_KKP_PA_id = "PA_id";

    /**
     * Holds the same KEDV_id and PA_id pair as KKP plus a KP_sz column; the insert head, the value
     * builder and getAllKPTableRow all use these three columns.
     */
    static final String TABLE_KP = "KP"; // Kedvezmény<->Partner
    // Kedvezmény<->Partner tábla oszlopai
    static final String CM_KP_KEDV_id = "KEDV_id";
    static final String CM_KP_PA_id = "PA_id";
    static final String CM_KP_KP_sz = "KP_sz";

    /**
     * Server rows for this table are read with these same constants as JSON keys in
     * createUpdateSQLInsertValues, so renaming one changes both the column and the key expected in
     * the response.
     */
    static final String TABLE_SAV = "SAV"; // SAVok
    // SAV-ok tábla oszlopai
    static final String CM_SAV_KEDV_id = "KEDV_id";
    static final String CM_SAV_SAV_k = "SAV_k";
    static final String CM_SAV_SAV_v = "SAV_v";
    static final String CM_SAV_SZK_sz = "SZK_sz";
    static final String CM_SAV_SZK_ert = "SZK_ert";
    static final String CM_SAV_SAV_tip = "SAV_tip";

    static final String TABLE_KMENY = "KMENY"; // Menydás kedvezmény
    // Menydás kedvezmény tábla oszlopai
    static final String CM_KMENY_KMENY_id = "KMENY_id";
    static final String CM_KMENY_KEDV_id = "KEDV_id";
    static final String CM_KMENY_KMENY_m = "KMENY_m";
    static final String CM_KMENY_KMENY_ert = "KMENY_ert";
    static final String CM_KMENY_KMENY_sz = "KMENY_sz";

    /**
     * Unlike most tables, every column here, including KEDV_id, is declared TEXT in onCreate.
     */
    static final String TABLE_KFM = "KFM"; // Kedvezményhez tartozó fizetési módok
    static final String CM_KFM_KEDV_id = "KEDV_id";
    static final String CM_KFM_FM_nev = "FM_nev";
    static final String CM_KFM_KFM_sz = "KFM_sz";
    static final String CM_KFM_FM_id = "FM_id";
    /**
     * Static, so one flag covers every instance. It is true from the start of a per-table
     * remotePullData until any of its exits. A per-table call that finds it true returns true
     * without pulling. isRun reads it.
     */
    private static boolean run = false;

    /**
     * Created anew by the three-argument remotePullData. The per-table overload posts progress,
     * end and cancel notices through it, so that overload needs this field set before it is
     * called.
     */
    NotificationHelper currentNotificationHelper = null;//Állapotsáv értesítő
    public KedvTableDatabaseHelper(Context context) {
        // Version 8. Raising it makes onUpgrade drop every table, which stays empty until the next
        // remote pull.
        super(context, dbName, null, 8);
    }

    public void addRow(Map<String,Object> ins, DatabaseUtils.InsertHelper ih) throws JSONException {
        SQLiteDatabase db = this.getWritableDatabase();
        
        db.beginTransaction();//Tranzakció indítása
        addRowWithoutTransaction(ins, db, ih);
        db.endTransaction();//Tranzakció lezárása
        db.close();
    }
    public void addRowWithoutTransaction(Map<String,Object> ins, SQLiteDatabase db, DatabaseUtils.InsertHelper ih)  throws JSONException {
    }
    public void deleteAllRow(){
    	
    }
    /**
     * Opens its own writable handle and closes it afterwards. The table name is pasted straight
     * into the SQL text, so it must be a plain table name such as one of the TABLE_ constants.
     */
    public void deleteAllRow(String table){
    	SQLiteDatabase db = this.getWritableDatabase();
    	db.execSQL("delete from "+ table);
		db.close();
    }
    public void deleteAllRow(SQLiteDatabase db){
    	
    }
    /**
     * Uses the caller's open handle and leaves it open; remotePullData calls this before it
     * fetches the first page.
     */
    public void deleteAllRow(SQLiteDatabase db,String table){
    	db.execSQL("delete from "+ table);
    }
    public JSONArray getAllRow(){
    	return null;
    }
    /**
     * Creates all eight tables. The leading id column of KEDV, KEDVT, KKC, KKP, KP and SAV has no
     * declared type; every other column is TEXT. No table has a primary key or unique constraint,
     * so loading the same rows twice without emptying the table first would store duplicates.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    	//Kedvezmények
        String CREATE_KEDV_TABLE = "CREATE TABLE " + TABLE_KEDV +
                                   "("
                                   + CM_KEDV_KEDV_id +", "
                                   +CM_KEDV_KTIP_pri+ " TEXT ,"
                                   +CM_KEDV_KEDVT_id+ " TEXT ,"
                                   +CM_KEDV_KEDV_nev+ " TEXT ,"
                                   +CM_KEDV_KEDV_k+ " TEXT ,"
                                   +CM_KEDV_KEDV_v+ " TEXT ,"
                                   +CM_KEDV_KEDV_ch+ " TEXT ,"
                                   +CM_KEDV_KEDV_ph+ " TEXT , "
                                   +CM_KEDV_KEDV_sz+" TEXT ,"
                                   +CM_KEDV_KEDV_kf+ " TEXT ,"
                                   +CM_KEDV_KEDV_kj+ " TEXT,"
                                   +CM_KEDV_KEDV_ka+ " TEXT,"
                                   +CM_KEDV_KEDV_kt+ " TEXT,"
                                   +CM_KEDV_KEDV_kg+ " TEXT,"
                                   +CM_KEDV_KEDV_megj+ " TEXT )";
        db.execSQL(CREATE_KEDV_TABLE);
        
        //Kedvezmények típus
        String CREATE_KEDVT_TABLE = "CREATE TABLE " + TABLE_KEDVT +
                                   "("+CM_KEDVT_KEDVT_id+", "+CM_KEDVT_KEDVT_nev+" TEXT)";
        db.execSQL(CREATE_KEDVT_TABLE);
        
        //Kedvezmény Cikkek
        String CREATE_KKC_TABLE = "CREATE TABLE " + TABLE_KKC +
                                   "("+CM_KKC_KEDV_id+", "+CM_KKC_CIKK_id+" TEXT)";
        db.execSQL(CREATE_KKC_TABLE);
        
        //Kedvezmény Partner
        String CREATE_KKP_TABLE = "CREATE TABLE " + TABLE_KKP +
                                   "("+CM_KKP_KEDV_id+", "+CM_KKP_PA_id+" TEXT)";
        db.execSQL(CREATE_KKP_TABLE);
        
        //Kedvezmény Partner
        String CREATE_KP_TABLE = "CREATE TABLE " + TABLE_KP +
                                   "("+CM_KP_KEDV_id+", "+CM_KP_PA_id+" TEXT ,"+CM_KP_KP_sz+" TEXT)";
        db.execSQL(CREATE_KP_TABLE);

        //SAVok
        String CREATE_SAV_TABLE = "CREATE TABLE " + TABLE_SAV +
                                   "("+CM_SAV_KEDV_id+", "
                                     +CM_SAV_SAV_k+" TEXT ,"
                                     +CM_SAV_SAV_v+" TEXT ,"
                                     +CM_SAV_SZK_sz+" TEXT ,"
                                     +CM_SAV_SZK_ert+" TEXT ,"+CM_SAV_SAV_tip+" TEXT)";
        db.execSQL(CREATE_SAV_TABLE);

        //KMENY
        String CREATE_KMENY_TABLE = "CREATE TABLE " + TABLE_KMENY +
                                   "("+CM_KMENY_KMENY_id+" TEXT , "
                                     +CM_KMENY_KEDV_id+" TEXT ,"
                                     +CM_KMENY_KMENY_m+" TEXT ,"
                                     +CM_KMENY_KMENY_ert+" TEXT ,"
                                     +CM_KMENY_KMENY_sz+" TEXT)";
        db.execSQL(CREATE_KMENY_TABLE);

        //Kedvezményhez tartozó fizetési módok
        String CREATE_KFM_TABLE = "CREATE TABLE "+TABLE_KFM+"("+
                CM_KFM_KEDV_id+" TEXT, "+
                CM_KFM_FM_nev+" TEXT, "+
                CM_KFM_KFM_sz+" TEXT,"+
                CM_KFM_FM_id+" TEXT )";
        db.execSQL(CREATE_KFM_TABLE);
    }
 
    /**
     * Drops all eight tables whatever the old and new versions are, then rebuilds them through
     * onCreate, so no data is carried over. onCreate uses plain CREATE TABLE, so a table added
     * there also needs a DROP line here, or the upgrade would fail when that table is created a
     * second time.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_KEDV);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_KEDVT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_KKC);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_KKP);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_KP);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SAV);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_KMENY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_KFM);

        // Create tables again
        onCreate(db);
    }
    /**
     * Opens one progress notification, then pulls the eight tables one after another on the
     * calling thread, each call finishing before the next starts. The per-table return values are
     * not checked, so a failing table does not stop the later ones, and this method still returns
     * true after posting its own finished notice.
     */
    public boolean remotePullData(String userId,String cegid,Context context){
        currentNotificationHelper = new NotificationHelperBuilder().createNotificationHelper(context);//Értesítő
        currentNotificationHelper.createProgressNotification(context,"Kedvezmények frissítése","Frissités...");
        remotePullData(userId, cegid, context, TABLE_KEDV);
    	remotePullData(userId,cegid,context,TABLE_KEDVT);
    	remotePullData(userId,cegid,context,TABLE_KKC);
    	remotePullData(userId,cegid,context,TABLE_KKP);
        remotePullData(userId, cegid, context, TABLE_KP);
    	remotePullData(userId,cegid,context,TABLE_SAV);
        remotePullData(userId, cegid, context, TABLE_KMENY);
        remotePullData(userId, cegid, context, TABLE_KFM);
        currentNotificationHelper.createProgressEndNotification(context,"Kedvezmények frissítése","Frissités befejezve!");
    	return true;
    }
    /**
     * Replaces the contents of table DBName with every row the server returns for it. It needs
     * currentNotificationHelper already set. It returns false when the network is missing, a
     * response body is empty, or anything throws. It returns true after a page with no rows, or at
     * once when run is already set.
     */
    public boolean remotePullData(String userId,String cegid,Context context,String DBName){
        // Returns true without touching the table if another pull has set run; a caller can only
        // tell this apart from a finished pull by checking isRun.
        if(run) return true;
        Log.d("GPSService",DBName+" start remote pull data");
    	run = true;	
        SQLiteDatabase db = this.getWritableDatabase();
        DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(db, DBName);
    	try{
    		int page = 0;
    		int actRowNum = 1;
    		boolean recordCheck = true;
    		Log.d("GPSService",DBName+ " start delete all row");
    		// The table is emptied before the first request and outside any transaction, so if a
    		// later page fails, the table keeps only the rows inserted before the failure.
    		deleteAllRow(db,DBName);
    		// Runs once per page. recordCheck turns false when a page's DATA is empty, so an empty
    		// page marks the end, and every pull makes one request more than it has pages with
    		// rows.
    		while(recordCheck){
    			HttpClient httpclient = new DefaultHttpClient();
    			// The request type is built from the upper-cased table name; for example, KEDVT
    			// gives requestType=OFFLINE_GETKEDVTTABLE_REQUEST, so each table is fetched with
    			// its own request type.
    			HttpPost httppost = new HttpPost(VevoiTablet.APP_URL+"MobileCore.php?requestType=OFFLINE_GET"+DBName.toUpperCase()+"TABLE_REQUEST");
    			
    			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    			nameValuePairs.add(new BasicNameValuePair("user_id",userId));
    			nameValuePairs.add(new BasicNameValuePair("sekid",OfflineHelper.getOfflineUserSekId(context)));
    			nameValuePairs.add(new BasicNameValuePair("cegid",cegid));
    			// page++ sends the current number and then advances it: the first request carries
    			// page 0, while the log line and the progress text below already show 1 for it.
    			nameValuePairs.add(new BasicNameValuePair("page",""+(page++)));
    	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
    	        // Connectivity is checked again for every page, after the request has been built.
    	        // When it is missing, the method posts error KTDH1 and returns false, and rows
    	        // stored from earlier pages stay in the table.
    	        if(NetworkUtils.isNetworkAvailable(context)){
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    Log.d("GPSService", "OFFLINE DB REFRESH: START PAGE: "+page);
    	        	// BasicResponseHandler returns the body as a string and throws for an HTTP
    	        	// status of 300 or more; that exception lands in the catch below.
    	        	String responseBody = httpclient.execute(httppost, responseHandler);
    	        	// An empty body counts as an error (KTDH2), unlike a JSON body whose DATA is
    	        	// empty, which ends the loop normally.
    	        	if(responseBody.length() == 0){
    	        		Log.d("GPSService","OFFLINE DB REFRESH: nem jott vissza json!");
                        currentNotificationHelper.createProgressEndNotification(context,"Kedvezmények frissítése","HIBA! Hibakód: KTDH2");
    	        		run = false;
    	        		return false;
    	        	}
                    Log.d("GPSService",DBName+" start parse json");
    	        	Gson gson = new Gson();
    	        	// getBytes encodes with the platform default charset and the reader decodes as
    	        	// UTF-8; on Android the default is UTF-8, so the two match.
    	        	InputStream bs =  new ByteArrayInputStream(responseBody.getBytes());
    				JsonReader jReader = new JsonReader(new InputStreamReader(bs, "UTF-8"));
    				Type collectionType = new TypeToken<DefaultJsonReponse>(){}.getType();
    				// Gson maps the reply onto DefaultJsonReponse, whose DATA is read as a
    				// collection of rows, each a map from column name to value.
    				DefaultJsonReponse request_response = gson.fromJson(jReader, collectionType);
    	        	Collection<Map<String,Object>> data = request_response.getDATA();
    	        	if(data.size() > 0)
    					recordCheck = true;
    				else 
    					recordCheck = false;
    	        	Iterator<Map<String,Object>> i = data.iterator();
    	        	int actCount = 0;
    	        	// Locking is switched back on in the finally block on every exit path.
    	        	db.setLockingEnabled(false);
                    // The head holds the INSERT statement and its column list. Each value group
                    // appended after it must follow the same column order, which
                    // createUpdateSQLInsertValues keeps for the same table name.
                    String insertSQLHeadStr = createUpdateSQLInsertHead(DBName);
                    StringBuilder sb = new StringBuilder(10000);
                    sb.append(insertSQLHeadStr);
                    Date d = new Date();
                    // Sorok összefűzése többsoros INSERT-be, 250 soronként végrehajtva
                    while(i.hasNext()){
    	            	Map<String,Object> row = i.next();
                        sb.append("(");
                        sb.append(createUpdateSQLInsertValues(DBName, row));
                        sb.append(")");
                        // A batch is flushed when actCount, the 0-based index of the row just
                        // appended, is a positive multiple of 250. The first statement therefore
                        // holds 251 rows (indexes 0 to 250) and later ones hold 250. Otherwise a
                        // comma is appended to separate the next group.
                        if(actCount > 0 && actCount%250 == 0) {
                            sb.append(";");
                            Log.d("GPSService",DBName+" feldolgozas: "+actRowNum);
                            db.execSQL(sb.toString());
                            sb = new StringBuilder(10000);
                            sb.append(insertSQLHeadStr);
                            // The percentage covers only the current page, because actCount
                            // restarts at 0 for each page. For example, with 1000 rows the flush
                            // at index 250 reports 25 and the flush at index 500 reports 50.
                            Double percentageDouble = (((double)actCount/(double)data.size())*100);
                            currentNotificationHelper.createProgressNotification(context,"Kedvezmények frissítése","Frissités... ("+page+")",percentageDouble.intValue());
                        }
                        else
                            sb.append(",");
    	        		actCount++;
                        // Counts rows across all pages of this table, starting at 1, and is used
                        // only in the log line above.
                        actRowNum++;
    	        	}
                // Writes the rows left since the last flush, after removing the trailing comma
                // behind the final group. If the last row was itself flushed, sb holds only the
                // head and nothing runs. For example, 251 rows are all written inside the loop,
                // while 252 rows leave one group for this step. A page with no rows also runs
                // nothing here.
                if(sb.length() > insertSQLHeadStr.length()) {
                    sb.deleteCharAt(sb.length()-1);
                    sb.append(";");
                    db.execSQL(sb.toString());
                }
                Log.d("GPSService",DBName+" end remote pull data");
    	        }
    	        else{
                    Log.d("GPSService", "OFFLINE DB REFRESH: not found internet!");
                    currentNotificationHelper.createProgressEndNotification(context,"Kedvezmények frissítése","HIBA! Nincs internet kapcsolat! Hibakód: KTDH1");
    	        	run = false;
    	        	return false;
    	        }
    		}
    		// run is also cleared before both early returns and in the catch, so the next table's
    		// call is not blocked by this one.
    		run = false;
            currentNotificationHelper.createProgressEndNotification(context,"Kedvezmények frissítése","Frissítés befejezve!");
    	}
    	catch(Throwable t){
            currentNotificationHelper.createProgressCancelNotification();
    		if( t instanceof JSONException){
                NotificationHelper nh = new NotificationHelperBuilder().createNotificationHelper(context);
                nh.createSimpleNotification(context, "HIBA", "Az offline Kedvezmény adatok letöltése közben hiba keletkezett!\n Kérjük jelezze a support szolgálatnak! HIBA KÓD: KTDH3");
            }
            else{
                NotificationHelper nh = new NotificationHelperBuilder().createNotificationHelper(context);
                nh.createSimpleNotification(context, "HIBA", "Az offline Kedvezmény adatok letöltése közben hiba keletkezett!\n Kérjük jelezze a support szolgálatnak! HIBA KÓD: KTDH4("+t.getMessage()+")");
            }
	        t.printStackTrace();
	        deleteAllRow();
	        run = false;
	        return false;
    	}
    	finally{
            // Runs after every return above as well, so the handle from getWritableDatabase is
            // closed on every path, after the notices have been posted.
            db.setLockingEnabled(true);
            ih.close();
    		db.close();
    	}
    	return true;
    }
    /**
     * Returns the INSERT INTO ... VALUES prefix for one of the eight tables, listing the columns
     * in the order the value builder uses for that table. Any other name gives an empty string.
     */
    private String createUpdateSQLInsertHead(String DBName){
        String result = "";
        if(DBName.equals(TABLE_KEDV))
            result = "INSERT INTO '"+TABLE_KEDV+"'('"+
                    CM_KEDV_KEDV_id+"', '"
                    +CM_KEDV_KTIP_pri+"' ,'"
                    +CM_KEDV_KEDVT_id+"' ,'"
                    +CM_KEDV_KEDV_nev+"' ,'"
                    +CM_KEDV_KEDV_k+"' ,'"
                    +CM_KEDV_KEDV_v+"' ,'"
                    +CM_KEDV_KEDV_ch+"' ,'"
                    +CM_KEDV_KEDV_ph+"' , '"
                    +CM_KEDV_KEDV_sz+"' ,'"
                    +CM_KEDV_KEDV_kf+"' ,'"
                    +CM_KEDV_KEDV_kj+"','"
                    +CM_KEDV_KEDV_ka+"','"
                    +CM_KEDV_KEDV_kt+"','"
                    +CM_KEDV_KEDV_kg+"','"
                    +CM_KEDV_KEDV_megj+"' ) VALUES ";
        else if(DBName.equals(TABLE_KEDVT))
            result = "INSERT INTO '"+TABLE_KEDVT+"'('"+CM_KEDVT_KEDVT_id+"','"+CM_KEDVT_KEDVT_nev+"') VALUES ";
        else if(DBName.equals(TABLE_KKC))
            result = "INSERT INTO '"+TABLE_KKC+"'('"+CM_KKC_KEDV_id+"','"+CM_KKC_CIKK_id+"') VALUES ";
        else if(DBName.equals(TABLE_KKP))
            result = "INSERT INTO '"+TABLE_KKP+"'('"+CM_KKP_KEDV_id+"','"+CM_KKP_PA_id+"') VALUES ";
        else if(DBName.equals(TABLE_KP))
            result = "INSERT INTO '"+TABLE_KP+"'('"+CM_KP_KEDV_id+"','"+CM_KP_PA_id+"' ,'"+CM_KP_KP_sz+"') VALUES ";
        else if(DBName.equals(TABLE_SAV))
            result = "INSERT INTO '"+TABLE_SAV+"'('"+CM_SAV_KEDV_id+"','"+CM_SAV_SAV_k+"' ,'"+CM_SAV_SAV_v+"' ,'"+CM_SAV_SZK_sz+"' ,'"+CM_SAV_SZK_ert+"' ,'"+CM_SAV_SAV_tip+"') VALUES ";
        else if (DBName.equals(TABLE_KMENY))
            result =  "INSERT INTO '"+TABLE_KMENY+"'('"+
                CM_KMENY_KMENY_id+"','"
                +CM_KMENY_KEDV_id+"' ,'"
                +CM_KMENY_KMENY_m+"' ,'"
                +CM_KMENY_KMENY_ert+"' ,'"
                +CM_KMENY_KMENY_sz+"') VALUES ";
        else if(DBName.equals(TABLE_KFM))
            result =  "INSERT INTO '"+TABLE_KFM+"'('"+
                    CM_KFM_KEDV_id+"','"+
                    CM_KFM_FM_nev+"','"+
                    CM_KFM_KFM_sz+"','"+
                    CM_KFM_FM_id+"') VALUES ";
        return result;
    }
    /**
     * Builds one row's comma-separated values, without parentheses, in the column order of
     * createUpdateSQLInsertHead. Each value is fetched from the map by a key equal to its column
     * name, passed through OfflineHelper.isNullReturnEmptyString, and quoted by
     * DatabaseUtils.sqlEscapeString. That call wraps it in single quotes and doubles any inner
     * quote, so it's becomes 'it''s'. Every value, numbers included, is therefore stored as text.
     */
    private String createUpdateSQLInsertValues(String DBName,Map<String,Object> row ){
        String result = "";
        if(DBName.equals(TABLE_KEDV))
            result =
                DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get("KEDV_id"))) + "," +
                DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get("KTIP_pri"))) + "," +
                DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get("KEDVT_id"))) + "," +
                DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get("KEDV_nev"))) + "," +
                DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get("KEDV_k"))) + "," +
                DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get("KEDV_v"))) + "," +
                DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get("KEDV_ch"))) + "," +
                DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get("KEDV_ph"))) + "," +
                DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get("KEDV_sz"))) + "," +
                DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get("KEDV_kf"))) + "," +
                DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get("KEDV_kj"))) + "," +
                DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get("KEDV_ka"))) + "," +
                DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get("KEDV_kt"))) + "," +
                DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get("KEDV_kg"))) + "," +
                DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get("KEDV_megj")));

        else if(DBName.equals(TABLE_KEDVT))
            result =
                DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get("KEDVT_id"))) + "," +
                DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get("KEDVT_nev")));
        else if(DBName.equals(TABLE_KKC))
            result =
                DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get("KEDV_id"))) + "," +
                DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get("CIKK_id")));
        else if(DBName.equals(TABLE_KKP))
            result =
                DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get("KEDV_id"))) + "," +
                DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get("PA_id")));
        else if(DBName.equals(TABLE_KP))
            result =
                DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get("KEDV_id"))) + "," +
                DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get("PA_id"))) + "," +
                DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get("KP_sz")));
        else if(DBName.equals(TABLE_SAV))
            result =
                DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get(CM_SAV_KEDV_id))) + ","+
                DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get(CM_SAV_SAV_k))) + ","+
                DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get(CM_SAV_SAV_v))) + ","+
                DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get(CM_SAV_SZK_sz))) + ","+
                DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get(CM_SAV_SZK_ert))) + ","+
                DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get(CM_SAV_SAV_tip)));
        else if(DBName.equals(TABLE_KMENY))
            result =
                DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get("KMENY_id"))) + ","+
                DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get("KEDV_id"))) + ","+
                DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get("KMENY_m"))) + ","+
                DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get("KMENY_ert"))) + ","+
                DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get("KMENY_sz")));
        else if(DBName.equals(TABLE_KFM))
            result =
                DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get("KEDV_id"))) + ","+
                DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get("FM_nev"))) + ","+
                DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get("KFM_sz"))) + ","+
                DatabaseUtils.sqlEscapeString(OfflineHelper.isNullReturnEmptyString(row.get("FM_id")));
        return result;
    }

	public static String getDbname() {
		return dbName;
	}
	/**
	 * Static, so it reports a per-table pull started through any instance.
	 */
	public static boolean isRun() {
		return run;
	}

    /**
     * Reads every KEDV row and copies each column, looked up by name, into a JSONObject as a
     * string. A JSONException discards the rows built so far and returns an empty array after
     * closing the cursor and database. An empty table also gives an empty array.
     */
    public JSONArray getAllKEDVTableRow() {
        // Select All Query
        String selectQuery = "select * from KEDV";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        JSONArray resultArray = new JSONArray();
        // moveToFirst is false for an empty result, so the do-while body runs only when at least
        // one row exists.
        if (cursor.moveToFirst()) {
            do {
                JSONObject row = new JSONObject();
                try {
                    // getColumnIndex looks columns up by name, so these names must match the
                    // columns onCreate created.
                    row.put(CM_KEDV_KEDV_id,cursor.getString(cursor.getColumnIndex(CM_KEDV_KEDV_id)));
                    row.put(CM_KEDV_KTIP_pri,cursor.getString(cursor.getColumnIndex(CM_KEDV_KTIP_pri)));
                    row.put(CM_KEDV_KEDVT_id,cursor.getString(cursor.getColumnIndex(CM_KEDV_KEDVT_id)));
                    row.put(CM_KEDV_KEDV_nev,cursor.getString(cursor.getColumnIndex(CM_KEDV_KEDV_nev)));
                    row.put(CM_KEDV_KEDV_k,cursor.getString(cursor.getColumnIndex(CM_KEDV_KEDV_k)));
                    row.put(CM_KEDV_KEDV_v,cursor.getString(cursor.getColumnIndex(CM_KEDV_KEDV_v)));
                    row.put(CM_KEDV_KEDV_ch,cursor.getString(cursor.getColumnIndex(CM_KEDV_KEDV_ch)));
                    row.put(CM_KEDV_KEDV_ph,cursor.getString(cursor.getColumnIndex(CM_KEDV_KEDV_ph)));
                    row.put(CM_KEDV_KEDV_sz,cursor.getString(cursor.getColumnIndex(CM_KEDV_KEDV_sz)));
                    row.put(CM_KEDV_KEDV_kf,cursor.getString(cursor.getColumnIndex(CM_KEDV_KEDV_kf)));
                    row.put(CM_KEDV_KEDV_kj,cursor.getString(cursor.getColumnIndex(CM_KEDV_KEDV_kj)));
                    row.put(CM_KEDV_KEDV_ka,cursor.getString(cursor.getColumnIndex(CM_KEDV_KEDV_ka)));
                    row.put(CM_KEDV_KEDV_kt,cursor.getString(cursor.getColumnIndex(CM_KEDV_KEDV_kt)));
                    row.put(CM_KEDV_KEDV_kg,cursor.getString(cursor.getColumnIndex(CM_KEDV_KEDV_kg)));
                    row.put(CM_KEDV_KEDV_megj,cursor.getString(cursor.getColumnIndex(CM_KEDV_KEDV_megj)));
                    resultArray.put(row);
                } catch (JSONException e) {
                    e.printStackTrace();
                    cursor.close();
                    db.close();
                    return new JSONArray();
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return resultArray;
    }
    /**
     * Same pattern as getAllKEDVTableRow, applied to the three KP columns.
     */
    public JSONArray getAllKPTableRow() {
        // Select All Query
        String selectQuery = "select * from KP";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        JSONArray resultArray = new JSONArray();
        if (cursor.moveToFirst()) {
            do {
                JSONObject row = new JSONObject();
                try {
                    row.put(CM_KP_KEDV_id,cursor.getString(cursor.getColumnIndex(CM_KP_KEDV_id)));
                    row.put(CM_KP_PA_id,cursor.getString(cursor.getColumnIndex(CM_KP_PA_id)));
                    row.put(CM_KP_KP_sz,cursor.getString(cursor.getColumnIndex(CM_KP_KP_sz)));
                    resultArray.put(row);
                } catch (JSONException e) {
                    e.printStackTrace();
                    cursor.close();
                    db.close();
                    return new JSONArray();
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return resultArray;
    }
    /**
     * Same pattern as getAllKEDVTableRow, applied to the two KKP columns.
     */
    public JSONArray getAllKKPTableRow() {
        // Select All Query
        String selectQuery = "select * from KKP";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        JSONArray resultArray = new JSONArray();
        if (cursor.moveToFirst()) {
            do {
                JSONObject row = new JSONObject();
                try {
                    row.put(CM_KKP_KEDV_id,cursor.getString(cursor.getColumnIndex(CM_KKP_KEDV_id)));
                    row.put(CM_KKP_PA_id,cursor.getString(cursor.getColumnIndex(CM_KKP_PA_id)));
                    resultArray.put(row);
                } catch (JSONException e) {
                    e.printStackTrace();
                    cursor.close();
                    db.close();
                    return new JSONArray();
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return resultArray;
    }

    /**
     * Same pattern as getAllKEDVTableRow, applied to the two KKC columns.
     */
    public JSONArray getAllKKCTableRow() {
        // Select All Query
        String selectQuery = "select * from KKC";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        JSONArray resultArray = new JSONArray();
        if (cursor.moveToFirst()) {
            do {
                JSONObject row = new JSONObject();
                try {
                    row.put(CM_KKC_KEDV_id,cursor.getString(cursor.getColumnIndex(CM_KKC_KEDV_id)));
                    row.put(CM_KKC_CIKK_id,cursor.getString(cursor.getColumnIndex(CM_KKC_CIKK_id)));
                    resultArray.put(row);
                } catch (JSONException e) {
                    e.printStackTrace();
                    cursor.close();
                    db.close();
                    return new JSONArray();
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return resultArray;
    }
    /**
     * Returns the KFM rows whose KEDV_id and FM_id both equal the given strings; both values are
     * bound through the ? placeholders rather than pasted into the SQL. The table has no
     * uniqueness constraint, so every matching row appears in the array.
     */
    public JSONArray getKFMByKedvIdAndFmId(String KEDV_id,String FM_id) {
        String selectQuery = "select * from "+TABLE_KFM+" WHERE "+CM_KFM_KEDV_id+" = ? AND "+CM_KFM_FM_id+" = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{KEDV_id, FM_id});

        JSONArray resultArray = new JSONArray();
        if (cursor.moveToFirst()) {
            do {
                JSONObject row = new JSONObject();
                try {
                    row.put(CM_KFM_FM_id,cursor.getString(cursor.getColumnIndex(CM_KFM_FM_id)));
                    row.put(CM_KFM_FM_nev,cursor.getString(cursor.getColumnIndex(CM_KFM_FM_nev)));
                    row.put(CM_KFM_KEDV_id,cursor.getString(cursor.getColumnIndex(CM_KFM_KEDV_id)));
                    row.put(CM_KFM_KFM_sz,cursor.getString(cursor.getColumnIndex(CM_KFM_KFM_sz)));
                    resultArray.put(row);
                } catch (JSONException e) {
                    e.printStackTrace();
                    cursor.close();
                    db.close();
                    return new JSONArray();
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return resultArray;
    }
    /**
     * Returns every SAV row with the given KEDV_id, bound as a string parameter. That column has
     * no declared type, but its values were inserted as quoted text, so the text comparison with
     * the bound string matches them.
     */
    public JSONArray getSAVByKedvId(String KEDV_id) {
        String selectQuery = "select * from "+TABLE_SAV+" WHERE "+CM_SAV_KEDV_id+" = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{KEDV_id});

        JSONArray resultArray = new JSONArray();
        if (cursor.moveToFirst()) {
            do {
                JSONObject row = new JSONObject();
                try {
                    row.put(CM_SAV_KEDV_id,cursor.getString(cursor.getColumnIndex(CM_SAV_KEDV_id)));
                    row.put(CM_SAV_SAV_k,cursor.getString(cursor.getColumnIndex(CM_SAV_SAV_k)));
                    row.put(CM_SAV_SAV_v,cursor.getString(cursor.getColumnIndex(CM_SAV_SAV_v)));
                    row.put(CM_SAV_SZK_ert,cursor.getString(cursor.getColumnIndex(CM_SAV_SZK_ert)));
                    row.put(CM_SAV_SZK_sz,cursor.getString(cursor.getColumnIndex(CM_SAV_SZK_sz)));
                    row.put(CM_SAV_SAV_tip,cursor.getString(cursor.getColumnIndex(CM_SAV_SAV_tip)));
                    resultArray.put(row);
                } catch (JSONException e) {
                    e.printStackTrace();
                    cursor.close();
                    db.close();
                    return new JSONArray();
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return resultArray;
    }
}
