/*
 * Maps the SAV table of the offline store: six TEXT columns, among them a KEDV_id, with
 * SAV_KEDV_id as primary key. The constructor passes tableName to BaseTable. The overrides give
 * the label "Kedvezmény 6" and the MobileCore.php address with requestType
 * OFFLINE_GETSAVTABLE_REQUEST.
 */
package hu.dalteno.eggproject.tablet.offline.db.tables;

import hu.dalteno.eggproject.tablet.offline.db.BaseTable;
import hu.dalteno.eggproject.tablet.offline.db.NotFoundColumnTypeException;
import hu.dalteno.eggproject.tablet.offline.db.NotFoundPrimaryKeyColumnNameException;
import hu.dalteno.eggproject.tablet.vevoi.VevoiTablet;

public class SAVTable extends BaseTable {
	
	public static final String tableName = "SAV";
	public static final String CM_SAV_SAV_tip = "SAV_tip";
	public static final String CM_SAV_KEDV_id = "KEDV_id";
	public static final String CM_SAV_SAV_k = "SAV_k";
	public static final String CM_SAV_SAV_v = "SAV_v";
	public static final String CM_SAV_SZK_sz = "SZK_sz";
	public static final String CM_SAV_SZK_ert = "SZK_ert";
	public static final String TYPE_SAV_SAV_tip = "TEXT";
	public static final String TYPE_SAV_KEDV_id = "TEXT";
	public static final String TYPE_SAV_SAV_k = "TEXT";
	public static final String TYPE_SAV_SAV_v = "TEXT";
	public static final String TYPE_SAV_SZK_sz = "TEXT";
	public static final String TYPE_SAV_SZK_ert = "TEXT";
	public static final String PRIMARY_KEY = "SAV_KEDV_id";
	

	public SAVTable() throws IllegalAccessException, IllegalArgumentException, NotFoundColumnTypeException, NotFoundPrimaryKeyColumnNameException {
		super(tableName);
	}

	/**
	 * This is a label only; the SQL table name stays tableName, SAV.
	 */
	@Override
	protected String getRealTableName() {
		return "Kedvezmény 6";
	}
	
	/**
	 * Read from VevoiTablet.APP_URL on every call rather than stored in the table object.
	 */
	@Override
	protected String getRequestURL() {
		return VevoiTablet.APP_URL+"MobileCore.php"+"?requestType=OFFLINE_GETSAVTABLE_REQUEST";
	}

}
