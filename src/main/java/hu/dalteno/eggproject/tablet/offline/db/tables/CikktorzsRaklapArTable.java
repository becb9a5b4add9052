/*
 * Describes the CIK_RAKLAP_AR table of pallet-level prices per item: a quantity together with its
 * net and gross unit price, all stored as TEXT. It follows the same pattern as CikktorzsArTable,
 * with column constants, a readable label, its own requestType URL, an auto-increment key flag and
 * an index on the item id.
 */
package hu.dalteno.eggproject.tablet.offline.db.tables;

import hu.dalteno.eggproject.tablet.offline.db.BaseTable;
import hu.dalteno.eggproject.tablet.offline.db.NotFoundColumnTypeException;
import hu.dalteno.eggproject.tablet.offline.db.NotFoundPrimaryKeyColumnNameException;
import hu.dalteno.eggproject.tablet.vevoi.VevoiTablet;

public class CikktorzsRaklapArTable extends BaseTable {

	public static final String tableName = "CIK_RAKLAP_AR";
	/*
	CIK_id
	KMENY_m - mennyiség
	KMENY_ert_netto - egységár nettó
	KMENY_ert_brutto - egységár bruttó
	 */

	public static final String PRIMARY_KEY = "CIK_id";
	
	public static final String CM_CIK_id = "cikk_id";
	public static final String TYPE_CIK_id = "TEXT";
	
	/**
	 * The column values are lower-case forms of the field names in the block comment.
	 */
	public static final String CM_KMENY_m = "kmeny_m";
	public static final String TYPE_KMENY_m = "TEXT";
	
	public static final String CM_KMENY_ert_netto = "kmeny_ert_netto";
	public static final String TYPE_KMENY_ert_netto = "TEXT";
	
	public static final String CM_KMENY_ert_brutto = "kmeny_ert_brutto";
	public static final String TYPE_KMENY_ert_brutto = "TEXT";
	
	public CikktorzsRaklapArTable() throws IllegalAccessException, IllegalArgumentException, NotFoundColumnTypeException, NotFoundPrimaryKeyColumnNameException {
		super(tableName);
	}
	
	@Override
	protected String getRealTableName() {
		return "Cikktörzs raklap akciós ár";
	}
	
	@Override
    protected String getRequestURL() {
		return VevoiTablet.APP_URL+"MobileCore.php?requestType=OFFLINE_GETCIKKTORZSRAKLAPAR_REQUEST";
	}
	
	@Override
	protected Boolean hasAutoIncrementPrimaryKey() {
		return true;
	}
	
	@Override
	protected String[] getIndexedColumns(){
		// OfflineSqlite3DB.onCreate turns this into the index CIK_RAKLAP_AR_cikk_id_INDEX.
		String[] indexedColumns = {CM_CIK_id};
		return indexedColumns;
	}
}
