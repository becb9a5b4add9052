/*
 * Refreshes the offline data held on the tablet by pulling it from the server. runRemoteRefreshDB
 * does this in one blocking call: it refreshes the offline user record and the item action filter,
 * downloads the offline SQLite database, then records the database owner and the refresh time in
 * the default shared preferences and fires the listener. The deprecated
 * checkOfflineDatabaseRefresh instead fills each local table through its own helper, in a fixed
 * chain of background threads. Both paths share state through the same preference keys that
 * OfflineUserHelper defines and reads.
 */
package hu.dalteno.eggproject.tablet.offline;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import hu.dalteno.eggproject.tablet.DialogHelper;
import hu.dalteno.eggproject.tablet.Exceptions.OuhException;
import hu.dalteno.eggproject.tablet.NotificationHelperBuilder;
import hu.dalteno.eggproject.tablet.db.CCSOPTableDatabaseHelper;
import hu.dalteno.eggproject.tablet.db.CCSTableDatabaseHelper;
import hu.dalteno.eggproject.tablet.db.CikktorzsArDatabaseHelper;
import hu.dalteno.eggproject.tablet.db.CikktorzsDatabaseHelper;
import hu.dalteno.eggproject.tablet.db.FMTableDatabaseHelper;
import hu.dalteno.eggproject.tablet.db.KedvTableDatabaseHelper;
import hu.dalteno.eggproject.tablet.db.PartnerKedvezmenyTableDatabaseHelper;
import hu.dalteno.eggproject.tablet.db.PartnertorzsDatabaseHelper;
import hu.dalteno.eggproject.tablet.db.SzakraktarDatabaseHelper;
import hu.dalteno.eggproject.tablet.gps.GPSBackgroundServiceCordovaPlugin;
import hu.dalteno.eggproject.tablet.offline.db.OfflineSqlite3DB;
import hu.dalteno.eggproject.tablet.vevoi.VevoiTablet;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OfflineHelper {
	
	/**
	 * Does nothing if an offline database pull is already running. OuhException thrown by either
	 * OfflineUserHelper call propagates to the caller and stops the refresh before the database
	 * download. Only IllegalArgumentException is caught here. The act parameter is not read.
	 */
	public static void runRemoteRefreshDB(final Context context, final Activity act, final String currentUserSekId, final  LBJsEventListener lbJsEventListener) throws OuhException
	{
		
		if(OfflineSqlite3DB.isRemotePullRun())
		{
			return;
		}
		else
		{
			try{
				
				// Order matters: remotePullData recomputes the substituted-user database flag that
				// remotePullDataRendelesFelvetelCikkKeresoAkcioSzuro then reads to choose which
				// user id to send.
				final OfflineUserHelper offlineUserHelper = new OfflineUserHelper();
				
				offlineUserHelper.remotePullData(context);
				offlineUserHelper.remotePullDataRendelesFelvetelCikkKeresoAkcioSzuro(context);
				
			
				// This write comes after the two pulls above, so those requests send the session
				// id stored by an earlier run, not currentUserSekId.
				PreferenceManager.getDefaultSharedPreferences(context).edit().putString(OfflineUserHelper.SHAREDPREFERENC_OFFLINE_USER_SEK_ID, currentUserSekId).commit();
				
				// Blocks the calling thread until the download ends, so this method must not run
				// on the UI thread.
				boolean resultDownloadOfflineDB=VevoiTablet.offlineSqlite3DB.remotePullDatabase();
				
				if(resultDownloadOfflineDB){
					// Sets the flag again after the download, based on whether an original
					// substituted user id is stored.
					boolean isOwnerHelyettesitett = VevoiTablet.hasEredetiHelyettesitettUserId(context);
					if(isOwnerHelyettesitett){
						VevoiTablet.setHelyettesitettDB(true, context);
					}else{
						VevoiTablet.setHelyettesitettDB(false, context);
					}
					
					// Records which user's data the local database now holds.
					PreferenceManager.getDefaultSharedPreferences(context).edit().putString("OFFLINE_DB_OWNER_ID", VevoiTablet.getCurrentUserId(context)).commit();
					
					// Stored as local time to the minute, for example "2024-03-05 14:07", and read
					// back through SHAREDPREFERENC_OFFLINE_USER_DB_DATE.
					SimpleDateFormat dateFormatter=new SimpleDateFormat("yyyy-MM-dd HH:mm");
					PreferenceManager.getDefaultSharedPreferences(context).edit().putString(OfflineUserHelper.SHAREDPREFERENC_OFFLINE_USER_DB_DATE, dateFormatter.format(new Date())).commit();
					// The listener is told of success only. A failed download shows a dialog
					// instead and does not call it.
					lbJsEventListener.fire("");
					
				}else{
					// The dialog has to be built on the UI thread, so the failure path posts it to
					// the main activity.
					VevoiTablet.getINSTANCE().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
						
							DialogHelper.createAlertDialog("Offline adatok frissitése", "A frissitése hibába ütközött, kérem értesítse a supportot!", context, new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							
						}
					});
				}
			}catch(IllegalArgumentException e){
				
				// A swallowed IllegalArgumentException leaves the offline user preferences
				// possibly updated, but no database owner or date is written.
				e.printStackTrace();
			}
		}
		
		
		
	}
	
	
	
	/**
	 * Runs entirely on background threads and returns at once. Each download starts in a new
	 * thread only after the previous one reports true, so the order is: partner discounts, CCS,
	 * szakraktar, FM, Kedv, item master, item prices, partner master, offline user. A false result
	 * or an exception at any step ends the chain silently, with no further downloads, no date
	 * update and no dialog.
	 */
	@Deprecated
	public static void checkOfflineDatabaseRefresh(final Context context, final String currentUserSekId)
	{
		
		Thread t=new Thread(){
			public void run()
			{
				final CikktorzsDatabaseHelper cikktorzsDatabaseHelper=new CikktorzsDatabaseHelper(context);
				final CikktorzsArDatabaseHelper cikktorzsArDatabaseHelper=new CikktorzsArDatabaseHelper(context);
				final PartnertorzsDatabaseHelper partnertorzsDatabaseHelper=new PartnertorzsDatabaseHelper(context);
				final FMTableDatabaseHelper fmTableDatabaseHelper=new FMTableDatabaseHelper(context);
				final KedvTableDatabaseHelper kedvezmenyDatabaseHelper=new KedvTableDatabaseHelper(context);
				final OfflineUserHelper offlineUserHelper=new OfflineUserHelper();
				final SzakraktarDatabaseHelper szakraktarDatabaseHelper=new SzakraktarDatabaseHelper(context);
				final CCSTableDatabaseHelper ccsTableDatabaseHelper=new CCSTableDatabaseHelper(context);
				final PartnerKedvezmenyTableDatabaseHelper partnerKedvezmenyDatabaseHelper=new PartnerKedvezmenyTableDatabaseHelper(context);
				
				// Starts nothing if any of the ten helpers' static run flags is set. This includes
				// CCSOPTableDatabaseHelper, which this chain does not itself download.
				if(
						!CikktorzsDatabaseHelper.isRun() && 
						!PartnertorzsDatabaseHelper.isRun() && 
						!CikktorzsArDatabaseHelper.isRun() && 
						!KedvTableDatabaseHelper.isRun() &&
						!FMTableDatabaseHelper.isRun() &&
						!OfflineUserHelper.isRun() &&
						!SzakraktarDatabaseHelper.isRun() &&
						!CCSTableDatabaseHelper.isRun() &&
						!CCSOPTableDatabaseHelper.isRun() &&
						!PartnerKedvezmenyTableDatabaseHelper.isRun())
				{
					
					
					
					// Both ids default to an empty string when no user has been stored, and that
					// value is passed to every download below.
					final String currentUserId = PreferenceManager.getDefaultSharedPreferences(context).getString(GPSBackgroundServiceCordovaPlugin.SHAREDPREFERENC_CURRENT_USER_ID_KEY, "");
					final String currentCegId = PreferenceManager.getDefaultSharedPreferences(context).getString(GPSBackgroundServiceCordovaPlugin.SHAREDPREFERENC_CURRENT_CEGID_KEY, "");
					
				
					PreferenceManager.getDefaultSharedPreferences(context).edit().putString(OfflineUserHelper.SHAREDPREFERENC_OFFLINE_USER_SEK_ID, currentUserSekId).commit();
					
					boolean isOwnerHelyettesitett = VevoiTablet.hasEredetiHelyettesitettUserId(context);
					if(isOwnerHelyettesitett){
						VevoiTablet.setHelyettesitettDB(true, context);
						
					}else{
						VevoiTablet.setHelyettesitettDB(false, context);
					
					}
					
					
					// Start time for the elapsed-time notification sent in debug builds at the end
					// of the chain.
					final Date currentDate=new Date();
					
					
					boolean resultDownloadPartnerKedvezmenyDB = partnerKedvezmenyDatabaseHelper.remotePullData(currentUserId, currentCegId,context);
					
					if(resultDownloadPartnerKedvezmenyDB){
						Thread ccst=new Thread(){
							public void run()
							{
								
								boolean resultDownloadCCSDB = ccsTableDatabaseHelper.remotePullData(currentUserId, currentCegId,context);
								
								if(resultDownloadCCSDB){
									Thread s=new Thread()
									{
										public void run()
										{
											boolean resultDownloadSzakraktarDB = szakraktarDatabaseHelper.remotePullData(currentUserId, currentCegId,context);
											if(resultDownloadSzakraktarDB){
												
												Thread tg=new Thread(){
													public void run()
													{
														
														boolean resultDownloadFavoriteMenukTableDB =  fmTableDatabaseHelper.remotePullData(currentUserId, currentCegId,context);
														if(resultDownloadFavoriteMenukTableDB){
															Thread f=new Thread(){
																public void run()
																{
																	boolean resultDownloadKedvezmenyTableDB = kedvezmenyDatabaseHelper.remotePullData(currentUserId, currentCegId,context);
																	
																	if(resultDownloadKedvezmenyTableDB){
																		Thread t=new Thread(){
																			public void run()
																			{
																				boolean resultDownloadCikktorzsDB = cikktorzsDatabaseHelper.remotePullData(currentUserId, currentCegId,context);
																				
																				if(resultDownloadCikktorzsDB){
																					Thread u=new Thread(){
																						public void run()
																						{
																							try {
																								// Waits five seconds after the item master download
																								// before the price download begins. The same wait
																								// precedes the partner master download below.
																								Thread.sleep(5000);
																							} catch (InterruptedException e) {
																								e.printStackTrace();
																							}
																							boolean resultDownloadCikktorzsArDB=cikktorzsArDatabaseHelper.remotePullData(currentUserId, currentCegId,context);
																							
																							if(resultDownloadCikktorzsArDB){
																								Thread p=new Thread()
																								{
																									public void run()
																									{
																										try {
																											Thread.sleep(5000);
																										} catch (InterruptedException e) {
																											e.printStackTrace();
																										}
																										// A failed partner master download returns here, so
																										// the user record and refresh date are not updated.
																										if(!partnertorzsDatabaseHelper.remotePullData(currentUserId, currentCegId,context)) return;
																										
																										try {
																											offlineUserHelper.remotePullData(context);
																										} catch (OuhException e) {
																											e.printStackTrace();
																											return;
																										}
																										
																										
																										Date endDate=new Date();
																									
																										SimpleDateFormat dateFormatter=new SimpleDateFormat("yyyy-MM-dd HH:mm");
																										// The refresh date is written only after every table
																										// and the user record have been downloaded.
																										PreferenceManager.getDefaultSharedPreferences(context).edit().putString(OfflineUserHelper.SHAREDPREFERENC_OFFLINE_USER_DB_DATE, dateFormatter.format(endDate)).commit();
																									    
																									    // Any throwable from posting the dialog or from the
																									    // loop call is caught and logged, so the debug
																									    // notification below still runs.
																									    try{
																										    VevoiTablet.getINSTANCE().runOnUiThread(new Runnable() {
																												
																												@Override
																												public void run() {
																												
																													DialogHelper.createAlertDialog("Offline adatok frissítése", "Az offline adatbázis frissítése megtörtént!", context, new DialogInterface.OnClickListener(){
																														@Override
																														public void onClick(DialogInterface dialog, int which) {
																														}
																													});
																													
																												}
																											});
																										    Looper.loop();
																									    }catch(Throwable e){
																									    	Log.d("GPSService", e.getMessage());
																									    }
																									    
																									    
																									  
																									    if(VevoiTablet.DEBUG){
																									   	    NotificationHelperBuilder nhb=new NotificationHelperBuilder();
																									   		// The difference is in milliseconds. For example, a
																									   		// chain that took two minutes reports 120000.
																									   		nhb.createNotificationHelper(context).createSimpleNotification(context,"Időmérő","Futáasi idő: "+(endDate.getTime()-currentDate.getTime()));
																									   	}
																									}
																									
																								};
																								
																								p.start();
																							}
																							
																						}
																						
																						
																						
																					};
																					
																					u.start();
																				}
																			}
																		};
																		
																		t.start();
																	}
																}
															};
															
															f.start();
														}
													}
												};
												
												tg.start();
											}
											
											
											
										}
									};
									
									s.start();
								}
								
							}
							
						};
						
						ccst.start();
						
					}
					
				}
		
			}
		};
		
		t.start();
	}
	
	/**
	 * Returns "" for null and otherwise the value's string form. For example, Integer 5 gives "5",
	 * and the object "null" is kept as is.
	 */
	public static String isNullReturnEmptyString(Object object)
	{
		if(object==null)
			return "";
		else
			return String.valueOf(object);
	}
	
	
	/**
	 * Returns "" until a session id has been stored by one of the refresh methods.
	 */
	public static String getOfflineUserSekId(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getString(OfflineUserHelper.SHAREDPREFERENC_OFFLINE_USER_SEK_ID, "");
	}
	
}
