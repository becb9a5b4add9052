/*
 * The app's main Cordova activity plus static helpers shared across the app. init builds the GPS
 * helpers and the offline SQLite database, runs Cordova's own init, copies the database file to a
 * backup folder and only then stores the activity in INSTANCE. The database gets a callback that
 * reads the current user and company ids from the default shared preferences on each call.
 * onCreate prepares cookies and screen orientation before loading the start page. The remaining
 * static methods read and write substitute-user settings in those same preferences and give the
 * device id, which a dev-mode switch can override.
 */
package hu.dalteno.eggproject.tablet.vevoi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.webkit.CookieManager;

import hu.dalteno.eggproject.tablet.NativeLog.LogCatWriter;
import hu.dalteno.eggproject.tablet.db.GPSDatabaseAutoSaveToServer;
import hu.dalteno.eggproject.tablet.gps.GPSBackgroundService;
import hu.dalteno.eggproject.tablet.gps.GPSBackgroundServiceCordovaPlugin;
import hu.dalteno.eggproject.tablet.offline.OfflineUserHelper;
import hu.dalteno.eggproject.tablet.offline.db.GetUserDatasCallback;
import hu.dalteno.eggproject.tablet.offline.db.NotFoundColumnTypeException;
import hu.dalteno.eggproject.tablet.offline.db.NotFoundPrimaryKeyColumnNameException;
import hu.dalteno.eggproject.tablet.offline.db.OfflineSqlite3DB;
import hu.dalteno.eggproject.tablet.offline.db.tables.CCSOPTable;
import hu.dalteno.eggproject.tablet.offline.db.tables.CCSTable;
import hu.dalteno.eggproject.tablet.offline.db.tables.CikktorzsArTable;
import hu.dalteno.eggproject.tablet.offline.db.tables.CikktorzsRaklapArTable;
import hu.dalteno.eggproject.tablet.offline.db.tables.CikktorzsTable;
import hu.dalteno.eggproject.tablet.offline.db.tables.FMTable;
import hu.dalteno.eggproject.tablet.offline.db.tables.KFMTable;
import hu.dalteno.eggproject.tablet.offline.db.tables.KKCTable;
import hu.dalteno.eggproject.tablet.offline.db.tables.KKPTable;
import hu.dalteno.eggproject.tablet.offline.db.tables.KMENYTable;
import hu.dalteno.eggproject.tablet.offline.db.tables.KPTable;
import hu.dalteno.eggproject.tablet.offline.db.tables.KedvTable;
import hu.dalteno.eggproject.tablet.offline.db.tables.KedvtTable;
import hu.dalteno.eggproject.tablet.offline.db.tables.OfflineOrderStoreTable;
import hu.dalteno.eggproject.tablet.offline.db.tables.PartnerKedvezmenyTable;
import hu.dalteno.eggproject.tablet.offline.db.tables.PartnertorzsTable;
import hu.dalteno.eggproject.tablet.offline.db.tables.SAVTable;
import hu.dalteno.eggproject.tablet.offline.db.tables.SzakraktarTable;
import hu.dalteno.eggproject.tablet.offline.db.tables.TKedvCikTable;
import hu.dalteno.eggproject.tablet.offline.db.tables.TKedvTable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import org.apache.cordova.CordovaActivity;

 public class VevoiTablet
   extends CordovaActivity
 {
	  /**
	   * APP_URL is built once when the class loads, so a later assignment to APP_URL_DOMAIN does
	   * not change APP_URL.
	   */
	  public static String APP_URL_DOMAIN = "https://app3.vendor.example";
	  public static String APP_URL = APP_URL_DOMAIN + "/tablet/";
	  public static OfflineSqlite3DB offlineSqlite3DB;
	  public static boolean DEBUG = false;
	  public static VevoiTablet INSTANCE;
	  public static boolean runRendelesLeadasAsynTask= false;
	  
	  /**
	   * Read by getUUID; a Boolean, so setting it to null makes getUUID throw when it unboxes the
	   * value.
	   */
	  private static Boolean isSuperDevMode = false;
	  private static String superDevModeUUID = "0000000000000000";
	  
	  @Override
	  public void init()
	  {
		// Neither object is stored here; they are built with this activity only for what their
		// constructors do.
		new GPSBackgroundService(this);
		new GPSDatabaseAutoSaveToServer(this);
		// DEBUG is false unless changed before init runs, so log writing is off by default.
		if (DEBUG) {//write log
			LogCatWriter.startLog();
		}

		
		try {
			// Captured because this inside the anonymous callback refers to the callback, not the
			// activity.
			final VevoiTablet tablet = this;
			GetUserDatasCallback getUserDatasCallback = new GetUserDatasCallback(){

				@Override
				public String getUserId() {
					// Preferences are read on every call, so a user change saved later is seen; a
					// missing key yields an empty string.
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(tablet);
					
					return sp.getString(GPSBackgroundServiceCordovaPlugin.SHAREDPREFERENC_CURRENT_USER_ID_KEY, "");
				}

				@Override
				public String getCegId() {
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(tablet);
					
					return sp.getString(GPSBackgroundServiceCordovaPlugin.SHAREDPREFERENC_CURRENT_CEGID_KEY, "");
				}
				
			};
		// The table classes are passed as types for the database to handle itself. If construction
		// throws any of the caught exceptions, it is only printed and offlineSqlite3DB keeps its
		// earlier value, null on a first start.
		offlineSqlite3DB = new OfflineSqlite3DB(this, this,getUserDatasCallback,
				CikktorzsTable.class,CikktorzsArTable.class,CikktorzsRaklapArTable.class,PartnertorzsTable.class,FMTable.class,
				KedvTable.class,KedvtTable.class,KKCTable.class,KKPTable.class,KPTable.class,SAVTable.class,KMENYTable.class,KFMTable.class,
				SzakraktarTable.class, CCSTable.class, CCSOPTable.class, PartnerKedvezmenyTable.class
				, OfflineOrderStoreTable.class
				, TKedvTable.class, TKedvCikTable.class);
				
	} catch (IllegalAccessException e) {
		
		e.printStackTrace();
	} catch (IllegalArgumentException e) {
		
		e.printStackTrace();
	} catch (InstantiationException e) {
		
		e.printStackTrace();
	} catch (ClassNotFoundException e) {
		
		e.printStackTrace();
	} catch (NotFoundColumnTypeException e) {

		e.printStackTrace();
	} catch (NotFoundPrimaryKeyColumnNameException e) {
		
		e.printStackTrace();
	}
	  
	  
	  
	    // The database is set up before Cordova's init and the backup runs after it; the backup's
	    // false result on failure is not checked here.
	    super.init();
	    backupDatabase("LBVevoiTabletOfflineDB");
	    // Set last, so getINSTANCE and showErrorDialog depend on init having finished.
	    INSTANCE = this;
	  }

	
	@SuppressLint("NewApi")
	@Override
	public void onCreate (Bundle savedInstanceState) {
		// Android requires this setting before any CookieManager instance exists, so it precedes
		// super.onCreate, which builds the WebView.
		CookieManager.setAcceptFileSchemeCookies(true);
		
        super.onCreate(savedInstanceState);  
        // The preference defaults to false, so the screen is locked to landscape unless rotation
        // was explicitly allowed.
        boolean elforgathato = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("DEVICE_SETTINGS_ORIENTATION",false);
        if(!elforgathato) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
        loadUrl(launchUrl); 
	}
	
	public static VevoiTablet getINSTANCE(){
		return INSTANCE;
	}
	
	
	public static void showErrorDialog(String message) {
		// Closes the activity held in INSTANCE.
		INSTANCE.finish();
    }
	
	

	
	public static String getUUID(Context context) {
		// With super dev mode on, the stored override id is returned instead of the device's
		// ANDROID_ID.
		if(isSuperDevMode){
			return superDevModeUUID;
		}
		
		 return Settings.Secure.getString(context.getContentResolver(),
	            Settings.Secure.ANDROID_ID); 
	}
	
	
	/**
	 *  backup functions
	 */
	public File getBackupDatabaseFile(String dbName) {
        // The backup folder sits under the external storage root and is created on first use.
        File sd = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/backup");
        if (!sd.exists()) {
            sd.mkdirs();
        }

        return new File(sd, dbName);
	}
	public final boolean backupDatabase(String dbName) {
        Log.d("BACKUP", "BACKUP db start");
        boolean returnValue = true;
        File databaseCopy = getBackupDatabaseFile(dbName);
        File database = this.getDatabasePath(dbName);
        try {
            Log.d("BACKUP", "BACKUP db start copy");
        	
            // Throws when the source is missing, for example before the database was ever created,
            // since FileInputStream then raises FileNotFoundException; the catch turns that into
            // false.
            copyFile(database, databaseCopy);
            Log.d("BACKUP", "BACKUP db end copy");
            returnValue = true;
        } catch (IOException e) {
            Log.d("BACKUP", e.getMessage(),e);
            Log.e(TAG, "Error backuping up database: " + e.getMessage(), e);
            returnValue = false;
        }
        return (returnValue);
    }

	 /**
	  * Copies the whole source in one transferTo call from position 0; FileOutputStream opens the
	  * target without append, so an existing backup is overwritten.
	  */
	 public static void copyFile(File from, File to) throws IOException {

	        FileInputStream in = new FileInputStream(from);

	        FileOutputStream out = new FileOutputStream(to);

	 

	        FileChannel inChannel = null;

	        FileChannel outChannel = null;

	 

	        try {

	            inChannel = in.getChannel();

	            outChannel = out.getChannel();

	            inChannel.transferTo(0, inChannel.size(), outChannel);

	        } finally {

	            if (inChannel != null)

	                inChannel.close();

	            if (outChannel != null)

	                outChannel.close();

	        }

	    }
	 
	 /**
	  * Same key as the database callback in init; empty string when no user is stored.
	  */
	 public static String getCurrentUserId(Context context){
		 SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		 return sp.getString(GPSBackgroundServiceCordovaPlugin.SHAREDPREFERENC_CURRENT_USER_ID_KEY, "");
	 }
	 
	 public static String getEredetiHelyettesitettUserId(Context context){
		 SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		 return sp.getString(OfflineUserHelper.SHAREDPREFERENC_OFFLINE_EREDETI_HELYETTESITETT_USER_ID, "");
	 }
	 
	 public static String getHelyettesitettUserName(Context context){
		 SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		 return sp.getString(OfflineUserHelper.SHAREDPREFERENC_OFFLINE_HELYETTESITETT_USER_NAME, "");
	 }
	 
	 public static String getHelyettesitettLoginName(Context context){
		 SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		 return sp.getString(OfflineUserHelper.SHAREDPREFERENC_OFFLINE_HELYETTESITETT_LOGIN_NAME, "");
	 }
	 
	 /**
	  * True only for a non-empty stored login name; the empty default counts as absent.
	  */
	 public static boolean hasHelyettesitettLoginName(Context context){
		 String loginName = getHelyettesitettLoginName(context);
		 
		 if(loginName.length()>0) return true;
		 return false;
	 }
	 
	 /**
	  * Writes an empty string rather than removing the key, which hasEredetiHelyettesitettUserId
	  * then reads as absent; commit writes synchronously.
	  */
	 public static void resetEredetiHelyettesitettUserId(Context context){
		 SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		 edit.putString(OfflineUserHelper.SHAREDPREFERENC_OFFLINE_EREDETI_HELYETTESITETT_USER_ID, "");
		 edit.commit();
	 }
	 
	 public static Boolean isHelyettesitettDB(Context context){
		// False when the flag was never written.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(OfflineUserHelper.SHAREDPREFERENC_OFFLINE_HELYETTESITETT_DB,false);
	 }
	 
	 public static Boolean hasEredetiHelyettesitettUserId(Context context){
		return getEredetiHelyettesitettUserId(context).length()>0;
	 }
	 
	 public static void setHelyettesitettDB(Boolean value,Context context){
		 SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		 // Passing null here fails, since putBoolean takes a primitive boolean.
		 edit.putBoolean(OfflineUserHelper.SHAREDPREFERENC_OFFLINE_HELYETTESITETT_DB, value);
		 edit.commit();
	 }

	public static Boolean getIsSuperDevMode() {
		return isSuperDevMode;
	}
	
	 /**
	  * Switches getUUID between the override id and the real device id for all later calls.
	  */
	 public static void setIsSuperDevMode(Boolean isSuperDevMode) {
		VevoiTablet.isSuperDevMode = isSuperDevMode;
	}

	public static String getSuperDevModeUUID() {
		return superDevModeUUID;
	}

	public static void setSuperDevModeUUID(String superDevModeUUID) {
		VevoiTablet.superDevModeUUID = superDevModeUUID;
	}

 }
