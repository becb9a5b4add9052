/*
 * Describes the local KEDV table with sixteen TEXT columns and the server request that fills it.
 * Its KEDV_id column has the same name as the KEDV_id column in KFM, KKC, KKP, KMENY and KP, which
 * lets rows there be matched to a row here. No query method is declared, so lookups on this table
 * are written elsewhere.
 */
package hu.dalteno.eggproject.tablet.offline.db.tables;

import hu.dalteno.eggproject.tablet.offline.db.BaseTable;
import hu.dalteno.eggproject.tablet.offline.db.NotFoundColumnTypeException;
import hu.dalteno.eggproject.tablet.offline.db.NotFoundPrimaryKeyColumnNameException;
import hu.dalteno.eggproject.tablet.vevoi.VevoiTablet;

public class KedvTable extends BaseTable{
	public static final String PRIMARY_KEY = "KEDV_KEDV_id";
	
	public static final String tableName = "KEDV";
	
	public static final String CM_KEDV_KEDVT_id = "KEDVT_id";
	public static final String CM_KEDV_KEDV_v = "KEDV_v";
	public static final String CM_KEDV_KEDV_ka = "KEDV_ka";
	public static final String CM_KEDV_KEDV_kt = "KEDV_kt";
	public static final String CM_KEDV_KEDV_kf = "KEDV_kf";
	public static final String CM_KEDV_KEDV_kj = "KEDV_kj";
	public static final String CM_KEDV_KEDV_kg = "KEDV_kg";
	public static final String CM_KEDV_KEDV_szvno = "KEDV_szvno";
	public static final String CM_KEDV_KEDV_nev = "KEDV_nev";
	public static final String CM_KEDV_KEDV_ph = "KEDV_ph";
	/**
	 * KEDV_id is the shared column name that the other KEDV-linked tables also use.
	 */
	public static final String CM_KEDV_KEDV_id = "KEDV_id";
	public static final String CM_KEDV_KEDV_sz = "KEDV_sz";
	public static final String CM_KEDV_KTIP_pri = "KTIP_pri";
	public static final String CM_KEDV_KEDV_ch = "KEDV_ch";
	public static final String CM_KEDV_KEDV_megj = "KEDV_megj";
	public static final String CM_KEDV_KEDV_k = "KEDV_k";
	
	/**
	 * All sixteen columns are TEXT, so a numeric test on any of them needs a cast in SQL, as
	 * CikktorzsTable does for raktariKeszlet.
	 */
	public static final String TYPE_KEDV_KEDVT_id = "TEXT";
	public static final String TYPE_KEDV_KEDV_v = "TEXT";
	public static final String TYPE_KEDV_KEDV_ka = "TEXT";
	public static final String TYPE_KEDV_KEDV_kt = "TEXT";
	public static final String TYPE_KEDV_KEDV_kf = "TEXT";
	public static final String TYPE_KEDV_KEDV_kj = "TEXT";
	public static final String TYPE_KEDV_KEDV_kg = "TEXT";
	public static final String TYPE_KEDV_KEDV_szvno = "TEXT";
	public static final String TYPE_KEDV_KEDV_nev = "TEXT";
	public static final String TYPE_KEDV_KEDV_ph = "TEXT";
	public static final String TYPE_KEDV_KEDV_id = "TEXT";
	public static final String TYPE_KEDV_KEDV_sz = "TEXT";
	public static final String TYPE_KEDV_KTIP_pri = "TEXT";
	public static final String TYPE_KEDV_KEDV_ch = "TEXT";
	public static final String TYPE_KEDV_KEDV_megj = "TEXT";
	public static final String TYPE_KEDV_KEDV_k = "TEXT";
	
	/**
	 * Passes only the table name to BaseTable. hasAutoIncrementPrimaryKey is not overridden here,
	 * unlike in KKC, KKP, KMENY and KP, whose rows refer to this table's KEDV_id.
	 */
	public KedvTable() throws IllegalAccessException, IllegalArgumentException, NotFoundColumnTypeException, NotFoundPrimaryKeyColumnNameException {
		super(KedvTable.tableName);
	}
	
	@Override
	protected String getRealTableName() {
		return "Kedvezmény 1";
	}
	
	@Override
	protected String getRequestURL() {
		// The requestType query parameter selects the table the server sends.
		return VevoiTablet.APP_URL + "MobileCore.php?requestType=OFFLINE_GETKEDVTABLE_REQUEST";
	}
	
}
