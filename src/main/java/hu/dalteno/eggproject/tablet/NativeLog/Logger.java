package hu.dalteno.eggproject.tablet.NativeLog;

import android.os.Environment;
import android.util.Log;

import hu.dalteno.eggproject.tablet.vevoi.VevoiTablet;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/**
 * Writes the app's log lines to the Android log, and in debug mode also to
 * <external storage>/log/VevoiTablet.log.
 */
public class Logger {
	public static String TAG = "LB";

	public static void writeLog(String text) {
		Log.d(TAG, text);
		if (VevoiTablet.DEBUG) {
			try {
				FileWriter writer = new FileWriter(new File(getLogDir(), "VevoiTablet.log"), true);
				writer.write(new Date() + " " + text + "\n");
				writer.close();
			} catch (IOException e) {
				Log.e(TAG, "writeLog", e);
			}
		}
	}

	static File getLogDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), "log");
		dir.mkdirs();
		return dir;
	}
}
