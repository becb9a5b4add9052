/*
 * Describes the local KFM table, whose TEXT rows pair a KEDV_id with an FM_id and carry KFM_sz and
 * the FM_nev name. It gives the server request that fills the table and one lookup on that pair.
 * KEDV_id is the same column name used in KEDV and in the other KEDV-linked tables.
 */
package hu.dalteno.eggproject.tablet.offline.db.tables;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import hu.dalteno.eggproject.tablet.offline.db.BaseTable;
import hu.dalteno.eggproject.tablet.offline.db.NotFoundColumnTypeException;
import hu.dalteno.eggproject.tablet.offline.db.NotFoundPrimaryKeyColumnNameException;
import hu.dalteno.eggproject.tablet.vevoi.VevoiTablet;

import org.json.JSONArray;

public class KFMTable extends BaseTable{
	public static final String PRIMARY_KEY = "KFM_KEDV_id";
	
	public static final String tableName = "KFM";
	public static final String CM_KFM_KEDV_id = "KEDV_id";
	public static final String CM_KFM_KFM_sz = "KFM_sz";
	public static final String CM_KFM_FM_id = "FM_id";
	public static final String CM_KFM_FM_nev = "FM_nev";
	
	public static final String TYPE_KFM_KEDV_id = "TEXT";
	public static final String TYPE_KFM_KFM_sz = "TEXT";
	public static final String TYPE_KFM_FM_id = "TEXT";
	public static final String TYPE_KFM_FM_nev = "TEXT";
	
	public KFMTable() throws IllegalAccessException, IllegalArgumentException, NotFoundColumnTypeException, NotFoundPrimaryKeyColumnNameException {
		super(KFMTable.tableName);
	}
	
	@Override
	protected String getRealTableName() {
		return "Kedvezmény 7";
	}
	
	@Override
	protected String getRequestURL() {
		return VevoiTablet.APP_URL + "MobileCore.php?requestType=OFFLINE_GETKFMTABLE_REQUEST";
	}
	
	/**
	 * Returns every row matching both KEDV_id and FM_id as a JSONArray through getAllRow, or an
	 * empty array when none match. DatabaseUtils.sqlEscapeString wraps each value in single quotes
	 * and doubles any quote inside. String.valueOf turns a null id into the text null, which
	 * matches only rows storing that text.
	 */
	public JSONArray getKFMByKedvIdAndFmId(SQLiteDatabase db, String KEDV_id, String FM_id) {
		return getAllRow(db, "select * from " + KFMTable.tableName + " WHERE " + KFMTable.CM_KFM_KEDV_id + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(KEDV_id)) + " AND " + KFMTable.CM_KFM_FM_id + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(FM_id)));
	}
}
