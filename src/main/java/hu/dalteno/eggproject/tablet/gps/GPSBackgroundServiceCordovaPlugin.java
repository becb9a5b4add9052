package hu.dalteno.eggproject.tablet.gps;

import android.preference.PreferenceManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Holds the signed-in user and company that every server request and the offline database read.
 * The web front end stores them after sign-in with setCurrentUser [userId, cegId].
 */
public class GPSBackgroundServiceCordovaPlugin extends CordovaPlugin {

	public static String SHAREDPREFERENC_CURRENT_USER_ID_KEY = "SHAREDPREFERENC_CURRENT_USER_ID_KEY";
	public static String SHAREDPREFERENC_CURRENT_CEGID_KEY = "SHAREDPREFERENC_CURRENT_CEGID_KEY";

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		if (action.equals("setCurrentUser")) {
			PreferenceManager.getDefaultSharedPreferences(cordova.getActivity()).edit()
					.putString(SHAREDPREFERENC_CURRENT_USER_ID_KEY, args.getString(0))
					.putString(SHAREDPREFERENC_CURRENT_CEGID_KEY, args.getString(1)).commit();
			callbackContext.success();
			return true;
		}
		return false;
	}
}
