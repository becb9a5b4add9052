/*
 * Exposes native Android features to the Cordova web layer through one execute dispatcher keyed by
 * an action string: notifications, a developer-mode flag, modal picker and input dialogs, rows of
 * the offline order store, a PDF download, key injection and process exit. The picker dialogs for
 * helyettesites, cikk akciok and egyseg share one pattern. They fetch a "|"-separated list of
 * "id:label" records by HTTP POST or from preferences, fill a Spinner with the labels, and keep a
 * label-to-id map. A button listener then answers the same CallbackContext later, after execute
 * has already returned. Shared state lives in default SharedPreferences (current user id, ceg id,
 * substitution keys) and in VevoiTablet statics.
 */
package hu.dalteno.eggproject.tablet.vevoi;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import hu.dalteno.eggproject.tablet.DialogHelper;
import hu.dalteno.eggproject.tablet.NativeLog.Logger;
import hu.dalteno.eggproject.tablet.NotificationHelper;
import hu.dalteno.eggproject.tablet.NotificationHelperBuilder;
import hu.dalteno.eggproject.tablet.gps.GPSBackgroundServiceCordovaPlugin;
import hu.dalteno.eggproject.tablet.offline.OfflineUserHelper;
import hu.dalteno.eggproject.tablet.offline.db.tables.OfflineOrderStoreTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every action arrives through execute, and the plugin keeps no per-call state in fields;
 * everything it needs is read from the arguments, preferences or VevoiTablet.
 */
public class VevoiTabletCordovaPlugin extends CordovaPlugin {
	
	/**
	 * Splits each record into its id (first piece) and its label. The same separator splits the
	 * order type values in rendelesLeadasMegjegyzesDialog, where the first piece is parsed as the
	 * numeric id and the last piece becomes the spinner label.
	 */
	final String ORDER_TYPE_DATA_SEPARATOR = ":";
	/**
	 * Sent as TABLET_rendtip when the order type spinner is hidden, either because the order type
	 * JSON could not be read or because visszaAruMod is on.
	 */
	final int DEFAULT_ORDER_TYPE = 151;

    /**
     * Returning true tells Cordova the action was handled. Branches that report an error
     * synchronously return false. Dialog branches return true at once and answer the callback
     * later from a button listener, so the JavaScript side sees the result only after the user
     * taps.
     */
    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
    	// Never reassigned, so any branch that falls through to the end returns true.
    	boolean result = true;
    	try {
    		Log.d("GPSService", "VevoiTabletCordovaPlugin action: " +action);
    		// args[0] and args[1] are passed as two strings. The reply is the helper's
    		// getLastCnt() value as an int, the same kind of value updateSimpleNotification reads
    		// from args[0].
    		if (action.equals("createSimpleNotification")) {
    			
    			// A fresh helper is built for every call; nothing about earlier notifications is
    			// kept in this plugin.
    			NotificationHelper nh = new NotificationHelperBuilder().createNotificationHelper(this.cordova.getActivity()); 
    					nh.createSimpleNotification(this.cordova.getActivity(), args.getString(0), args.getString(1));
    			int lastCnt = nh.getLastCnt();
    			callbackContext.success(lastCnt);
    		} else if (action.equals("updateSimpleNotification")) {
    			NotificationHelper nh = new NotificationHelperBuilder().createNotificationHelper(this.cordova.getActivity()); 
    			nh.updateSimpleNotification(this.cordova.getActivity(), args.getInt(0), args.getString(1), args.getString(2));
    			callbackContext.success();
			} else if (action.equals("setIsSuperDevMode")) {
				// args[1] is read only when the flag is true, so a call that turns the mode off
				// needs just one argument.
				if (args.getBoolean(0)) {
					VevoiTablet.setIsSuperDevMode(true);
					VevoiTablet.setSuperDevModeUUID(args.getString(1));
					callbackContext.success();
				} else {
					VevoiTablet.setIsSuperDevMode(false);
					callbackContext.success();
				}
    		} else if (action.equals("helyettesitesDialog")) {
				// The POST below blocks until the server answers; the dialog is built only after
				// the whole list has arrived and been parsed.
				LayoutInflater li = LayoutInflater.from(this.cordova.getActivity());
		        View view = li.inflate(R.layout.helyettesites, null);
		        AlertDialog.Builder builder = new AlertDialog.Builder(cordova.getActivity());
		        builder.setView(view);
		        
		        final Spinner select = (Spinner) view.findViewById(R.id.helyettesitesSpinner);
		        
		        // All preference reads default to "". currentUserId is used three ways: as the
		        // request user, for preselection, and as the value saved as the original user when
		        // a substitution starts.
		        final String currentUserId = PreferenceManager.getDefaultSharedPreferences(this.cordova.getActivity()).getString(GPSBackgroundServiceCordovaPlugin.SHAREDPREFERENC_CURRENT_USER_ID_KEY, "");
		        Log.d("Mi a fasz", "a faszom " +currentUserId);
		        String currentCegId = PreferenceManager.getDefaultSharedPreferences(this.cordova.getActivity()).getString(GPSBackgroundServiceCordovaPlugin.SHAREDPREFERENC_CURRENT_CEGID_KEY, "");
		        final String currentUserLoginName = PreferenceManager.getDefaultSharedPreferences(this.cordova.getActivity()).getString(OfflineUserHelper.SHAREDPREFERENC_OFFLINE_USERNAME, "");
		        
				  // args[0] is the sek id sent with the request.
				  String currentSekId = args.getString(0);

		        String selectedText = "";
		        
		        // The WebView's cookie store supplies the Cookie header, so this native POST runs
		        // in the same server session as the web layer.
		        final CookieManager cookieManager = CookieManager.getInstance();

				DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(VevoiTablet.APP_URL + "MobileCore.php?requestType=LOGIN_GETHELYETTESITES_REQUEST");

				List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();

				// Picks which user the substitute list is requested for. The first two branches
				// both send the current user id, so only the presence of a stored original id
				// matters. When one is stored, for example while substituting for another user,
				// the original's id is sent and the list is the same as before the substitution.
				if (VevoiTablet.isHelyettesitettDB(this.cordova.getActivity()) && !VevoiTablet.hasEredetiHelyettesitettUserId(this.cordova.getActivity())) {
					nameValuePairs.add(new BasicNameValuePair("user_id", currentUserId));
				} else if (!VevoiTablet.isHelyettesitettDB(this.cordova.getActivity()) && !VevoiTablet.hasEredetiHelyettesitettUserId(this.cordova.getActivity())) {
					nameValuePairs.add(new BasicNameValuePair("user_id", currentUserId));
				} else {
					nameValuePairs.add(new BasicNameValuePair("user_id", VevoiTablet.getEredetiHelyettesitettUserId(this.cordova.getActivity())));
				}
				nameValuePairs.add(new BasicNameValuePair("cegid", currentCegId));
				nameValuePairs.add(new BasicNameValuePair("sekid", currentSekId));
				nameValuePairs.add(new BasicNameValuePair("UUID", VevoiTablet.getUUID(this.cordova.getActivity())));

				// Parameters go as a UTF-8 form-encoded body; the request type is in the query
				// string.
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));

				httpPost.addHeader("Cookie", cookieManager.getCookie(VevoiTablet.APP_URL_DOMAIN));
				BasicResponseHandler basicResponseHandler = new BasicResponseHandler();

				// BasicResponseHandler returns the body as a string and throws
				// HttpResponseException for statuses of 300 or higher, which the outer catch turns
				// into "HIBA".
				String returnJSONString = defaultHttpClient.execute(httpPost, basicResponseHandler);
				// The pipe is escaped because split takes a regex. For example, "5:Test User
				// (tuser)|8:Other One (oone)" gives two records.
				String[] returnStringSplit = returnJSONString.split("\\|");
				// Splitting "" yields one empty element rather than an empty array, so an empty
				// body is caught by the length check on element 0 and reported as
				// NINCS_HELYETTESITHETO.
				if (returnStringSplit.length == 0 || returnStringSplit[0].length() == 0) {
					callbackContext.error("NINCS_HELYETTESITHETO");
					return false;
				}

				// A session-expired reply is recognised only by an exact match of the whole first
				// record against this JSON text.
				if (returnStringSplit[0].equals("{\"RESPONSE\":\"EXPIRED\"}")) {
					callbackContext.error("LEJART_SESSION");
					return false;
				}
		        
				final List<String> spinnerList = new ArrayList<String>();
				
				// Keyed by label, so two records with the same label both appear in the spinner
				// but both resolve to the id of the later one.
				final HashMap<String, String> datas = new HashMap<String, String>();
				// Remains -1 when the current user id matches no record.
				int currentSelectPosition = -1;
				int index = 0;
				for (String current : returnStringSplit) {
					// Records are not filtered for emptiness here, unlike in
					// cikkKeresoAkciokPopup. The positive button also expects every label to
					// contain "(login)".
					String[] tmp = current.split(ORDER_TYPE_DATA_SEPARATOR);
					selectedText = tmp[1];
					spinnerList.add(selectedText);
					datas.put(selectedText, tmp[0]);
					if (tmp[0].equals(currentUserId)) {
						currentSelectPosition = index;
					}
					index++;
				}
					      
			 	ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this.cordova.getActivity(),
		                android.R.layout.simple_spinner_item, spinnerList);
		 	// Drop down layout style - list view with radio button
			 	dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			 	// attaching data adapter to spinner
			 	select.setAdapter(dataAdapter);
			 	// Preselects the entry whose id equals the current user id.
			 	select.setSelection(currentSelectPosition);
			 	// Not cancelable, so back or outside touches do nothing. Each button answers the
			 	// callback once.
			 	builder.setCancelable(false)
		 	       .setPositiveButton("Helyettesít", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	
		        	   // The visible label is mapped back to its user id through datas.
		        	   String selectedText = select.getSelectedItem().toString();
						String selectedUserId = datas.get(selectedText);
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("selectedUserId", selectedUserId);
							jsonObject.put("userName", selectedText);

									// The user id read when the dialog opened is saved as the
									// original before CURRENT_USER_ID is switched to the selected
									// one, unless a substitution is already active and its original
									// is kept. The "end substitution" button relies on this to restore
									// it. Each commit writes synchronously, so the later keys are
									// written only after the earlier ones.
									PreferenceManager
											.getDefaultSharedPreferences(
													cordova.getActivity())
											.edit()
											.putString(
													OfflineUserHelper.SHAREDPREFERENC_OFFLINE_EREDETI_HELYETTESITETT_USER_ID,
													VevoiTablet.hasEredetiHelyettesitettUserId(cordova.getActivity()) ? VevoiTablet.getEredetiHelyettesitettUserId(cordova.getActivity()) : currentUserId).commit();
									PreferenceManager
											.getDefaultSharedPreferences(
													cordova.getActivity())
											.edit()
											.putString(
													OfflineUserHelper.SHAREDPREFERENC_OFFLINE_HELYETTESITETT_USER_NAME,
													selectedText).commit();
									// The login name is the text after the first "(" with its
									// final character dropped. For example, "Test User (tuser)"
									// splits into "Test User " and "tuser)", which gives "tuser".
									String[] tmpArrValue = selectedText
											.split("\\(");
									String selectedLoginName = tmpArrValue[1]
											.substring(0, tmpArrValue[1].length()-1);
									PreferenceManager
											.getDefaultSharedPreferences(
													cordova.getActivity())
											.edit()
											.putString(
													OfflineUserHelper.SHAREDPREFERENC_OFFLINE_HELYETTESITETT_LOGIN_NAME,
													selectedLoginName).commit();

									// Switched only after the original id, the name and the login
									// name have been stored, so the restore path always finds an
									// original.
									PreferenceManager
											.getDefaultSharedPreferences(
													cordova.getActivity())
											.edit()
											.putString(
													GPSBackgroundServiceCordovaPlugin.SHAREDPREFERENC_CURRENT_USER_ID_KEY,
													selectedUserId).commit();

									// Clears the helyettesitett DB flag once the user id has been
									// switched.
									VevoiTablet.setHelyettesitettDB(false,
											cordova.getActivity());
								// JavaScript receives selectedUserId and userName; the switch is
								// already persisted when this fires.
								callbackContext.success(jsonObject);
								
						} catch (JSONException e) {
							e.printStackTrace();
							callbackContext.error("Hiba!");
						}
		           }
		       })
		       .setNegativeButton("Mégse", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int which) {
		                dialog.cancel();
		                // Closing is reported as error code CLOSEDIALOG, so the JavaScript side
		                // tells the outcomes apart by error string.
		                callbackContext.error("CLOSEDIALOG");
		           }
		       });
			 	// The end button appears only while an original id is stored. It writes that
			 	// original back as the current user, clears it, and reports error code BEFEJEZ.
			 	if (VevoiTablet.hasEredetiHelyettesitettUserId(this.cordova.getActivity())) {
			 		builder.setNeutralButton("Helyettesítés befejezése", new DialogInterface.OnClickListener() {
			 			public void onClick(DialogInterface dialog, int which) {
			 				PreferenceManager.getDefaultSharedPreferences(cordova.getActivity()).edit().putString(GPSBackgroundServiceCordovaPlugin.SHAREDPREFERENC_CURRENT_USER_ID_KEY, VevoiTablet.getEredetiHelyettesitettUserId(cordova.getActivity())).commit();
				        	VevoiTablet.resetEredetiHelyettesitettUserId(cordova.getActivity());
				               
				           dialog.cancel();
				           callbackContext.error("BEFEJEZ");
			 			}
			 		});
			 	}
			 	// show() returns immediately, and execute then returns true with the callback
			 	// still pending.
			 	builder.show();
	      	  
    		} else if (action.equals("offlineStoreRemoveAll")) {
    			try {
    				// Uses the writable handle of the shared static offline database; any failure
    				// is returned with its exception message and a false result.
    				OfflineOrderStoreTable offlineOrderStoreTable = new OfflineOrderStoreTable();
    				offlineOrderStoreTable.deleteAllRow(VevoiTablet.offlineSqlite3DB.getWritableDatabase());
    				callbackContext.success();
    			} catch (Exception e) {
    				callbackContext.error(e.getMessage());
    				return false;
    			}
    		} else if (action.equals("offlineStoreDeleteByPrimaryKey")) {
    			OfflineOrderStoreTable offlineOrderStoreTable = new OfflineOrderStoreTable();
    			// args[0] is the primary key; a false result from the table becomes error "HIBA".
    			if (offlineOrderStoreTable.deleteByPrimaryKey(args.getString(0))) {
    				callbackContext.success();
    			} else {
    				callbackContext.error("HIBA");
    			}
    		} else if (action.equals("offlineStoreSave")) {
    			OfflineOrderStoreTable offlineOrderStoreTable = new OfflineOrderStoreTable();
    			// args[5] is compared as text, so both JSON null and the string "null" take the
    			// insert branch. Otherwise args[5] names the stored row whose data is replaced by
    			// args[3].
    			if (!args.getString(5).equals("null")) {  // ha tarolt rendelesek bol ujbol tarolja valaki, mert valtoztatott valamit, akkor updateli azt a korabbit
    				if (offlineOrderStoreTable.update(args.getString(5), args.getString(3))) {
    					callbackContext.success();
    				} else {
    					callbackContext.error("INSERT ERROR");
    					return false;
    				}
    			} else {
	    			// args[0] to args[4] go to insert. The new row's key is returned as
	    			// primarykey, which the caller can send back as args[5] to update that row
	    			// later.
	    			if (offlineOrderStoreTable.insert(args.getString(0), args.getString(1), args.getString(2), args.getString(3), args.getString(4))) {
	    				JSONObject jsonObject = new JSONObject();
	    				jsonObject.put("primarykey", offlineOrderStoreTable.getLastInsertId());
	    				callbackContext.success(jsonObject);
	    			} else {
	    				callbackContext.error("INSERT ERROR");
	    				return false;
	    			}
    			}
			} else if (action.equals("cikkKeresoAkciokPopup")) {
			LayoutInflater li = LayoutInflater.from(this.cordova.getActivity());
			  View view = li.inflate(R.layout.cikkkeresoakciokpopup, null);
			  AlertDialog.Builder builder = new AlertDialog.Builder(cordova.getActivity());
			  builder.setView(view);

				final Spinner select = (Spinner) view.findViewById(R.id.cikkkeresoakciopopupSpinner);

				final String currentUserId = PreferenceManager.getDefaultSharedPreferences(this.cordova.getActivity()).getString(GPSBackgroundServiceCordovaPlugin.SHAREDPREFERENC_CURRENT_USER_ID_KEY, "");
				String currentCegId = PreferenceManager.getDefaultSharedPreferences(this.cordova.getActivity()).getString(GPSBackgroundServiceCordovaPlugin.SHAREDPREFERENC_CURRENT_CEGID_KEY, "");
				String currentSekId = args.getString(0);
				String returnJSONString = "";
				String[] returnStringSplit;
				String selectedText = "";

				boolean cachedKedvezmenyekHasznalata = args.getBoolean(1);
				if (!cachedKedvezmenyekHasznalata) {
					CookieManager cookieManager = CookieManager.getInstance();
					DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost(VevoiTablet.APP_URL + "MobileCore.php?requestType=CIKKTORZS_AKCIOKGRID_GET_LIST");

					List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("cegid", currentCegId));
					nameValuePairs.add(new BasicNameValuePair("sekid", currentSekId));
					nameValuePairs.add(new BasicNameValuePair("UUID", VevoiTablet.getUUID(this.cordova.getActivity())));

					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

					httpPost.addHeader("Cookie", cookieManager.getCookie(VevoiTablet.APP_URL_DOMAIN));
					BasicResponseHandler basicResponseHandler = new BasicResponseHandler();
					returnJSONString = defaultHttpClient.execute(httpPost, basicResponseHandler);
				} else {
					// A missing preference gives "", which produces no records and leads to
					// NINCSELEM.
					returnJSONString = PreferenceManager.getDefaultSharedPreferences(this.cordova.getActivity()).getString("remotePullDataRendelesFelvetelCikkKeresoAkcioSzuro", "");
				}

				returnStringSplit = returnJSONString.split("\\|");

				final List<String> spinnerList = new ArrayList<String>();

				final HashMap<String, String> datas = new HashMap<String, String>();
				int currentSelectPosition = -1;
				int index = 0;
				for (String current : returnStringSplit) {
					// Empty records are skipped, so an empty source or a trailing "|" adds no
					// spinner entry.
					if (current.length() > 0) {
						String[] tmp = current.split(ORDER_TYPE_DATA_SEPARATOR);
						selectedText = tmp[1];
						spinnerList.add(selectedText);
						datas.put(selectedText, tmp[0]);
						// Preselects the record whose id equals the sek id passed in args[0].
						if (tmp[0].equals(currentSekId)) {
							currentSelectPosition = index;
						}
						index++;
					}
				}
				// An empty list is reported as error NINCSELEM, but execute still returns true and
				// no dialog is shown.
				if (spinnerList.size() == 0) {
					callbackContext.error("NINCSELEM");
					return true;
				}

				  ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this.cordova.getActivity(),
						  android.R.layout.simple_spinner_item, spinnerList);
				  // Drop down layout style - list view with radio button
				  dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				  // attaching data adapter to spinner
				  select.setAdapter(dataAdapter);
				  select.setSelection(currentSelectPosition);
				  builder.setCancelable(false)
				  .setPositiveButton("Kiválaszt", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {

						   		String selectedText = select.getSelectedItem().toString();
								// The chosen label is resolved to its KEDV id through datas; both
								// are returned.
								String selectedKEDV_id = datas.get(selectedText);
								JSONObject jsonObject = new JSONObject();
								try {
									jsonObject.put("KEDV_id", selectedKEDV_id);
									jsonObject.put("KEDV_nev", selectedText);
									callbackContext.success(jsonObject);
								} catch (JSONException e) {
									e.printStackTrace();
									callbackContext.error("Hiba!");
								}
				           }
				       })
				       .setNegativeButton("Kiválasztás törlése", new DialogInterface.OnClickListener() {
				           // This second button also dismisses the dialog but reports its own
				           // error code, KIVALASZTASTORLESE, rather than CLOSEDIALOG.
				           public void onClick(DialogInterface dialog, int which) {
				                dialog.cancel();
								callbackContext.error("KIVALASZTASTORLESE");
				           }
				       });
				  builder.show();

    		} else if (action.equals("offlineStoreLoad")) {
    			LayoutInflater li = LayoutInflater.from(this.cordova.getActivity());
	    		View view = li.inflate(R.layout.taroltrendelesbetoltes, null);
	    		view.setMinimumHeight(200);
		        
		        Rect displayRectangle = new Rect();
		        Window window = this.cordova.getActivity().getWindow();
				window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
				// The dialog content is made at least 90% as wide as the visible window frame; for
				// example, 1280 px gives 1152 px.
				view.setMinimumWidth((int)(displayRectangle.width() * 0.9f));
		        
	    		AlertDialog.Builder builder = new AlertDialog.Builder(cordova.getActivity());
		        builder.setView(view);

		        final Spinner select = (Spinner) view.findViewById(R.id.taroltrendelesbetoltesSpinner);

		        final OfflineOrderStoreTable offlineOrderStoreTable = new OfflineOrderStoreTable();
		        final JSONArray datas = offlineOrderStoreTable.getDatas(args.getString(0), args.getString(1));
		        // With no rows, an information alert is posted to the UI thread through the
		        // VevoiTablet instance. The callback succeeds with no data and no picker opens.
		        if (datas.length() == 0) {
		        	VevoiTablet.getINSTANCE().runOnUiThread(new Runnable() {
			        	   public void run() {
			        		   DialogHelper.createAlertDialog("Tárolt rendelések", "Nincs tárolt rendelés!", cordova.getActivity(), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										
									}
								});
						   }
		        	});
		        	callbackContext.success();
		        	return true;
		        }
		        final List<String> spinnerList = new ArrayList<String>();
				for (int i = 0; i < datas.length(); i++) {
					// Spinner index i matches row i of datas, which lets the positive button map
					// the selected position straight back to its JSON row.
					spinnerList.add(datas.getJSONObject(i).getString("NAME") + "\r\n");
					
				}
			 	ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this.cordova.getActivity(),
		                R.layout.taroltrendelesbetoltes_spinner_item, spinnerList);
			 	// attaching data adapter to spinner
			 	select.setAdapter(dataAdapter);
			 	select.setSelection(-1);
			 	
			 	builder.setCancelable(false)
		       
		  	       .setPositiveButton("Betölt", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int id) {
						 try {
							 // The whole stored row object is returned, not just its name.
							 callbackContext.success(datas.getJSONObject(select.getSelectedItemPosition()));
						 } catch (JSONException e) {
							 e.printStackTrace();
							 callbackContext.error("HIBA");
						 }
					 }
		       })
		       .setNegativeButton("Mégse", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int which) {
		                dialog.cancel();
		                callbackContext.error("CLOSEDIALOG");

		           }
		       });
				builder.show();

    		} else if (action.equals("egysegValasztasDialog")) {
    			LayoutInflater li = LayoutInflater.from(this.cordova.getActivity());
		        View view = li.inflate(R.layout.egysegvalasztas, null);
		        AlertDialog.Builder builder = new AlertDialog.Builder(cordova.getActivity());
		        builder.setView(view);
		        
		        final Spinner select = (Spinner) view.findViewById(R.id.egysegValasztasSpinner);
		        
		        final String currentUserId = PreferenceManager.getDefaultSharedPreferences(this.cordova.getActivity()).getString(GPSBackgroundServiceCordovaPlugin.SHAREDPREFERENC_CURRENT_USER_ID_KEY, "");
		        String currentCegId = PreferenceManager.getDefaultSharedPreferences(this.cordova.getActivity()).getString(GPSBackgroundServiceCordovaPlugin.SHAREDPREFERENC_CURRENT_CEGID_KEY, "");
		        String currentSekId = args.getString(0);
		        String returnJSONString = "";
		    	String[] returnStringSplit;
		    	String selectedText = "";
		        
		        final CookieManager cookieManager = CookieManager.getInstance();

		    	DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
		    	HttpPost httpPost = new HttpPost(VevoiTablet.APP_URL + "MobileCore.php?requestType=LOGIN_GETSEKS_REQUEST");

		    	List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		    	nameValuePairs.add(new BasicNameValuePair("user_id", currentUserId));
		    	nameValuePairs.add(new BasicNameValuePair("cegid", currentCegId));
		    	nameValuePairs.add(new BasicNameValuePair("sekid", currentSekId));
		    	nameValuePairs.add(new BasicNameValuePair("UUID", VevoiTablet.getUUID(this.cordova.getActivity())));

		    	httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));

		    	httpPost.addHeader("Cookie", cookieManager.getCookie(VevoiTablet.APP_URL_DOMAIN));
		    	BasicResponseHandler basicResponseHandler = new BasicResponseHandler();
		    	returnJSONString = defaultHttpClient.execute(httpPost, basicResponseHandler);
		    	returnStringSplit = returnJSONString.split("\\|");

				final List<String> spinnerList = new ArrayList<String>();
				
				final HashMap<String, String> datas = new HashMap<String, String>();
				int currentSelectPosition = -1;
				int index = 0;
				for (String current : returnStringSplit) {
					String[] tmp = current.split(ORDER_TYPE_DATA_SEPARATOR);
					// Labels read "id - name"; for example, "3:Main" shows as "3 - Main". Because
					// the id is part of the label, keys in datas stay distinct even when names
					// repeat.
					selectedText = tmp[0] + " - " + tmp[1];
					spinnerList.add(selectedText);
					datas.put(selectedText, tmp[0]);
					// Preselects the unit whose id equals the sek id passed in args[0].
					if (tmp[0].equals(currentSekId)) {
						currentSelectPosition = index;
					}
					index++;
				}
					      
			 	ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this.cordova.getActivity(),
		                android.R.layout.simple_spinner_item, spinnerList);
		 	// Drop down layout style - list view with radio button
			 	dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			 	// attaching data adapter to spinner
			 	select.setAdapter(dataAdapter);
			 	select.setSelection(currentSelectPosition);
			 	builder.setCancelable(false)
		 	       .setPositiveButton("Kiválaszt", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	
		        	   String selectedText = select.getSelectedItem().toString();
						String selectedEgyseg = datas.get(selectedText);
						JSONObject jsonObject = new JSONObject();
						try {
							// Only the id is returned, under the key sekId.
							jsonObject.put("sekId", selectedEgyseg);
							callbackContext.success(jsonObject);

						} catch (JSONException e) {
							e.printStackTrace();
							callbackContext.error("Hiba!");
						}
		           } 
		       })
		       .setNegativeButton("Mégse", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int which) {
		                dialog.cancel();
		                callbackContext.error("CLOSEDIALOG");
		           }
		       });
   	
			 	builder.show();
	      	  
    		} else if (action.equals("rendelesLeadasMegjegyzesDialog")) {

    			// args[0] turns on visszaAruMod and args[1] enables the simplified invoice option;
    			// the last argument carries the order types as a JSON object.
    			final boolean visszaAruMod = args.getBoolean(0);
    			final boolean isEgyszerusitettSzamlaMod = args.getBoolean(1);
    			
    			LayoutInflater li = LayoutInflater.from(this.cordova.getActivity());
    			View view = li.inflate(R.layout.rendelesleadasmegjegyzes, null);
    			AlertDialog.Builder builder = new AlertDialog.Builder(this.cordova.getActivity());
		        builder.setView(view);
		        final EditText userInput = (EditText) view.findViewById(R.id.rendelesMegjegyzesEditText);
		        final LinearLayout typeLayout = (LinearLayout)view.findViewById(R.id.typeLayout);
		        final RadioGroup szamlaRadioGroup = (RadioGroup) view.findViewById(R.id.rendelesMegjegyzesSzamlaTipusaRadioGroup);
		        final RadioButton szamlaRadio = (RadioButton) view.findViewById(R.id.rendelesMegjegyzesSzamlaRadio);
		        final RadioButton egyszerusitettSzamlaRadio = (RadioButton) view.findViewById(R.id.rendelesMegjegyzesEgyszerusitettSzamlaRadio);
		        final Spinner rendTipSp = (Spinner)view.findViewById(R.id.rend_tip_sp);
		        
		        // The order types are always taken from the last argument. If it is not a JSON
		        // object, the JSONException below hides the type layout, and the default type is
		        // then used.
		        int orderTypeIndex = args.length() - 1;
		        List<String> list = new ArrayList<String>();
		        final HashMap<String, Integer> spinnerMap = new HashMap<String, Integer>();
		        try{
			        Iterator<String> keys = args.getJSONObject(orderTypeIndex).keys();
		            while (keys.hasNext()) {
		                String key = keys.next();    
		                // Each value is split on ":"; the first piece becomes the integer id and
		                // the last piece the label, so "7:Alpha" maps "Alpha" to 7. A non-numeric
		                // first piece throws NumberFormatException, which this catch does not
		                // handle; it reaches the outer catch.
		                String[] typeData = args.getJSONObject(orderTypeIndex).getString(key).split(ORDER_TYPE_DATA_SEPARATOR);
		                spinnerMap.put(typeData[typeData.length - 1], Integer.parseInt(typeData[0]));
		                list.add(typeData[typeData.length - 1]);
		            }
		        } catch (JSONException e) {
		        	Log.e("JSONException", e.toString());  // ha nem tud mit csinály, akkor fixen úgyis 151-est küldjünk vissza.
		        	typeLayout.setVisibility(View.GONE);
		        }
		        
		        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this.cordova.getActivity(),
		                android.R.layout.simple_spinner_item, list);
		        // Drop down layout style - list view with radio button
		        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		     
		        // attaching data adapter to spinner
		        rendTipSp.setAdapter(dataAdapter);
		 	
		 	    String currentCegId = PreferenceManager.getDefaultSharedPreferences(this.cordova.getActivity()).getString(GPSBackgroundServiceCordovaPlugin.SHAREDPREFERENC_CURRENT_CEGID_KEY, "");
		 	    
		 	    // INVISIBLE hides the simplified option but keeps its space in the layout.
		 	    if (!isEgyszerusitettSzamlaMod) {
		 	    	egyszerusitettSzamlaRadio.setVisibility(View.INVISIBLE);
		 	    }
		 	    // In visszaAruMod every radio button is removed, and the label and the type
		 	    // spinner are hidden. The positive button then omits szamlaTipusa and sends
		 	    // DEFAULT_ORDER_TYPE.
		 	    if (visszaAruMod) {
		 	    	szamlaRadioGroup.removeAllViews();

					  TextView v =(TextView) view.findViewById(R.id.milyenBizonylatKeszuljonLabel);
		 	    	v.setVisibility(View.GONE);

					  typeLayout.setVisibility(View.GONE);
		 	    }
			 	
		 	   builder.setCancelable(false)
		 	       .setPositiveButton("Tovább", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   // Stays at the default unless the type layout is still visible, in which
		        	   // case the selected label is looked up in spinnerMap.
		        	   int orderTypeId = DEFAULT_ORDER_TYPE;
						Editable megjegyzes = userInput.getText();
		        	   if (typeLayout.getVisibility() != View.GONE) {
		        		   String name = rendTipSp.getSelectedItem().toString();
		        		   orderTypeId = spinnerMap.get(name);
		        	   }
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("TABLET_rendtip", orderTypeId);
							jsonObject.put("megjegyzes",megjegyzes.toString());
							if (!visszaAruMod) {
								// The invoice type is found by comparing the checked button's text
								// with the two known radios; if it matches neither, szamlaTipusa
								// is left out.
								int selectedId = szamlaRadioGroup.getCheckedRadioButtonId();
								RadioButton selectedRadioButton = (RadioButton) szamlaRadioGroup.findViewById(selectedId);
								
								if (selectedRadioButton.getText().equals(szamlaRadio.getText())) {
									jsonObject.put("szamlaTipusa", "szamla");
								} else if (selectedRadioButton.getText().equals(egyszerusitettSzamlaRadio.getText())) {
									jsonObject.put("szamlaTipusa", "egyszerusitettSzamla");
								}
							}
							callbackContext.success(jsonObject);
						} catch (JSONException e) {
							e.printStackTrace();
							callbackContext.error("Hiba!");
						} finally {
							// Runs whether or not building the JSON failed, so the keyboard opened
							// for the note field is always hidden.
							InputMethodManager imm = (InputMethodManager) VevoiTabletCordovaPlugin.this.cordova.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(userInput.getWindowToken(), 0);
						}
		           }
		       });
   	
				// The dialog is created before it is shown so that its window can be told to open
				// the soft keyboard. It has only the Tovább button and is not cancelable, so that
				// button is the only way out.
				AlertDialog noteDialog = builder.create();
				noteDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			 	noteDialog.show();
			 	InputMethodManager imm = (InputMethodManager) this.cordova.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

				// Asks again for the keyboard on the note field after show().
				imm.showSoftInput(userInput,InputMethodManager.SHOW_IMPLICIT);
		 	
		 	  
		 } else if (action.equals("SoforTuraPenztariBevetInputLayout")) {
    			
    			// Collects an amount, a card-payment checkbox and a transaction id.
    			LayoutInflater li = LayoutInflater.from(this.cordova.getActivity());
    			View view = li.inflate(R.layout.soforturapenztaribevetinputlayout, null);
    			AlertDialog.Builder builder = new AlertDialog.Builder(cordova.getActivity());
		        builder.setView(view);
		        final EditText userInput = (EditText) view.findViewById(R.id.penztarBevetelBefizetettOsszeg);
		        final CheckBox bkfizCB = (CheckBox) view.findViewById(R.id.penztarBevetelBankkartyasFizetes);
		        final EditText tranzID = (EditText) view.findViewById(R.id.penztarBevetelTranzakcioId);
                builder.setCancelable(false)
		       
		  	       .setPositiveButton("Tovább", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	Editable ertek = userInput.getText();
            	Editable traid = tranzID.getText();
                // With card payment checked, an empty transaction id is reported as an error. The
                // builder's button still dismisses the dialog, so the caller has to reopen it to
                // retry.
                if (bkfizCB.isChecked() && traid.toString().length() == 0) {
                	callbackContext.error("Tranzakció azonosító megadása kötelező!");
                } else {
                
				   JSONObject jsonObject = new JSONObject();
				   try {
					   jsonObject.put("ertek",ertek.toString());
					   // bkfiz is sent as the string "true" or "false", not as a JSON boolean.
					   jsonObject.put("bkfiz", Boolean.toString(bkfizCB.isChecked()));
					   jsonObject.put("traid", traid.toString());
					   callbackContext.success(jsonObject);
				   } catch (JSONException e) {
					   e.printStackTrace();
					   callbackContext.error("Hiba!");
				   }
                }
           }
       	})
       .setNegativeButton("Mégse", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
               callbackContext.error("CLOSEDIALOG");
           }
       });
   	
			builder.show();
		 	  
		 } else if (action.equals("printPDF")) {
			 
			 
			// Two identical long toasts are queued one after the other.
			for (int i = 0; i < 2; i++) {

				Toast.makeText(this.cordova.getActivity(), "Nyomtatás következik!!!", Toast.LENGTH_LONG).show();
			}
			Logger.writeLog("Nativ Print Start");
			Logger.writeLog("progress dialog start");

			// The progress dialog is configured here but handed to DownloadTask along with the
			// activity; it is not shown in this method.
			ProgressDialog mProgressDialog = new ProgressDialog(this.cordova.getActivity());
			mProgressDialog.setMessage("Bizonylat letöltés alatt!");
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(false);

			final DownloadTask downloadTask = new DownloadTask(this.cordova.getActivity(), mProgressDialog);

			// args[0] and args[1] are passed to DownloadTask as its two parameters.
			downloadTask.execute(args.getString(0), args.getString(1));

			// With setCancelable(false), back and outside touches cannot cancel the dialog, so
			// this listener runs only when cancel() is called on it. It stops the task,
			// interrupting it if running, and reports success.
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			    @Override
			    public void onCancel(DialogInterface dialog) {
			        downloadTask.cancel(true);
			       
			        callbackContext.success();
			    }
			});
			 
			 // No result is sent here; in this method the callback is answered only from the
			 // cancel listener.
			 return true;
		 } else if (action.equals("keyGen")) {
				// Runs on its own thread, because Instrumentation's synchronous key injection may
				// not be called from the main thread. KEYCODE_NUMPAD_DOT is sent five times, one second
				// apart, and an interrupt ends the loop silently.
				new Thread(new Runnable() {
				public void run() {
					try {
						Instrumentation inst = new Instrumentation();
						for (int i = 0 ; i < 5; i++) {
						inst.sendKeyDownUpSync( KeyEvent.KEYCODE_NUMPAD_DOT );
							Thread.sleep(1000);
						}
					} catch (InterruptedException e) {}
				}
			}).start();
		 } else if (action.equals("Exit")) {
			 // Ends the whole process at once, so the callback is never answered and the return is
			 // not reached.
			 System.exit(0);
			 return true;
		 } 
		 
		 
		 // Reached by actions that returned nothing earlier, including names that match no branch.
		 return result;
    	} catch (Throwable e) {
    		e.printStackTrace();
    		callbackContext.error("HIBA");
    		return false;
    	}
    }
    
    
}
