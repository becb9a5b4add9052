/*
 * Describes the local KMENY table and the server request that fills it. Each row carries its own
 * KMENY_id plus KMENY_sz, KMENY_m and KMENY_ert, all TEXT, and refers to a KEDV row through
 * KEDV_id. The primary key is marked as auto-incremented, and the class declares no queries of its
 * own.
 */
package hu.dalteno.eggproject.tablet.offline.db.tables;

import hu.dalteno.eggproject.tablet.offline.db.BaseTable;
import hu.dalteno.eggproject.tablet.offline.db.NotFoundColumnTypeException;
import hu.dalteno.eggproject.tablet.offline.db.NotFoundPrimaryKeyColumnNameException;
import hu.dalteno.eggproject.tablet.vevoi.VevoiTablet;

public class KMENYTable extends BaseTable{

	public static final String PRIMARY_KEY = "KMENY_KMENY_id";
	
	public static final String tableName = "KMENY";
	
	public static final String CM_KMENY_KMENY_id = "KMENY_id";
	public static final String CM_KMENY_KMENY_sz = "KMENY_sz";
	/**
	 * KMENY_m and KMENY_ert are TEXT like the rest, so any numeric comparison on them in SQL needs
	 * a cast.
	 */
	public static final String CM_KMENY_KMENY_m = "KMENY_m";
	public static final String CM_KMENY_KMENY_ert = "KMENY_ert";
	public static final String CM_KMENY_KEDV_id = "KEDV_id";
	
	public static final String TYPE_KMENY_KMENY_id = "TEXT";
	public static final String TYPE_KMENY_KMENY_sz = "TEXT";
	public static final String TYPE_KMENY_KMENY_m = "TEXT";
	public static final String TYPE_KMENY_KMENY_ert = "TEXT";
	public static final String TYPE_KMENY_KEDV_id = "TEXT";
	
	public KMENYTable() throws IllegalAccessException, IllegalArgumentException, NotFoundColumnTypeException, NotFoundPrimaryKeyColumnNameException {
		super(KMENYTable.tableName);
	}
	
	@Override
	protected Boolean hasAutoIncrementPrimaryKey() {
		// Overrides BaseTable to mark the KMENY_KMENY_id primary key as auto-incremented.
		return true;
	}
	
	@Override
	protected String getRealTableName() {
		return "Kedvezmény 6";
	}
	
	@Override
	protected String getRequestURL() {
		// Only the requestType value differs from the URLs of the other KEDV_id tables.
		return VevoiTablet.APP_URL + "MobileCore.php?requestType=OFFLINE_GETKMENYTABLE_REQUEST";
	}
}
