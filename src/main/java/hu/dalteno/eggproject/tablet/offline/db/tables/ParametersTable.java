/*
 * Describes the PARAMETEREK table of the offline store, a NAME and VALUE pair of TEXT columns with
 * PAR_ID as primary key. The constructor passes tableName to BaseTable, and getRealTableName gives
 * the label "Parameterek".
 */
package hu.dalteno.eggproject.tablet.offline.db.tables;

import hu.dalteno.eggproject.tablet.offline.db.BaseTable;
import hu.dalteno.eggproject.tablet.offline.db.NotFoundColumnTypeException;
import hu.dalteno.eggproject.tablet.offline.db.NotFoundPrimaryKeyColumnNameException;

public class ParametersTable extends BaseTable {

	public static final String tableName = "PARAMETEREK";
	public static final String CM_PARAMETEREK_NAME = "NAME";
	public static final String CM_PARAMETEREK_VALUE = "VALUE";
	public static final String TYPE_PARAMETEREK_NAME = "TEXT";
	public static final String TYPE_PARAMETEREK_VALUE = "TEXT";
	public static final String PRIMARY_KEY = "PAR_ID";
	
	
	public ParametersTable() throws IllegalAccessException, IllegalArgumentException, NotFoundColumnTypeException, NotFoundPrimaryKeyColumnNameException {
		super(tableName);
	}

	@Override
	protected String getRealTableName() {
		return "Parameterek";
	}

	/**
	 * Returns null where the downloaded tables return a MobileCore.php address, as
	 * OfflineOrderStoreTable also does.
	 */
	@Override
	protected String getRequestURL() {
		return null;
	}

}
