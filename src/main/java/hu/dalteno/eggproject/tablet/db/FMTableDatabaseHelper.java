/*
 * Refreshes the payment-method table through FMTable while a static flag, read through isRun,
 * shows that a refresh is under way; any exception becomes a false result.
 */
package hu.dalteno.eggproject.tablet.db;

import android.content.Context;

import hu.dalteno.eggproject.tablet.offline.db.tables.FMTable;
import hu.dalteno.eggproject.tablet.vevoi.VevoiTablet;

/**
 * Refreshes the payment-method table (FM) of the offline database through FMTable.
 */
public class FMTableDatabaseHelper {

	private static boolean run = false;

	public FMTableDatabaseHelper(Context context) {
	}

	public static boolean isRun() {
		return run;
	}

	public boolean remotePullData(String userId, String cegId, Context context) {
		run = true;
		try {
			return new FMTable().remotePullData(userId, cegId, context, VevoiTablet.offlineSqlite3DB.getWritableDatabase(), null);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Cleared in finally, so the flag drops after a success, a false result or an
			// exception alike.
			run = false;
		}
	}
}
