/*
 * Downloads a PDF in the background and prints it on a Bixolon printer. onPreExecute takes a
 * partial wake lock and shows the supplied progress dialog; doInBackground then streams the URL
 * into the private file temp.pdf and publishes percentages to onProgressUpdate. Either
 * onPostExecute or onCancelled releases the lock and dismisses the dialog. On success
 * onPostExecute connects through LBBixolonPrinter and prints temp.pdf with the copy count from
 * params[1]. manipulatePdf separately rewrites a PDF so that its Arial font descriptors embed the
 * bundled arial.ttf.
 */
package hu.dalteno.eggproject.tablet.vevoi;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.widget.Toast;

import com.bixolon.printer.BixolonPrinter;
import com.fenvilia.LBBixolonPrinter;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfIndirectObject;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfObject;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfStream;

import hu.dalteno.eggproject.tablet.DialogHelper;
import hu.dalteno.eggproject.tablet.NativeLog.Logger;
import hu.dalteno.eggproject.tablet.bixolonprinter.NotEnableBluetoothException;
import hu.dalteno.eggproject.tablet.bixolonprinter.StatusConnected;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;

public class DownloadTask extends AsyncTask<String, Integer, String> {
    private final Context context;
    private PowerManager.WakeLock mWakeLock;
    private final ProgressDialog mProgressDialog;
    public static boolean finish = false;
    /**
     * Number of copies to print; the default 2 is replaced by params[1] in doInBackground.
     */
    private int peldanyszam = 2;
    private BixolonPrinter mBixolonPrinter;
    public DownloadTask(Context context, ProgressDialog progressDialog) {
        this.context = context;
        this.mProgressDialog = progressDialog;


    }

    @Override
    protected String doInBackground(String... params) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        // params[1] must be a decimal integer; it is parsed before the try, so its exceptions are
        // not turned into an error result.
        peldanyszam = Integer.parseInt(params[1]);
        try {

            Logger.writeLog("donwload Pdf...");
            String url_in = "";
            // A value containing "{" is read as a JSON object whose key "0" holds the URL; any
            // other value is used as the URL directly.
            if(params[0].indexOf("{") != -1) {
                JSONObject json = new JSONObject(params[0]);
                url_in = json.getString("0");
            }
            else
                url_in = params[0];
            URL url = new URL(url_in);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            }


            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();

            // download the file
            input = connection.getInputStream();

             // Each run overwrites the same private file, and onPostExecute prints from that name.
             output = this.context.openFileOutput("temp.pdf", Context.MODE_PRIVATE);

            Logger.writeLog("open Pdf...");
            byte data[] = new byte[4096];
            long total = 0;
            int count;
            // Copies in 4096-byte chunks until read returns -1 at end of stream.
            while ((count = input.read(data)) != -1) {
                // stop if the task was cancelled
                if (isCancelled()) {
                    input.close();
                    // Returning here still runs the finally block, and AsyncTask then calls
                    // onCancelled instead of onPostExecute.
                    return null;
                }
                total += count;
                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            Logger.writeLog("error pdf donwload dialog " + e.toString());
            // The exception text becomes the result that onPostExecute shows in a Toast.
            return e.toString();

        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
                Logger.writeLog("error pdf donwload dialog " + ignored.toString());
            }

            if (connection != null)
                connection.disconnect();
            Logger.writeLog(" pdf donwload finished" );

        }
        // null is the success signal that onPostExecute checks before printing.
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Logger.writeLog("donwload onPreExecute");
        // take CPU lock to prevent CPU from going off if the user
        // presses the power button during download
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running. It is released in onPostExecute, or in
        // onCancelled when the task is cancelled.
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        mWakeLock.acquire();
        mProgressDialog.show();
        Logger.writeLog("Dialog Start");
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        Logger.writeLog("update pdf dialog...");
        mProgressDialog.setProgress(progress[0]);
    }

    @Override
    protected void onCancelled() {
        // Releases the lock taken in onPreExecute, because onPostExecute is not called after
        // cancellation.
        mWakeLock.release();
        mProgressDialog.dismiss();
    }

    @Override
    protected void onPostExecute(String result) {
        mWakeLock.release();
        mProgressDialog.dismiss();

        // A non-null result is either an HTTP status message or an exception text from
        // doInBackground.
        if (result != null) {
            Toast.makeText(context, "Download error: "+result, Toast.LENGTH_LONG).show();
            Logger.writeLog("Download error: "+result);
        }
        else {
            Toast.makeText(context, "File downloaded", Toast.LENGTH_SHORT).show();
            Logger.writeLog("Initialize printer class...");

            final LBBixolonPrinter lbBixolonPrinter = LBBixolonPrinter.getINSTANCE(context);
            Logger.writeLog("Initialize printer class success");
            try {

                Logger.writeLog("Try connect...");
                // Printing runs only inside the callback, once the connection is reported through
                // StatusConnected.
                lbBixolonPrinter.connect(context, new StatusConnected() {
                    @Override
                    public void connect(BixolonPrinter bixolonPrinter) {
                        try {
                            Logger.writeLog("Call print Pdf method" + context.getFileStreamPath("temp.pdf").getAbsolutePath() +" " + peldanyszam);
                            lbBixolonPrinter.printPDF(context.getFileStreamPath("temp.pdf").getAbsolutePath(), peldanyszam, true);
                            Logger.writeLog("Call print success");
                        } catch (IOException e) {
                            e.printStackTrace();
                            Logger.writeLog("Error"+e.getMessage());
                        } catch (DocumentException e) {
                            e.printStackTrace();
                            Logger.writeLog("Error"+ e.getMessage());
                        }
                    }
                });
            }
            catch (NotEnableBluetoothException ne){
                Logger.writeLog("Nincs bekapcsolva a bluetooth!" +ne.getMessage());
                DialogHelper.createAlertDialog("Figyelmeztetés","Nincs bekapcsolva a bluetooth!",context);
            }

        }
    }


    /**
     * Reads arial.ttf from assets into a Flate-compressed stream whose Length1 holds the
     * uncompressed size. It then scans every xref object of src and, for each FontDescriptor whose
     * FontName is Arial, points FontFile2 at the new stream, writing the result to dest.
     */
    public Set<String> manipulatePdf(String src, String dest) throws IOException, DocumentException {
        // open the font
        InputStream is = context.getAssets().open("arial.ttf");
        int size = is.available();
        byte[] fontfile = new byte[size];
        is.read(fontfile);
        is.close();
        PdfStream stream = new PdfStream(fontfile);
        stream.flateCompress();
        stream.put(PdfName.LENGTH1, new PdfNumber(fontfile.length));
        // read the original file
        PdfReader reader = new PdfReader(src);
        int n = reader.getXrefSize();
        PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(dest));
        // replace the font file
        PdfName fontname = new PdfName("Arial");
        Set<String> result = new TreeSet<String>();
        // Indices run from 0 to getXrefSize()-1; slots without a dictionary are skipped.
        for (int i = 0; i < n; i++) {
            PdfObject object = reader.getPdfObject(i);
            if (object == null || !object.isDictionary()) {
                continue;
            }
            PdfDictionary font = (PdfDictionary) object;
            if (!PdfName.FONTDESCRIPTOR.equals(font.get(PdfName.TYPE))) {
                continue;
            }
            if (!fontname.equals(font.get(PdfName.FONTNAME))) {
                continue;
            }
            // put in a new fontFile
            PdfIndirectObject objref = stamper.getWriter().addToBody(stream);
            font.put(PdfName.FONTFILE2, objref.getIndirectReference());
        }
        // Closing the stamper writes dest and must come before the reader is closed.
        stamper.close();
        reader.close();
        return result;
    }
}
