/*
 * Maps the PARTNER_KEDVEZMENY table of the offline SQLite store, whose TEXT columns pair a PA_id
 * with a KEDV_id and a KEDV_szvno value. Its overrides supply a label, a MobileCore.php request
 * address and an auto-increment key flag. remotePullData calls BaseTable's version unchanged.
 * getByPartnerTelephelyId reads back the rows of one PA_id through BaseTable.getAllRow, using a
 * database handle that the caller opens and closes.
 */
package hu.dalteno.eggproject.tablet.offline.db.tables;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import hu.dalteno.eggproject.tablet.offline.db.BaseTable;
import hu.dalteno.eggproject.tablet.offline.db.NotFoundColumnTypeException;
import hu.dalteno.eggproject.tablet.offline.db.NotFoundPrimaryKeyColumnNameException;
import hu.dalteno.eggproject.tablet.vevoi.VevoiTablet;

import org.json.JSONArray;

public class PartnerKedvezmenyTable extends BaseTable {

	public static final String tableName = "PARTNER_KEDVEZMENY";
	public static final String CM_ROW_KEDV_szvno = "KEDV_szvno";
	public static final String CM_ROW_ID = "PA_id";
	public static final String CM_ROW_KEDVID = "KEDV_id";
	public static final String TYPE_ROW_KEDV_szvno = "TEXT";
	public static final String TYPE_ROW_ID = "TEXT";
	public static final String TYPE_ROW_KEDVID = "TEXT";
	public static final String PRIMARY_KEY = "ROW_ID";
	

	public PartnerKedvezmenyTable() throws IllegalAccessException, IllegalArgumentException, NotFoundColumnTypeException, NotFoundPrimaryKeyColumnNameException {
		super(tableName);
	}

	@Override
	protected String getRealTableName() {
		return "Partner kedvezmény";
	}
	
	@Override
	protected String getRequestURL() {
		return VevoiTablet.APP_URL+"MobileCore.php"+"?requestType=OFFLINE_GETPARTNERKEDVEZMENY_REQUEST";
	}
	
	@Override
	 public Boolean remotePullData(String USER_ID, String SEK, Context myContext, SQLiteDatabase db, Activity activity) {
		
		return super.remotePullData(USER_ID, SEK, myContext, db, activity);
		
	}
	
	// Doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Exact match on the PA_id column with the value quote-escaped into the SQL text, so a null
	 * PA_id becomes the literal text null. The db is left open here, unlike in
	 * OfflineOrderStoreTable.getDatas.
	 */
	public JSONArray getByPartnerTelephelyId(SQLiteDatabase db, String PA_id) {
		
		return this.getAllRow(db, "select * from "+tableName+" WHERE "+CM_ROW_ID+" = '"+escapeSql(PA_id)+"'");
		
	}

	@Override
	protected Boolean hasAutoIncrementPrimaryKey() {
		return true;
	}
	
}
