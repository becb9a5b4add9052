/*
 * Posts and updates Android status-bar notifications through NotificationCompat, giving each new
 * notification a fresh id from a NotificationHelperBuilder. The id in cnt is used for the next
 * notification and replaced after each create call, while lastCnt and lastProgressCnt remember the
 * ids given to the last simple and last progress notification. Progress notifications follow a set
 * order. createProgressNotification without a progress value posts a bar at 0 of 100 and stores
 * its builder and manager. The overload with prog, the end method and the cancel method then reuse
 * that stored builder and id, and do nothing if no progress notification has been created yet.
 */
package hu.dalteno.eggproject.tablet;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import hu.dalteno.eggproject.tablet.vevoi.R;

import java.util.Date;

public class NotificationHelper {
	/**
	 * Id the next created notification will use; it is taken from the builder at construction and
	 * again after each create call.
	 */
	private int cnt;
	private final Context context;
	private final NotificationHelperBuilder nhb;
	private int lastCnt = 0;
	/**
	 * Builder of the last progress notification, kept so that later updates change the same
	 * content instead of building a new notification.
	 */
	private NotificationCompat.Builder lastProgressMBuilder;
	/**
	 * Set only by createProgressNotification without prog, together with lastProgressMBuilder, so
	 * a non-null value means both are ready for updates.
	 */
	private NotificationManager mNotificationManager;
	private int lastProgressCnt;

	private NotificationHelper(final int cnt,
			final NotificationHelperBuilder nhb, final Context context) {
		super();
		this.cnt = cnt;
		this.nhb = nhb;
		this.context = context;
	}

	public void createSimpleNotification(final String title,
			final String text) {
		createSimpleNotification(this.context, title, text);
	}

	public void createSimpleNotification(final Context context,
			final String title, final String text) {
		NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle()
				.bigText(text);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.icon)
				.setWhen(new Date().getTime())
				.setContentTitle(title)
				.setContentText(text)
				.setStyle(bigText);
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting under cnt and then advancing makes each call show a separate notification;
		// lastCnt lets callers target it later through updateSimpleNotification.
		mNotificationManager.notify(this.cnt, mBuilder.build());
		this.lastCnt = this.cnt;
		this.getNextCnt();
	}

	public void updateSimpleNotification(final Context context,
			final int notificationCnt, final String title, final String text) {
		NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle()
				.bigText(text);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.icon).setWhen(new Date().getTime())
				.setContentTitle(title).setContentText(text).setStyle(bigText);
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reusing an existing id replaces that notification rather than adding one, and the
		// helper's counter is not touched.
		mNotificationManager.notify(notificationCnt, mBuilder.build());
	}

	public int getLastCnt() {
		return this.lastCnt;
	}

	/**
	 * csak swipe-al törlik
	 * 
	 * @param title
	 * @param text
	 */
	public void createProgressNotification(final String title,
			final String text) {
		createProgressNotification(this.context, title, text);
	}

	/**
	 * csak swipe-al törlik
	 * 
	 * @param context
	 * @param title
	 * @param text
	 */
	public void createProgressNotification(final Context context,
			final String title, final String text) {
		NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle()
				.bigText(text);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.icon).setWhen(new Date().getTime())
				.setContentTitle(title).setContentText(text).setStyle(bigText);
		this.mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Maximum 100 and current 0 with a determinate bar, so prog values in later updates are
		// read as out of 100.
		mBuilder.setProgress(100, 0, false);
		this.mNotificationManager.notify(this.cnt,
				mBuilder.build());
		this.lastProgressMBuilder = mBuilder;
		this.lastProgressCnt = this.cnt;
		this.getNextCnt();
	}

	/**
	 * csak swipe-al törlik
	 * 
	 * @param title
	 * @param text
	 * @param prog
	 */
	public void createProgressNotification(final String title,
			final String text, int prog) {
		createProgressNotification(this.context, title, text, prog);
	}

	/**
	 * csak swipe-al törlik
	 * 
	 * @param context
	 * @param title
	 * @param text
	 * @param prog
	 */
	public void createProgressNotification(final Context context,
			final String title, final String text, int prog) {
		if (this.mNotificationManager != null) {
			this.lastProgressMBuilder.setContentTitle(title);
			this.lastProgressMBuilder.setContentText(text);
			// For example, prog 45 shows the bar 45 of 100 full under the same id, replacing the
			// previous state.
			this.lastProgressMBuilder.setProgress(100, prog, false);
			this.mNotificationManager.notify(this.lastProgressCnt,
					this.lastProgressMBuilder.build());
		}
	}

	/**
	 * csak swipe-al törlik
	 * 
	 * @param title
	 * @param text
	 */
	public void createProgressEndNotification(final String title,
			final String text) {
		createProgressEndNotification(this.context, title, text);
	}

	/**
	 * csak swipe-al törlik
	 * 
	 * @param context
	 * @param title
	 * @param text
	 */
	public void createProgressEndNotification(final Context context,
			final String title, final String text) {
		if (this.mNotificationManager != null) {
			// setProgress(0, 0, false) removes the bar; the vibration pattern waits 1000 ms,
			// vibrates 1000 ms, then pauses 1000 ms, and the green light blinks 3000 ms on and
			// 3000 ms off.
			this.lastProgressMBuilder.setContentText(
					text).setProgress(0, 0, false);
			this.lastProgressMBuilder
					.setVibrate(new long[] { 1000, 1000, 1000 });
			this.lastProgressMBuilder.setLights(Color.GREEN, 3000, 3000);
			this.lastProgressMBuilder
					.setSound(RingtoneManager
							.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

			// Uses the same id as the progress notification, so the finished state replaces the
			// bar in place.
			this.mNotificationManager.notify(this.lastProgressCnt,
					this.lastProgressMBuilder.build());
		}
	}

	/**
	 * azonnal kitörli
	 */
	public void createProgressCancelNotification() {
		if (this.mNotificationManager != null) {
			// The builder and manager stay set after cancelling, so a later update or end call
			// would post again under the same id.
			this.mNotificationManager.cancel(this.lastProgressCnt);
		}
	}

	/**
	 * Only advances cnt; each call consumes one id from the counter shared through the builder.
	 */
	private void getNextCnt() {
		this.cnt = this.nhb.getNextCnt();
	}

	public static NotificationHelper create(
			final NotificationHelperBuilder nhb, final Context context) {
		// The first id is drawn here, so with the shared counter at 0 the first helper posts its
		// first notification as 0 and its next as 1.
		return new NotificationHelper(nhb.getNextCnt(), nhb, context);
	}

}
