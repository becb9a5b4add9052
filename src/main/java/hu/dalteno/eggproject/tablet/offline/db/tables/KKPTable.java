/*
 * Describes the local KKP table, which links a KEDV_id to a PA_id through two TEXT columns, and
 * supplies the server request that fills it. The primary key is marked as auto-incremented, and no
 * query method is declared here.
 */
package hu.dalteno.eggproject.tablet.offline.db.tables;

import hu.dalteno.eggproject.tablet.offline.db.BaseTable;
import hu.dalteno.eggproject.tablet.offline.db.NotFoundColumnTypeException;
import hu.dalteno.eggproject.tablet.offline.db.NotFoundPrimaryKeyColumnNameException;
import hu.dalteno.eggproject.tablet.vevoi.VevoiTablet;

public class KKPTable extends BaseTable{
	public static final String PRIMARY_KEY = "KKP_KEDV_id";
	
	public static final String tableName = "KKP";
	public static final String CM_KKP_KEDV_id = "KEDV_id";
	public static final String CM_KKP_PA_id = "PA_id";
	
	public static final String TYPE_KKP_KEDV_id = "TEXT";
	public static final String TYPE_KKP_PA_id = "TEXT";
	
	public KKPTable() throws IllegalAccessException, IllegalArgumentException, NotFoundColumnTypeException, NotFoundPrimaryKeyColumnNameException {
		super(KKPTable.tableName);
	}
	
	@Override
	protected Boolean hasAutoIncrementPrimaryKey() {
		// Overrides BaseTable to mark the KKP_KEDV_id primary key as auto-incremented.
		return true;
	}
	
	@Override
	protected String getRealTableName() {
		return "Kedvezmény 4";
	}
	
	@Override
	protected String getRequestURL() {
		// Only the requestType value differs from the URLs of the other KEDV_id tables.
		return VevoiTablet.APP_URL + "MobileCore.php?requestType=OFFLINE_GETKKPTABLE_REQUEST";
	}
}
