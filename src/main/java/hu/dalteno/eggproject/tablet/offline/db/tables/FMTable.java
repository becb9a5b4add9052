/*
 * Describes the local FM table, whose rows are keyed by FM_id and named by FM_nev, and gives
 * BaseTable the server request that fills it. FM_kp and FM_jov are declared TINYINT, and the other
 * columns are TEXT.
 */
package hu.dalteno.eggproject.tablet.offline.db.tables;

import hu.dalteno.eggproject.tablet.offline.db.BaseTable;
import hu.dalteno.eggproject.tablet.offline.db.NotFoundColumnTypeException;
import hu.dalteno.eggproject.tablet.offline.db.NotFoundPrimaryKeyColumnNameException;
import hu.dalteno.eggproject.tablet.vevoi.VevoiTablet;

public class FMTable extends BaseTable{

	public static final String tableName = "FM";
	
	public static final String PRIMARY_KEY = "FM_id";
	
	public static final String CM_FM_id = "FM_id";
	public static final String CM_FM_nev = "FM_nev";
	public static final String CM_FM_kp = "FM_kp";
	public static final String CM_FM_pri = "FM_pri";
	public static final String CM_FM_jov = "FM_jov";
	
	public static final String TYPE_FM_id = "TEXT";
	public static final String TYPE_FM_nev = "TEXT";
	public static final String TYPE_FM_kp = "TINYINT";
	public static final String TYPE_FM_pri = "TEXT";
	public static final String TYPE_FM_jov = "TINYINT";
	
	/**
	 * Passes only the table name to BaseTable. hasAutoIncrementPrimaryKey is not overridden here,
	 * unlike in KKC, KKP, KMENY and KP.
	 */
	public FMTable() throws IllegalAccessException, IllegalArgumentException, NotFoundColumnTypeException, NotFoundPrimaryKeyColumnNameException {
		super(FMTable.tableName);
	}
	
	@Override
	protected String getRealTableName() {
		return "Fizetési mód";
	}
	
	@Override
	protected String getRequestURL() {
		// The requestType query parameter selects the table the server sends.
		return VevoiTablet.APP_URL + "MobileCore.php?requestType=OFFLINE_GETFMTABLE_REQUEST";
	}
	
}
