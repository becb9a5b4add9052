/*
 * Issues increasing notification ids from a static counter shared by all instances, and creates
 * helpers that use it.
 */
package hu.dalteno.eggproject.tablet;

import android.content.Context;

public class NotificationHelperBuilder {

	public static int cnt = 0;

	public NotificationHelper createNotificationHelper(final Context context) {
		return NotificationHelper.create(this, context);
	}

	public int getNextCnt() {
		return cnt++;
	}

}
