/*
 * Keeps one shared object that stores the chosen Bluetooth printer's name and address in default
 * shared preferences and drives a BixolonPrinter with them. connect builds a printer whose
 * messages go to bixolonPrinterHandler, and isConnected becomes true only when that handler sees a
 * state change with arg1 2; printText and printPDF called before that only show a toast.
 * getPairedDevices instead builds a printer with its own handler that lets the user pick a paired
 * device and hands it to a Cordova callback without connecting. printPDF can first rewrite the
 * file through manipulatePdf, then lbPrintPDF renders each page to a bitmap and sends it to the
 * printer.
 */
package com.fenvilia;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.bixolon.printer.BixolonPrinter;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfIndirectObject;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfObject;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfStream;
import com.itextpdf.text.pdf.PdfWriter;
import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;

import hu.dalteno.eggproject.tablet.NativeLog.Logger;
import hu.dalteno.eggproject.tablet.bixolonprinter.NotEnableBluetoothException;
import hu.dalteno.eggproject.tablet.bixolonprinter.StatusConnected;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.Set;
import java.util.TreeSet;

import net.sf.andpdf.nio.ByteBuffer;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public final class LBBixolonPrinter {
    public static String TAG = "LB";
    public static String SHAREDPREFERENC_BIXOLON_SELECTED_DEVICE_NAME = "SHAREDPREFERENC_BIXOLON_SELECTED_DEVICE_NAME";
    public static String SHAREDPREFERENC_BIXOLON_SELECTED_DEVICE_ADDRESS = "SHAREDPREFERENC_BIXOLON_SELECTED_DEVICE_ADDRESS";
    /* Printer object */
    private BixolonPrinter bixolonPrinter;

    /**
     * Set to true only by the handler on state 2 and cleared by disconnect; both print methods
     * refuse to print while it is false.
     */
    private boolean isConnected;

    private String connectedDeviceName = null;
    private String selectedDeviceName = "";
    private String selectedDeviceAddress = "";
    private Context context;
    /**
     * printPDF stores its copy count here and resets nyomtatottakSzama to zero at the start of
     * each call.
     */
    private int sokszorositas = 0;
    private int nyomtatottakSzama = 0;

    private StatusConnected statusConnected;
    /**
     * volatile so the double-checked locking in getINSTANCE never hands out a partly built object.
     */
    private static volatile LBBixolonPrinter INSTANCE = null;

    private LBBixolonPrinter(Context context) {
        this.context = context;
        getStoreSettings();
    }


    /**
     * Only the first caller's context is kept at construction; later contexts are ignored here,
     * though connect and getPairedDevices replace the stored context.
     */
    public static LBBixolonPrinter getINSTANCE(Context context) {

        if (INSTANCE == null) {
            synchronized (LBBixolonPrinter.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LBBixolonPrinter(context);
                }
            }
        }
        return INSTANCE;
    }


    /**
     * Both fields are empty strings until something has been saved, and
     * MESSAGE_BLUETOOTH_DEVICE_SET then connects with an empty address.
     */
    private void getStoreSettings() {
        selectedDeviceName = PreferenceManager.getDefaultSharedPreferences(this.context).getString(SHAREDPREFERENC_BIXOLON_SELECTED_DEVICE_NAME, "");
        selectedDeviceAddress = PreferenceManager.getDefaultSharedPreferences(this.context).getString(SHAREDPREFERENC_BIXOLON_SELECTED_DEVICE_ADDRESS, "");
    }


    /**
     * Both keys are written and committed, then the fields are reloaded, so the next connect uses
     * the new address.
     */
    public void setSettings(String name, String address) {
        PreferenceManager.getDefaultSharedPreferences(this.context).edit().putString(SHAREDPREFERENC_BIXOLON_SELECTED_DEVICE_NAME, name).commit();
        PreferenceManager.getDefaultSharedPreferences(this.context).edit().putString(SHAREDPREFERENC_BIXOLON_SELECTED_DEVICE_ADDRESS, address).commit();
        getStoreSettings();

        Toast.makeText(context, "Nyomtató beállítások elmentve!", Toast.LENGTH_LONG).show();
    }


    /**
     * Connecting is a chain of messages. findBluetoothPrinters posts MESSAGE_BLUETOOTH_DEVICE_SET,
     * which connects to the stored address, and MESSAGE_STATE_CHANGE with arg1 2 then sets
     * isConnected and notifies statusConnected.
     */
    public void connect(Context context, StatusConnected statusConnected) throws NotEnableBluetoothException {
        // An earlier printer object is dropped first; disconnect only talks to it when isConnected
        // is true.
        if (bixolonPrinter != null)
            disconnect();

        this.statusConnected = statusConnected;
        BluetoothAdapter myBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (myBluetoothAdapter == null || !myBluetoothAdapter.isEnabled()) {
            Logger.writeLog("Error Bluetooth Connection  ");
            throw new NotEnableBluetoothException();
        } else {
            Logger.writeLog("Bluetooth Connection ok ");
            this.context = context;

            Log.d("nyom5nyom5", "TEEEESZT5");
            // Every message from this printer object, including the paired-device set that
            // triggers the actual connect, goes to bixolonPrinterHandler.
            bixolonPrinter = new BixolonPrinter(context, bixolonPrinterHandler, null);
            Log.d("nyom6nyom6", "TEEEESZT6");
            // Static flag shared by the library; it also turns on the debug logs in
            // RunLengthEncoding.
            BixolonPrinter.D = true;
            Logger.writeLog("find Bluetooth printer... ");
            bixolonPrinter.findBluetoothPrinters();
            Logger.writeLog("find Bluetooth printer... ok ");
        }
    }

    /**
     * Replaces any current printer with one whose handler reacts only to
     * MESSAGE_BLUETOOTH_DEVICE_SET and returns false for every other message. The callback fires
     * only when the user picks an entry; with no paired devices just a toast is shown and the
     * callback is never called.
     */
    public void getPairedDevices(Context context, final CallbackContext cordovaCallback) throws NotEnableBluetoothException {

        if (bixolonPrinter != null)
            disconnect();

        BluetoothAdapter myBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (myBluetoothAdapter == null || !myBluetoothAdapter.isEnabled()) {
            throw new NotEnableBluetoothException();
        } else {
            this.context = context;
            bixolonPrinter = new BixolonPrinter(context, new Handler(new Handler.Callback() {
                public boolean handleMessage(Message msg) {
                    boolean result = false;
                    Log.d(TAG, "BixolonPrinter handleMessage: " + msg);
                    switch (msg.what) {
                        case BixolonPrinter.MESSAGE_BLUETOOTH_DEVICE_SET:
                            if (msg.obj == null) {
                                Toast.makeText(context, "Nincs páros\u00EDtott eszköz!", Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                @SuppressWarnings("unchecked")
                                /* Get the BLuetooth devices(MAC addresses) that are paired. Set<BluetoothDevice> */
                                        final Set<BluetoothDevice> pairedDevices = (Set<BluetoothDevice>) msg.obj;

                                /* Make a sequence of paired Bluetooth devices and display it on a dialog. */
                                String[] items = new String[pairedDevices.size()];
                                int index = 0;
                                // The dialog index which is mapped back through toArray on the
                                // same set, so the list labels and the chosen device both follow
                                // that set's iteration order.
                                for (BluetoothDevice device : pairedDevices) {
                                    items[index++] = device.getName();
                                }
                                new AlertDialog.Builder(context).setTitle("Páros\u00EDtott eszközök listája")
                                        .setItems(items, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                Object[] paired = pairedDevices.toArray();
                                                JSONObject returnObj = new JSONObject();
                                                try {
                                                    // The result has the keys name and address; if a put
                                                    // fails, success is still called with whatever was
                                                    // added.
                                                    returnObj.put("name", ((BluetoothDevice) paired[which]).getName());
                                                    returnObj.put("address", ((BluetoothDevice) paired[which]).getAddress());
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                cordovaCallback.success(returnObj);
                                            }
                                        }).show();

                            }
                            result = true;
                            break;

                    }
                    return result;
                }
            }), null);

            bixolonPrinter.findBluetoothPrinters();
        }
    }


    /**
     * Resets the connection fields on every call, so it can be called whether or not a connection
     * exists.
     */
    public void disconnect() {
        if (isConnected) {
            Logger.writeLog("disconect printer...");
            bixolonPrinter.disconnect();

            Toast.makeText(context, "Nyomtató csatlakozás megszüntetve!", Toast.LENGTH_LONG).show();
        }
        isConnected = false;
        connectedDeviceName = null;
        Logger.writeLog("disconect Complete ");

    }

    /* Bixolon Printer handler */
    private final Handler bixolonPrinterHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            boolean result = true;
            Log.d(TAG, "BixolonPrinter handleMessage: " + msg);
            Logger.writeLog("BixolonPrinter handleMessage: " + msg);
            // MESSAGE_BLUETOOTH_DEVICE_SET connects to selectedDeviceAddress whenever any paired
            // device exists; the set is not searched for that address.
            switch (msg.what) {
                case BixolonPrinter.MESSAGE_STATE_CHANGE:
                    // Connection state change, the new state is in arg1
                    switch (msg.arg1) {
                        // State 0 runs disconnect, which also calls the library disconnect when
                        // isConnected is still true.
                        case 0:
                            disconnect();
                            break;
                        case 1:
                            Toast.makeText(context, "Csatlakozás a nyomtatóhoz...", Toast.LENGTH_SHORT).show();
                            Logger.writeLog("Csatlakozás a nyomtatóhoz...");
                            break;
                        // The name shown is whatever MESSAGE_DEVICE_NAME stored last, or null if
                        // it has not arrived yet. statusConnected is the object given to the
                        // latest connect call.
                        case 2:
                            Toast.makeText(context, "Csatlakozva a(z) " + connectedDeviceName + " nevű nyomtatóhoz!", Toast.LENGTH_LONG).show();
                            isConnected = true;
                            statusConnected.connect(bixolonPrinter);
                            Logger.writeLog("Csatlakozva a(z) " + connectedDeviceName + " nevű nyomtatóhoz!");
                            break;
                    }
                    break;
                case BixolonPrinter.MESSAGE_DEVICE_NAME:
                    connectedDeviceName = msg.getData().getString("device_name");
                    Logger.writeLog("printer name: " + connectedDeviceName);
                    break;
                case BixolonPrinter.MESSAGE_BLUETOOTH_DEVICE_SET:
                    if (msg.obj == null) {
                        Toast.makeText(context, "Nincs páros\u00EDtott eszköz!", Toast.LENGTH_SHORT)
                                .show();
                        Logger.writeLog("Nincs páros\u00EDtott eszköz!");
                    } else {
                        bixolonPrinter.connect(selectedDeviceAddress);

                    }

                    break;
                // Calls the library disconnect directly instead of this class's disconnect, so
                // isConnected and connectedDeviceName are left unchanged here.
                case 8:
                    Toast.makeText(context, "Kapcsolat bontása a nyomtatóval", Toast.LENGTH_LONG).show();
                    Logger.writeLog("Kapcsolat bontása a nyomtatóval");
                    bixolonPrinter.disconnect();
                    break;
                // Returning false lets the Handler fall back to its own handleMessage for messages
                // not listed.
                default:
                    result = false;
                    break;
            }
            return result;
        }
    });


    public void printText(final String text) {
        if (!isConnected) {
            Toast.makeText(context, "Nincs kapcsolat a nyomtatóval, ezért nem lehet nyomtatni!", Toast.LENGTH_LONG).show();
        } else {
            Log.d("nyomnyom", "TEEEESZT");
            // Font and print arguments are passed to the library as they stand.
            bixolonPrinter.setSingleByteFont(18);
            bixolonPrinter.printText(text, 1, 0, 1, false);
        }
    }


    /**
     * Copies form the outer loop and pages the inner one: two copies of a three-page file print
     * pages 1, 2, 3, 1, 2, 3. Before each page the calling thread sleeps 2 seconds, so that
     * example blocks for at least 12 seconds.
     */
    public void printPDF(final String filePath, final int sokszorozas, Boolean manipulate) throws IOException, DocumentException {
        if (!isConnected) {
            Toast.makeText(context, "Nincs kapcsolat a nyomtatóval, ezért nem lehet nyomtatni!", Toast.LENGTH_LONG).show();
            Logger.writeLog("Nincs kapcsolat a nyomtatóval, ezért nem lehet nyomtatni!");
        } else {
            nyomtatottakSzama = 0;
            sokszorositas = sokszorozas;
            String manipulatedFilePath = filePath;

            if (manipulate) {
                Logger.writeLog("manipulate...");

                // Only a ".pdf" at the end is replaced: /docs/a.pdf becomes /docs/a2.pdf. Any other
                // path gets "2.pdf" appended, so the copy never overwrites the file it is read from.
                manipulatedFilePath = filePath.replaceFirst("(\\.pdf)?$", "2.pdf");

                // Exceptions from rewriting propagate to the caller before anything is printed.
                manipulatePdf(filePath, manipulatedFilePath);
                Logger.writeLog("Succes");

                Logger.writeLog("Delete old file...");
                File fdelete = new File(filePath);
                if (fdelete.exists()) {
                    // deleteOnExit defers removal until the VM exits, so the source file still
                    // exists while the rewritten copy is printed.
                    fdelete.deleteOnExit();
                    Log.d("LB", "delete: " + filePath);
                }
                Logger.writeLog("Delete old file Succes");
            }

            // The page count is read with iText and the reader closed at once; each page is later
            // opened again by lbPrintPDF.
            PdfReader reader = new PdfReader(manipulatedFilePath);
            int pageNum = reader.getNumberOfPages();
            reader.close();

            for (int i = 0; i < sokszorozas; i++) {
                Toast.makeText(context, (i + 1) + ". sorozat nyomtatása", Toast.LENGTH_LONG).show();
                Logger.writeLog((i + 1) + ". sorozat nyomtatása");
                for (int j = 1; j < pageNum + 1; j++) {
                    Toast.makeText(context, (j) + " számú oldal nyomtatása", Toast.LENGTH_LONG).show();
                    Logger.writeLog((j) + " számú oldal nyomtatása");
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        Logger.writeLog("Error " + e.getMessage());
                        e.printStackTrace();
                    }
                    Logger.writeLog("Start Print...");
                    // Page numbers passed here start at 1.
                    lbPrintPDF(manipulatedFilePath, j, 80, true, true, true);
                }
            }

        }
    }


    /**
     * Maps the whole file read-only, takes page size from PDFFile, renders the page with the
     * renderer suited to the API level and sends the bitmap. IO errors are only logged, so
     * printPDF goes on with the next page.
     */
    private void lbPrintPDF(String path, int pagenum, int level, boolean dither, boolean compress, boolean getResponse) {

        File file = new File(path);

        try {
            Logger.writeLog("Formated file...");
            RandomAccessFile raf = new RandomAccessFile(file, "r");
            FileChannel channel = raf.getChannel();
            ByteBuffer buf = ByteBuffer.NEW(channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size()));
            // The mapping stays valid after the file is closed.
            raf.close();
            PDFFile pdffile = new PDFFile(buf);

            // PDFFile counts pages from 1, matching the loop in printPDF.
            PDFPage page = pdffile.getPage(pagenum, true);
            float width = page.getWidth();
            float height = page.getHeight();
            // Adds the same 10 units that manipulatePdf adds to the page top.
            height += 10;
            Logger.writeLog("Formated file succes");

            Bitmap bitmap;
            Logger.writeLog("Cheack Android version");
            if (Build.VERSION.SDK_INT < 21) {
                bitmap = createBitmapLowest21(page, width, height);
            } else {
                // PdfRenderer counts pages from zero
                bitmap = createBitmapAndroid21(width, height, file, pagenum - 1);
            }
            Logger.writeLog("try print Bitmap!!!...");
            bixolonPrinter.printBitmap(bitmap, 1, -1, level, dither, compress, getResponse);

        } catch (FileNotFoundException e) {
            Logger.writeLog("Error " + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Logger.writeLog("Error " + e.getMessage());
            e.printStackTrace();
        }
    }


    private Bitmap createBitmapLowest21(PDFPage page, float width, float height) {
        Logger.writeLog("createBitmapLowest21...");
        // Width and height are truncated to whole pixels.
        Bitmap bitmap = page.getImage((int) width, (int) height, null, true, true);
        Logger.writeLog("createBitmapLowest21 succes");
        return bitmap;
    }

    @TargetApi(21)
    private Bitmap createBitmapAndroid21(float width, float height, File file, int pageIndex) throws FileNotFoundException, IOException {
        Logger.writeLog("createBitmapAndroid21...");
        PdfRenderer renderer = new PdfRenderer(context.getContentResolver()
                .openFileDescriptor(Uri.fromFile(file), "r"));
        // With a null clip and null transform the page is scaled to fill the whole bitmap.
        Bitmap bitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_4444);
        PdfRenderer.Page pdfPage = renderer.openPage(pageIndex);
        pdfPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        pdfPage.close();
        renderer.close();
        Logger.writeLog("create createBitmapAndroid21 succes");
        return bitmap;
    }


    public String getSelectedDeviceName() {
        return selectedDeviceName;
    }

    public String getSelectedDeviceAddress() {
        return selectedDeviceAddress;
    }


    /**
     * Reads arial.ttf from the app assets into one flate-compressed stream whose Length1 holds the
     * uncompressed size, then walks every object number below the xref size. Each font descriptor
     * named Arial gets FontFile2 pointing at a newly added copy of that stream. The result goes to
     * dest; the returned set is empty, since nothing is added to it.
     */
    public Set<String> manipulatePdf(String src, String dest) throws IOException, DocumentException {
        InputStream is = context.getAssets().open("arial.ttf");
        int size = is.available();
        byte[] fontfile = new byte[size];
        is.read(fontfile);
        is.close();

        PdfStream istr = new PdfStream(fontfile);
        istr.flateCompress();
        istr.put(PdfName.LENGTH1, new PdfNumber(fontfile.length));

        PdfReader reader = new PdfReader(src);

        int n = reader.getXrefSize();

        PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(dest));

        PdfName fontname = new PdfName("Arial");
        PdfDictionary fontdict;

        Set<String> r = new TreeSet<String>();
        PdfObject obj;

        PdfWriter writer = stamper.getWriter();
        // The page size of page 1, raised by 10 units at the top, is set on the writer.
        Rectangle rect = reader.getPageSize(1);
        float top = rect.getHeight();
        top += 10;
        rect.setTop(top);
        writer.setPageSize(rect);


        // Embed the Arial font file into every Arial font descriptor
        for (int i = 0; i < n; i++) {
            obj = reader.getPdfObject(i);
            if (obj == null || !obj.isDictionary())
                continue;

            fontdict = (PdfDictionary) obj;

            if (PdfName.FONTDESCRIPTOR.equals(fontdict.get(PdfName.TYPE))
                    && fontname.equals(fontdict.get(PdfName.FONTNAME))) {
                // A new indirect object is added for each matching descriptor, so two Arial
                // descriptors embed the font twice.
                PdfIndirectObject objref = writer.addToBody(istr);
                fontdict.put(PdfName.FONTFILE2, objref.getIndirectReference());
            }
        }
        // Closing the stamper writes dest; the reader is closed only afterwards, because the
        // stamper reads from it while writing.
        stamper.close();
        reader.close();

        return r;

    }

}
