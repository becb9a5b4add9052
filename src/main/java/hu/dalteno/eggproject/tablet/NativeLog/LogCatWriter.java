package hu.dalteno.eggproject.tablet.NativeLog;

import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Copies the whole logcat output into <external storage>/log/logcat.txt (debug mode only).
 */
public class LogCatWriter {

	public static void startLog() {
		try {
			Runtime.getRuntime().exec(new String[] { "logcat", "-f", new File(Logger.getLogDir(), "logcat.txt").getAbsolutePath() });
		} catch (IOException e) {
			Log.e(Logger.TAG, "startLog", e);
		}
	}
}
