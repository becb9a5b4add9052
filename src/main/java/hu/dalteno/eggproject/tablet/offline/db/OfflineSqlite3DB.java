/*
 * Manages the tablet's local offline SQLite database as a SQLiteOpenHelper. The constructor
 * creates one BaseTable per given class and stores them in a static list. onCreate builds each
 * table and its indexes in list order, and onUpgrade drops them all before rebuilding.
 * remotePullDatabase walks the same list and asks each table to pull its data for the current user
 * id and ceg id. A static flag stops a second pull from starting while one is running, and results
 * reach the user through alert dialogs posted to the UI thread.
 */
package hu.dalteno.eggproject.tablet.offline.db;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import hu.dalteno.eggproject.tablet.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class OfflineSqlite3DB extends SQLiteOpenHelper {
    
	/**
	 * Used to post the result dialogs to the UI thread, and handed to each table's pull.
	 */
	private Activity activity = null;
	
	private Context context = null;
	
    private final GetUserDatasCallback userDataGetterCallback;
	
	private static String TAG = "LB";
	
	// static
	private static final String dbName = "LBVevoiTabletOfflineDB";
	
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on the next open, which drops and
	 * recreates every table.
	 */
	private static final Integer dbVersion = 36;
	
	/**
	 * Static, so every instance shares it. Each constructor call replaces the list, so the last
	 * helper built decides which tables onCreate, onUpgrade and pulls work on.
	 */
	private static List<BaseTable> tables = new ArrayList<BaseTable>();
	
	/**
	 * Set while remotePullDatabase runs and cleared before each of its later returns, so a failed
	 * or refused pull does not block the next one.
	 */
	private static Boolean isRemotePullRun = false;
	
    public OfflineSqlite3DB(Context context, Activity activity,
    						GetUserDatasCallback userDataGetterCallback,
    						Class<? extends BaseTable> ...tablesClassName) 
    					 throws 
    					 IllegalAccessException, 
    					 IllegalArgumentException, 
    					 NotFoundColumnTypeException, 
    					 NotFoundPrimaryKeyColumnNameException, 
    					 InstantiationException, 
    					 ClassNotFoundException {
    	super(context, dbName, null, dbVersion);
    	this.activity = activity;
    	this.context = context;
    	this.userDataGetterCallback = userDataGetterCallback;
    	tables = new ArrayList<BaseTable>();
    	
    	// Each class needs an accessible no-argument constructor. The list keeps argument order,
    	// which is also the order of creation and of pulling.
    	for (Class<? extends BaseTable> tableNameClass : tablesClassName) {
    		tables.add((BaseTable)tableNameClass.newInstance());
		}
    	
    	Log.d(TAG, "Initialized sqlite3 db object");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	for (BaseTable bt : tables) {
    		// The table gets the database being created before its SQL runs.
    		bt.setDb(db);
    		Log.d(TAG, bt.getTableName()+" create table");
    		db.execSQL(bt.getCreateTableSQL());
    		
            // create indexes
            String[] indexedColumns = bt.getIndexedColumns();
            if(indexedColumns != null){
                for(String indexColumnName : indexedColumns){
                    // For example, table CCS with column CCS_id gives CREATE INDEX
                    // CCS_CCS_id_INDEX ON CCS(CCS_id).
                    db.execSQL("CREATE INDEX " + bt.getTableName() + "_" + indexColumnName + "_INDEX ON " + bt.getTableName() + "(" + indexColumnName + ")");
                }
            }
		}
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// Ignores both version numbers: any upgrade drops every registered table, rows included,
    	// and onCreate rebuilds them empty.
    	for (BaseTable bt : tables) {
    		Log.d(TAG, bt.getTableName()+" drop table");
			db.execSQL("DROP TABLE IF EXISTS " + bt.getTableName());
		}
    	this.onCreate(db);
    }
    
    public static Boolean isRemotePullRun(){
    	return OfflineSqlite3DB.isRemotePullRun;
    }
    
    public Boolean remotePullDatabase(){
    	// A call made during a running pull returns false at once and leaves the flag untouched.
    	if(OfflineSqlite3DB.isRemotePullRun){
    		return false;
    	}
    	
    	OfflineSqlite3DB.isRemotePullRun = true;
    	
    	final String currentUserId = this.userDataGetterCallback.getUserId();
    	final String currentCegId = this.userDataGetterCallback.getCegId();
    	// A missing or empty id ends the pull with an error dialog and a result of false.
    	if(currentUserId == null || currentUserId.length() == 0
    			|| currentCegId == null || currentCegId.length() == 0){
    		// Dialogs must be created on the UI thread, so they are posted through runOnUiThread.
    		this.activity.runOnUiThread(new Runnable() {
            	@Override
                public void run() {
    				DialogHelper.createAlertDialog("Offline adatok frissitése", "Hiba! A rendszer nem találta meg az offline adatok letöltéséhez az érvényes adatokat!", context);
            	}
            });
    		
    		OfflineSqlite3DB.isRemotePullRun = false;
    		
    		return false;
    	}
    	
    	for (BaseTable bt : tables) {
    		// Stops at the first table that reports failure. Tables pulled before it keep their
    		// new data, and no success dialog is shown.
    		if(!bt.remotePullData(currentUserId, currentCegId, this.context, this.getWritableDatabase(), this.activity)){
    			OfflineSqlite3DB.isRemotePullRun = false;
    			return false;
    		}
    	}
    	
    	this.activity.runOnUiThread(new Runnable() {
        	@Override
            public void run() {
        		DialogHelper.createAlertDialog("Offline adatok frissitése", "Offline adatbázis frissitése kész!", context);
        	}
        });
    	
    	OfflineSqlite3DB.isRemotePullRun = false;
    	
    	return true;
    }
}
