package hu.dalteno.eggproject.tablet.db;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Sends the queued offline orders to the server silently, every PERIOD_MS on the main thread.
 */
public class GPSDatabaseAutoSaveToServer {

	public static final long PERIOD_MS = 5 * 60 * 1000;

	public GPSDatabaseAutoSaveToServer(final Context context) {
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				handler.postDelayed(this, PERIOD_MS);
				new RendelesDatabaseHelper(context).sendOfflineDataToServer(context);
			}
		}, PERIOD_MS);
	}
}
