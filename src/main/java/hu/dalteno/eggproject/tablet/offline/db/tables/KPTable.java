/*
 * Describes the local KP table, which links a KEDV_id to a PA_id with a KP_sz value, all TEXT, and
 * supplies the server request that fills it. The primary key is marked as auto-incremented, and no
 * query method is declared.
 */
package hu.dalteno.eggproject.tablet.offline.db.tables;

import hu.dalteno.eggproject.tablet.offline.db.BaseTable;
import hu.dalteno.eggproject.tablet.offline.db.NotFoundColumnTypeException;
import hu.dalteno.eggproject.tablet.offline.db.NotFoundPrimaryKeyColumnNameException;
import hu.dalteno.eggproject.tablet.vevoi.VevoiTablet;

public class KPTable extends BaseTable{

	public static final String PRIMARY_KEY = "KP_KEDV_id";
	
	public static final String tableName = "KP";
	public static final String CM_KP_KEDV_id = "KEDV_id";
	public static final String CM_KP_KP_sz = "KP_sz";
	public static final String CM_KP_PA_id = "PA_id";
	
	public static final String TYPE_KP_KEDV_id = "TEXT";
	public static final String TYPE_KP_KP_sz = "TEXT";
	public static final String TYPE_KP_PA_id = "TEXT";
	
	public KPTable() throws IllegalAccessException, IllegalArgumentException, NotFoundColumnTypeException, NotFoundPrimaryKeyColumnNameException {
		super(KPTable.tableName);
	}
	
	@Override
	protected Boolean hasAutoIncrementPrimaryKey() {
		// Overrides BaseTable to mark the KP_KEDV_id primary key as auto-incremented.
		return true;
	}
	
	@Override
	protected String getRealTableName() {
		return "Kedvezmény 5";
	}
	
	@Override
	protected String getRequestURL() {
		// Only the requestType value differs from the URLs of the other KEDV_id tables.
		return VevoiTablet.APP_URL + "MobileCore.php?requestType=OFFLINE_GETKPTABLE_REQUEST";
	}
}
