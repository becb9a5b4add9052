/*
 * Uploads order rows that were saved while offline, in the background, with one HTTP POST per row.
 * Each element of the JSON array holds url, sekid, json and CM_ROW_ID, and the current user id and
 * company id come from the default shared preferences. Each row is posted as a UTF-8 form to its
 * own url. The row is deleted locally through the database helper only when the server answers
 * exactly "OK", so any other answer leaves it queued for a later run. After the loop, one
 * notification reports success or the error count, and VevoiTablet.runRendelesLeadasAsynTask is
 * set back to false.
 */
package hu.dalteno.eggproject.tablet.offline;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import hu.dalteno.eggproject.tablet.DialogHelper;
import hu.dalteno.eggproject.tablet.NotificationHelper;
import hu.dalteno.eggproject.tablet.NotificationHelperBuilder;
import hu.dalteno.eggproject.tablet.db.RendelesDatabaseHelper;
import hu.dalteno.eggproject.tablet.gps.GPSBackgroundServiceCordovaPlugin;
import hu.dalteno.eggproject.tablet.vevoi.VevoiTablet;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public  class RendelesLeadasAsyncTask extends AsyncTask<String, Void, String> {
    JSONArray allRow;
    RendelesDatabaseHelper dbHelper;
    Context context;
    /**
     * Leaves all three fields null, while doInBackground needs the rows, helper and context that
     * the other constructor sets.
     */
    public RendelesLeadasAsyncTask() {

    }

    public RendelesLeadasAsyncTask(JSONArray allRow, RendelesDatabaseHelper dbHelper, Context context) {
        this.allRow = allRow;
        this.dbHelper = dbHelper;
        this.context = context;

    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(final String... args) {

        String s = "";
        try {
            // A preference that is not stored is sent as an empty string instead of stopping the
            // upload.
            String currentUserId = PreferenceManager.getDefaultSharedPreferences(context).getString(GPSBackgroundServiceCordovaPlugin.SHAREDPREFERENC_CURRENT_USER_ID_KEY, "");
            String cegId = PreferenceManager.getDefaultSharedPreferences(context).getString(GPSBackgroundServiceCordovaPlugin.SHAREDPREFERENC_CURRENT_CEGID_KEY, "");
            int successCount = 0;
            int errorCount = 0;

            // Every row has its own try block, so a failed row is counted and the loop moves on to
            // the next one.
            for (int i = 0; i < allRow.length(); i++) {
                try {
                    DefaultHttpClient httpclient = new DefaultHttpClient();

                    // The stored url, json and sekid values may be wrapped in single quotes, which
                    // removeApos strips before use.
                    HttpPost httppost = new HttpPost(removeApos(allRow.getJSONObject(i).getString("url")) + "?requestType=RENDELESFELVETEL_SAVE_SAVE");
                    List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();

                    nameValuePairs.add(new BasicNameValuePair("user_id", currentUserId));
                    nameValuePairs.add(new BasicNameValuePair("cegid", cegId));
                    nameValuePairs.add(new BasicNameValuePair("sekid",removeApos(allRow.getJSONObject(i).getString("sekid"))));
                    nameValuePairs.add(new BasicNameValuePair("OFFLINE","true"));
                    nameValuePairs.add(new BasicNameValuePair("DATA",removeApos(allRow.getJSONObject(i).getString("json"))));

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
                    BasicResponseHandler responseHandler = new BasicResponseHandler();
                    // BasicResponseHandler returns the body for 2xx statuses and throws for 300
                    // and above, so an HTTP error status lands in the catch below and is counted
                    // there.
                    s = httpclient.execute(httppost, responseHandler);
                    if(s.equals("OK")){
                        successCount++;
                        // Deleting only after a confirmed "OK" keeps any row that did not go
                        // through in the local table for the next attempt.
                        dbHelper.deleteById(allRow.getJSONObject(i).getInt("CM_ROW_ID"));
                    }else{
                        errorCount++;
                    }
                } catch (Exception ex) {
                    // Missing JSON fields, network errors and error statuses all end here, and
                    // each one shows its own error dialog.
                    errorCount++;
                    DialogHelper.createHibaDialogWithException("RendelesDatabaseHelper->sendOfflineDataToServer", "", context, null, ex);
                    ex.printStackTrace();
                }
            }
            // This also holds for an empty array (0 == 0), so the success notification appears even
            // when nothing was sent. Sent rows are already deleted one by one, so orders queued
            // meanwhile stay.
            if(successCount == allRow.length()){
                //OSSZES SIKERES
                NotificationHelper notHelper = new NotificationHelperBuilder().createNotificationHelper(context);
                notHelper.createSimpleNotification(context, "Offline rendelés továbbítása","Sikeres volt a rendelések továbbítása");
            }else{
                //volt ami nem ment el
                NotificationHelper notHelper = new NotificationHelperBuilder().createNotificationHelper(context);
                // errorCount adds up non-OK answers and exceptions: for example, 5 rows with 3 OK,
                // 1 other answer and 1 exception give 2.
                notHelper.createSimpleNotification(context, "Offline rendelés továbbítása",errorCount +" darab rendelést nem sikerült továbbítani");
            }
        } catch (Exception ex) {
            DialogHelper.createHibaDialogWithException("RendelesDatabaseHelper2->sendOfflineDataToServer", "", context, null, ex);
            ex.printStackTrace();
        }
        // This line is reached after both the normal path and the outer catch, so the flag is
        // cleared even when reading the preferences or the array fails.
        VevoiTablet.runRendelesLeadasAsynTask = false;
        return "Executed";
    }

    /**
     * Strips one surrounding pair of single quotes, but only when both ends have one: "'abc'"
     * gives "abc", and "'abc" comes back unchanged. An empty value makes charAt(0) throw, which
     * the per-row catch counts as an error.
     */
    private String removeApos(String value) {
        if (value.charAt(0) == '\'' && value.charAt(value.length() - 1) == '\'') {
            value = value.substring(1, value.length() - 1);
        }
        return value;
    }

    @Override
    protected void onPostExecute(String result) {

    }

    @Override
    protected void onProgressUpdate(Void... values) {

    }
}
