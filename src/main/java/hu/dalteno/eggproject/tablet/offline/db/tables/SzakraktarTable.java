/*
 * Maps the SZAKRAKTAR table of the offline store, with TEXT columns wt, nev and KISZ_id. The
 * constructor passes tableName to BaseTable. The overrides supply the label "Szakraktár", a
 * MobileCore.php request address and an auto-increment primary key flag.
 */
package hu.dalteno.eggproject.tablet.offline.db.tables;

import hu.dalteno.eggproject.tablet.offline.db.BaseTable;
import hu.dalteno.eggproject.tablet.offline.db.NotFoundColumnTypeException;
import hu.dalteno.eggproject.tablet.offline.db.NotFoundPrimaryKeyColumnNameException;
import hu.dalteno.eggproject.tablet.vevoi.VevoiTablet;

public class SzakraktarTable extends BaseTable {

	public static final String tableName = "SZAKRAKTAR";
	public static final String CM_wt = "wt";
	public static final String CM_nev = "nev";
	public static final String CM_KISZID = "KISZ_id";
	public static final String TYPE_wt = "TEXT";
	public static final String TYPE_nev = "TEXT";
	public static final String TYPE_KISZID = "TEXT";
	/**
	 * Unlike the other tables here, the primary key constant equals a column name, wt.
	 */
	public static final String PRIMARY_KEY = "wt";
	

	public SzakraktarTable() throws IllegalAccessException, IllegalArgumentException, NotFoundColumnTypeException, NotFoundPrimaryKeyColumnNameException {
		super(tableName);
	}

	@Override
	protected String getRealTableName() {
		return "Szakraktár";
	}
	
	@Override
	protected String getRequestURL() {
		return VevoiTablet.APP_URL+"MobileCore.php"+"?requestType=OFFLINE_GETSZAKRAKTAR_REQUEST";
	}
	
	@Override
	protected Boolean hasAutoIncrementPrimaryKey() {
		return true;
	}

}
