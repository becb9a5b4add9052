/*
 * Describes the CCSOP table, which pairs CCS_id values with CIK_id values. CCSTable joins it on
 * CCS_id to collect the CIK_id values for a matching group id.
 */
package hu.dalteno.eggproject.tablet.offline.db.tables;

import hu.dalteno.eggproject.tablet.offline.db.BaseTable;
import hu.dalteno.eggproject.tablet.offline.db.NotFoundColumnTypeException;
import hu.dalteno.eggproject.tablet.offline.db.NotFoundPrimaryKeyColumnNameException;
import hu.dalteno.eggproject.tablet.vevoi.VevoiTablet;

public class CCSOPTable extends BaseTable {

	public static final String tableName = "CCSOP";
	/*
	ROW_ID 
	CIK_id
	*/
	
	public static final String PRIMARY_KEY = "ROW_ID";
	
	public static final String CM_ROW_ID = "CCS_id";
	public static final String TYPE_ROW_ID = "TEXT";
	
	public static final String CM_CIK_id = "CIK_id";
	public static final String TYPE_CIK_id = "TEXT";
	
	public CCSOPTable() throws IllegalAccessException, IllegalArgumentException, NotFoundColumnTypeException, NotFoundPrimaryKeyColumnNameException {
		super(tableName);
	}
	
	@Override
	protected String getRealTableName() {
		return "Cikk kapcsolatok 2";
	}
	
	@Override
	protected Boolean hasAutoIncrementPrimaryKey() {
		return true;
	}
	
	@Override
    protected String getRequestURL() {
		// The URL is APP_URL plus the MobileCore.php endpoint, carrying this table's own
		// requestType value.
		return VevoiTablet.APP_URL+"MobileCore.php?requestType=OFFLINE_GETCCSOP_REQUEST";
	}
	
	@Override
	protected String[] getIndexedColumns(){
		// Each name here becomes one index, such as CCSOP_CCS_id_INDEX, which backs the join on
		// CCS_id in CCSTable.
		String[] indexedColumns = {CM_ROW_ID, CM_CIK_id};
		return indexedColumns;
	}

}
