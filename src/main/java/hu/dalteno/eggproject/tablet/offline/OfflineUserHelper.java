/*
 * Fetches the current user's offline profile and the item action filter from the server's
 * MobileCore.php endpoint, and caches both in the default shared preferences. Each pull sends the
 * user id, the stored session id and the company id as a form-encoded POST, parses the JSON reply
 * and writes the chosen fields under the keys declared here. A static run flag marks a pull in
 * progress for OfflineHelper's guard. The static getters later read permission values, such as
 * expiry, the search parameter and the device id, back out of the stored permissions JSON.
 */
package hu.dalteno.eggproject.tablet.offline;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.provider.Settings;

import hu.dalteno.eggproject.tablet.Exceptions.OuhException;
import hu.dalteno.eggproject.tablet.NotificationHelper;
import hu.dalteno.eggproject.tablet.NotificationHelperBuilder;
import hu.dalteno.eggproject.tablet.gps.GPSBackgroundServiceCordovaPlugin;
import hu.dalteno.eggproject.tablet.vevoi.R;
import hu.dalteno.eggproject.tablet.vevoi.VevoiTablet;

import java.util.ArrayList;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineUserHelper {

	/**
	 * The string values, not the field names, are what is written to preferences. The two
	 * substituted-user name keys contain EREDETI in their values though not in their field names,
	 * so changing a value makes previously stored entries unreachable.
	 */
	public static String SHAREDPREFERENC_OFFLINE_USERNAME="SHAREDPREFERENC_OFFLINE_USERNAME";
	public static String SHAREDPREFERENC_OFFLINE_PASSWORD="SHAREDPREFERENC_OFFLINE_PASSWORD";
	public static String SHAREDPREFERENC_OFFLINE_CEGID="SHAREDPREFERENC_OFFLINE_CEGID";
	public static String SHAREDPREFERENC_OFFLINE_USERID="SHAREDPREFERENC_OFFLINE_USERID";
	public static String SHAREDPREFERENC_OFFLINE_USER_JOGOK="SHAREDPREFERENC_OFFLINE_USER_JOGOK";
	public static String SHAREDPREFERENC_OFFLINE_DISABLE_GPS="SHAREDPREFERENC_OFFLINE_DISABLE_GPS";
	public static String SHAREDPREFERENC_OFFLINE_USER_SEK_ID="SHAREDPREFERENC_OFFLINE_USER_SEK_ID";
	public static String SHAREDPREFERENC_OFFLINE_USER_DB_DATE="SHAREDPREFERENC_OFFLINE_USER_DB_DATE";
	public static String SHAREDPREFERENC_OFFLINE_EREDETI_HELYETTESITETT_USER_ID="SHAREDPREFERENC_OFFLINE_EREDETI_HELYETTESITETT_USER_ID";
	public static String SHAREDPREFERENC_OFFLINE_HELYETTESITETT_USER_NAME="SHAREDPREFERENC_OFFLINE_EREDETI_HELYETTESITETT_USER_NAME";
	public static String SHAREDPREFERENC_OFFLINE_HELYETTESITETT_LOGIN_NAME="SHAREDPREFERENC_OFFLINE_EREDETI_HELYETTESITETT_LOGIN_NAME";
	public static String SHAREDPREFERENC_OFFLINE_HELYETTESITETT_DB="SHAREDPREFERENC_OFFLINE_HELYETTESITETT_DB";

	
	/**
	 * Static, so the flag is shared by every instance. It is set when either pull starts and
	 * cleared when it ends, whether it succeeds or fails.
	 */
	private static boolean isRun=false;
	
	
	/**
	 * Stores the server's "data" string under a preference key equal to this method's name. This
	 * method does not recompute the substituted-user flag; it relies on remotePullData having set
	 * it first.
	 */
	public void remotePullDataRendelesFelvetelCikkKeresoAkcioSzuro(Context context)throws OuhException
	{
		this.isRun=true;
		
		try{
			String currentUserId=PreferenceManager.getDefaultSharedPreferences(context).getString(GPSBackgroundServiceCordovaPlugin.SHAREDPREFERENC_CURRENT_USER_ID_KEY, "");
			String currentCegId=PreferenceManager.getDefaultSharedPreferences(context).getString(GPSBackgroundServiceCordovaPlugin.SHAREDPREFERENC_CURRENT_CEGID_KEY, "");
			
			
			DefaultHttpClient httpClient=new DefaultHttpClient();
	        HttpPost httpPost=new HttpPost(VevoiTablet.APP_URL+"MobileCore.php?requestType=OFFLINE_GETCIKKTORZSAKCIOSZURO_REQUEST");
			ArrayList<BasicNameValuePair> data=new ArrayList<BasicNameValuePair>();
							
			
			// When the offline database belongs to a substituted user, that user's original id is
			// sent instead of the logged-in user's id.
			if(VevoiTablet.isHelyettesitettDB(context)){
				data.add(new BasicNameValuePair("user_id", VevoiTablet.getEredetiHelyettesitettUserId(context)));
				
			}else{
				data.add(new BasicNameValuePair("user_id", currentUserId));
			}
			
			// Reads the session id saved in preferences, which is "" if none has been saved yet.
			data.add(new BasicNameValuePair("sekid", OfflineHelper.getOfflineUserSekId(context)));
			data.add(new BasicNameValuePair("cegid", currentCegId));
							
			
			httpPost.setEntity(new UrlEncodedFormEntity(data, "UTF-8"));
			
			BasicResponseHandler responseHandler = new BasicResponseHandler();
            
			// Throws for a reply status of 300 or above and for network errors. Both are handled
			// by the catch block below as code OUH2.
			final String returnJSONString= httpClient.execute(httpPost, responseHandler);
					    
			JSONObject json=new JSONObject(returnJSONString);
			
			// getString throws if "data" is missing, so nothing is written on a malformed reply.
			PreferenceManager.getDefaultSharedPreferences(context).edit().putString("remotePullDataRendelesFelvetelCikkKeresoAkcioSzuro", json.getString("data")).commit();
		
			
		}catch(Exception e){
			// Every failure both posts a notification and throws, so callers see the error even if
			// the notification goes unread.
			NotificationHelperBuilder nhb=new NotificationHelperBuilder();
			NotificationHelper nh=nhb.createNotificationHelper(context);
			nh.createSimpleNotification(context, "HIBA", "Az offline adatok letöltése közben hiba keletkezett! Kérjük jelezze a support szolgálatnak! HIBA KÓD: OUH2 ("+e.getMessage()+")" );
			// The flag is cleared before throwing so a failed pull does not block OfflineHelper's
			// later refresh guard.
			this.isRun=false;
			throw new OuhException(context.getString(R.string.offline_donwload_error_plase_report_support_code)+"OUH2 ("+e.getMessage()+")");
		}
		
		this.isRun=false;
	}
	
	
	//OFFLINE_GETCURRENTUSER 
	public void remotePullData(Context context) throws OuhException
	{
		
		// Fetches the user record and stores the username, password, company id, permissions JSON
		// and GPS setting. Failures are reported as code OUH1.
		this.isRun=true;
		
		try{
		String currentUserId=PreferenceManager.getDefaultSharedPreferences(context).getString(GPSBackgroundServiceCordovaPlugin.SHAREDPREFERENC_CURRENT_USER_ID_KEY, "");
		String currentCegId=PreferenceManager.getDefaultSharedPreferences(context).getString(GPSBackgroundServiceCordovaPlugin.SHAREDPREFERENC_CURRENT_CEGID_KEY, "");
		
		
		DefaultHttpClient httpClient=new DefaultHttpClient();
        HttpPost httpPost=new HttpPost(VevoiTablet.APP_URL+"MobileCore.php?requestType=OFFLINE_GETCURRENTUSER_REQUEST");
		ArrayList<BasicNameValuePair> data=new ArrayList<BasicNameValuePair>();
		
		// Recomputes the substituted-database flag on every call, which the other pull and
		// OfflineHelper depend on.
		boolean isOwnerHelyettesitett = VevoiTablet.hasEredetiHelyettesitettUserId(context);
	    if(isOwnerHelyettesitett){
	    	VevoiTablet.setHelyettesitettDB(true, context);
		}else{
			VevoiTablet.setHelyettesitettDB(false, context);
		}
		
		if(VevoiTablet.isHelyettesitettDB(context)){
			data.add(new BasicNameValuePair("user_id", VevoiTablet.getEredetiHelyettesitettUserId(context)));
			
		}else{
			data.add(new BasicNameValuePair("user_id", currentUserId));
		}
		
		data.add(new BasicNameValuePair("sekid", OfflineHelper.getOfflineUserSekId(context) ));
		data.add(new BasicNameValuePair("cegid", currentCegId));
		
		httpPost.setEntity(new UrlEncodedFormEntity(data, "UTF-8"));
		
		BasicResponseHandler responseHandler = new BasicResponseHandler();
        
		final String returnJSONString= httpClient.execute(httpPost, responseHandler);
				    
		JSONObject json=new JSONObject(returnJSONString);
		
		// All fields are extracted before any preference is written, so a missing key or a
		// non-object "jogok" throws with the old values left intact.
		String username=json.getString("username");
		String password=json.getString("password");
		String cegid=json.getString("cegid");
		String jogok=json.getJSONObject("jogok").toString();
		// The GPS setting comes from jogok.parameters.gpsfunctions in the reply.
		String disableGPS=json.getJSONObject("jogok").getJSONObject("parameters").getString("gpsfunctions");
		
		
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(SHAREDPREFERENC_OFFLINE_USERNAME, username).commit();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(SHAREDPREFERENC_OFFLINE_PASSWORD, password).commit();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(SHAREDPREFERENC_OFFLINE_CEGID, cegid).commit();
		
		// The stored offline user id follows the same rule as the user_id sent in the request.
		if(VevoiTablet.isHelyettesitettDB(context))
			PreferenceManager.getDefaultSharedPreferences(context).edit().putString(SHAREDPREFERENC_OFFLINE_USERID, VevoiTablet.getEredetiHelyettesitettUserId(context)).commit();
		else
			PreferenceManager.getDefaultSharedPreferences(context).edit().putString(SHAREDPREFERENC_OFFLINE_USERID, currentUserId).commit();
		
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(SHAREDPREFERENC_OFFLINE_USER_JOGOK, jogok).commit();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(SHAREDPREFERENC_OFFLINE_DISABLE_GPS, disableGPS).commit();
		
		
		}catch(Exception e){
			NotificationHelperBuilder nhb=new NotificationHelperBuilder();
			NotificationHelper nh=nhb.createNotificationHelper(context);
			nh.createSimpleNotification(context, "HIBA", "2Az offline adatok letöltése közben hiba keletkezett! Kérjük jelezze a support szolgálatnak! HIBA KÓD: OUH1 ("+e.getMessage()+")" );
			this.isRun=false;
			throw new OuhException(context.getString(R.string.offline_donwload_error_plase_report_support_code)+"OUH1 ("+e.getMessage()+")");
		}
		
		this.isRun=false;
		
	}
	
	
	/**
	 * Reports whether any instance is inside a pull, because the flag is static.
	 */
	public static boolean isRun() {
		return isRun;
	}
	
	/**
	 * Parses the stored permissions. Before any successful remotePullData the value is empty, and
	 * new JSONObject throws JSONException.
	 */
	public static String getLejarat(Activity act) throws JSONException{
		String jogok=PreferenceManager.getDefaultSharedPreferences(act).getString(SHAREDPREFERENC_OFFLINE_USER_JOGOK, "");
		
		JSONObject json=new JSONObject(jogok);
					
		// The path is relative to the stored "jogok" object, so in the server reply it is
		// jogok.parameters.jogok.TUSER_v.
		return json.getJSONObject("parameters").getJSONObject("jogok").getString("TUSER_v");
	}
	
	/**
	 * Reads a value directly under parameters, one level shallower than the TUSER fields.
	 */
	public static String getTABLETPAR_rendfcikkszkereso(Activity act) throws JSONException{
		String jogok=PreferenceManager.getDefaultSharedPreferences(act).getString(SHAREDPREFERENC_OFFLINE_USER_JOGOK, "");
		JSONObject json=new JSONObject(jogok);
		return json.getJSONObject("parameters").getString("TABLETPAR_rendfcikkszkereso");
	}
	
	/**
	 * Reports whether the device's ANDROID_ID matches the TUSER_uuid value stored in the
	 * permissions.
	 */
	public static Boolean checkUUID(Activity act) throws JSONException{
		String jogok=PreferenceManager.getDefaultSharedPreferences(act).getString(SHAREDPREFERENC_OFFLINE_USER_JOGOK, "");
		
		String uuid = Settings.Secure.getString(act.getContentResolver(),
                Settings.Secure.ANDROID_ID);
		
		JSONObject json = new JSONObject(jogok);
		String currentUUID =json.getJSONObject("parameters").getJSONObject("jogok").getString("TUSER_uuid"); 
		
		// equals is called on the stored value, so a null ANDROID_ID yields false rather than an
		// exception.
		if(currentUUID.equals(uuid))
			return true;
		else
			return false;
	}
	
	
}
