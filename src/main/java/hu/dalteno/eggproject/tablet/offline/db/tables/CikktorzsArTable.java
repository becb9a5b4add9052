/*
 * Describes the CIK_AR table of per-item price data: gross and net unit prices, discounted prices,
 * pallet and carton quantities, a refund value, discount ids and a minimum order quantity. The
 * suffixes of the CM_ constants follow the field names in the block comment, while the constant
 * values are the local column names, each paired with a TYPE_ constant. Every column is declared
 * TEXT, so SQLite stores prices and quantities as text and sorts and compares them as strings
 * unless they are cast.
 */
package hu.dalteno.eggproject.tablet.offline.db.tables;

import hu.dalteno.eggproject.tablet.offline.db.BaseTable;
import hu.dalteno.eggproject.tablet.offline.db.NotFoundColumnTypeException;
import hu.dalteno.eggproject.tablet.offline.db.NotFoundPrimaryKeyColumnNameException;
import hu.dalteno.eggproject.tablet.vevoi.VevoiTablet;

public class CikktorzsArTable extends BaseTable {

	public static final String tableName = "CIK_AR";
	/*
	CIK_id
	AT_id - árszervezet id
	AKTAR_b - bruttó egységár
	AKTAR_n - nettó egységár
	KC_bar - bruttó kedvezményes egységár
	KC_nar - nettó kedvezményes egységár
	LA_rak - raklap mennyiség
	LA_kar - kartonmennyiség
	VTER_v - visszatérítés
	KEDV_id - kedvezmény azonosító
	KEDV_szvno
	KEDV_id2
	MIN_meny - Minimum rendelt mennyiség
	*/

	public static final String PRIMARY_KEY = "CIK_id";
	
	public static final String CM_CIK_id = "cikk_id";
	public static final String TYPE_CIK_id = "TEXT";
	
	public static final String CM_AT_id = "artipusid"; // árszervezet id
	public static final String TYPE_AT_id = "TEXT";
	
	public static final String CM_AKTAR_b = "bruttoEgysegar";
	public static final String TYPE_AKTAR_b = "TEXT";
	
	public static final String CM_AKTAR_n = "nettoEgysegar";
	public static final String TYPE_AKTAR_n = "TEXT";
	
	public static final String CM_KC_bar = "bruttoKedvezmenyesEgysegar";
	public static final String TYPE_KC_bar = "TEXT";
	
	public static final String CM_KC_nar = "nettoKedvezmenyesEgysegar";
	public static final String TYPE_KC_nar = "TEXT";
	
	public static final String CM_LA_rak = "raklapMennyiseg";
	public static final String TYPE_LA_rak = "TEXT";
	
	public static final String CM_LA_kar = "kartonMennyiseg";
	public static final String TYPE_LA_kar = "TEXT";
	
	public static final String CM_VTER_v = "visszaterites";
	public static final String TYPE_VTER_v = "TEXT";
	
	public static final String CM_KEDV_id = "kedvezmenyid";
	public static final String TYPE_KEDV_id = "TEXT";
	
	public static final String CM_KEDV_szvno = "KEDV_szvno";
	public static final String TYPE_KEDV_szvno = "TEXT";
	
	public static final String CM_KEDV_id2 = "BTE_kk";
	public static final String TYPE_KEDV_id2 = "TEXT";
	
	public static final String CM_MIN_meny = "minimumMennyiseg";
	public static final String TYPE_MIN_meny = "TEXT";
	
	
	public CikktorzsArTable() throws IllegalAccessException, IllegalArgumentException, NotFoundColumnTypeException, NotFoundPrimaryKeyColumnNameException {
		super(tableName);
	}
	
	@Override
	protected String getRealTableName() {
		// Returns a readable label that is separate from the SQL table name CIK_AR.
		return "Cikktörzs ár";
	}
	
	@Override
    protected String getRequestURL() {
		// The URL is APP_URL plus the MobileCore.php endpoint, with a requestType value of its
		// own.
		return VevoiTablet.APP_URL+"MobileCore.php?requestType=OFFLINE_GETCIKKTORZSAR_REQUEST";
	}
	
	@Override
	protected Boolean hasAutoIncrementPrimaryKey() {
		return true;
	}
	
	@Override
	protected String[] getIndexedColumns(){
		// Creates CIK_AR_cikk_id_INDEX and CIK_AR_artipusid_INDEX, so lookups by item id or by
		// price-type id can use an index.
		String[] indexedColumns = {CM_CIK_id, CM_AT_id};
		return indexedColumns;
	}
}
