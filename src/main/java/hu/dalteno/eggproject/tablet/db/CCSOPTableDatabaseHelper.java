/*
 * Package-visible name constants for a database, its CCSOP table and two of its columns, plus a
 * public static flag.
 */
package hu.dalteno.eggproject.tablet.db;

public class CCSOPTableDatabaseHelper {
	// database configuration
	static final String dbName = "vevoiTabletCCSOPTableDB";

	// Column Names
	static final String CM_CIK_id = "CIK_id";
	static final String CM_ROW_ID = "CCS_id";

	// database table
	static final String TABLE = "CCSOP";

	/**
	 * Starts false; any code can set it directly, while isRun only reads it.
	 */
	public static boolean run = false;

	public static boolean isRun() {
		return CCSOPTableDatabaseHelper.run;
	}

}
