/*
 * Describes the KEDVT table of the offline SQLite store. Constants name the table, its two TEXT
 * columns and a primary key, and the constructor passes only tableName to BaseTable. The overrides
 * supply the label "Kedvezmény 2" and the MobileCore.php address its rows are requested from.
 */
package hu.dalteno.eggproject.tablet.offline.db.tables;

import hu.dalteno.eggproject.tablet.offline.db.BaseTable;
import hu.dalteno.eggproject.tablet.offline.db.NotFoundColumnTypeException;
import hu.dalteno.eggproject.tablet.offline.db.NotFoundPrimaryKeyColumnNameException;
import hu.dalteno.eggproject.tablet.vevoi.VevoiTablet;

public class KedvtTable extends BaseTable  {

	public static final String tableName = "KEDVT";
	public static final String CM_KEDVT_KEDVT_id = "KEDVT_id";
	public static final String CM_KEDVT_KEDVT_nev = "KEDVT_nev";
	public static final String TYPE_KEDVT_KEDVT_id = "TEXT";
	public static final String TYPE_KEDVT_KEDVT_nev = "TEXT";
	public static final String PRIMARY_KEY = "KEDVT_KEDVT_id";
	

	public KedvtTable() throws IllegalAccessException, IllegalArgumentException, NotFoundColumnTypeException, NotFoundPrimaryKeyColumnNameException {
		super(tableName);
	}

	@Override
	protected String getRealTableName() {
		return "Kedvezmény 2";
	}
	
	/**
	 * Only the requestType value separates this address from those of the other downloaded tables.
	 */
	@Override
	protected String getRequestURL() {
		return VevoiTablet.APP_URL+"MobileCore.php"+"?requestType=OFFLINE_GETKEDVTTABLE_REQUEST";
	}

}
