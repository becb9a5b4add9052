package hu.dalteno.eggproject.tablet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * Alert dialogs with one OK button. Several callers run on background threads, so the dialog is
 * always shown from the main thread.
 */
public class DialogHelper {

	public static void createAlertDialog(String title, String message, Context context) {
		createAlertDialog(title, message, context, null);
	}

	public static void createAlertDialog(final String title, final String message, final Context context,
			final DialogInterface.OnClickListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(context)
						.setTitle(title)
						.setMessage(message)
						.setPositiveButton("OK", listener)
						.show();
			}
		});
	}

	public static void createHibaDialogWithException(String title, String message, Context context,
			DialogInterface.OnClickListener listener, Throwable exception) {
		createAlertDialog(title, message + " " + exception, context, listener);
	}
}
