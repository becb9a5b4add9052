/*
 * Registers the TKEDVCIK table with the BaseTable machinery through its table name, a display name
 * and a server request URL, and declares each column as a CM_ name constant paired with a TYPE_
 * constant, all "TEXT". On top of that, getArticlesByPackage looks up the rows for one package id
 * and joins each of them to its matching CIK row, so one call returns the package's lines with
 * product names attached.
 */
package hu.dalteno.eggproject.tablet.offline.db.tables;

import android.database.sqlite.SQLiteDatabase;

import hu.dalteno.eggproject.tablet.offline.db.BaseTable;
import hu.dalteno.eggproject.tablet.offline.db.NotFoundColumnTypeException;
import hu.dalteno.eggproject.tablet.offline.db.NotFoundPrimaryKeyColumnNameException;
import hu.dalteno.eggproject.tablet.vevoi.VevoiTablet;

import org.json.JSONArray;

public class TKedvCikTable extends BaseTable {
    public static final String PRIMARY_KEY="TKEDVCIK_TKEDVCIK_id";
	public static final String TYPE_TKEDVCIK_TKEDV_id="TEXT";
	public static final String CM_TKEDVCIK_TKEDV_id="TKEDV_id";
	public static final String TYPE_TKEDVCIK_CIK_id="TEXT";
	public static final String CM_TKEDVCIK_CIK_id="CIK_id";
	public static final String TYPE_TKEDVCIK_TKEDVCIK_id="TEXT";
	/**
	 * This constant maps to the column "cikkszam", which getArticlesByPackage selects as its first
	 * column.
	 */
	public static final String CM_TKEDVCIK_TKEDVCIK_id="cikkszam";
	public static final String TYPE_TKEDVCIK_TKEDVCIK_m="TEXT";
	public static final String CM_TKEDVCIK_TKEDVCIK_m="menyiseg";
	public static final String TYPE_TKEDVCIK_TKEDVCIK_n="TEXT";
	public static final String CM_TKEDVCIK_TKEDVCIK_n="nettoEgysegar";
	public static final String TYPE_TKEDVCIK_TKEDVCIK_b="TEXT";
	public static final String CM_TKEDVCIK_TKEDVCIK_b="bruttoEgysegar";
    
    /**
     * Passed to the super constructor and used in the FROM clause of getArticlesByPackage.
     */
    public final static String tableName="TKEDVCIK";



    public TKedvCikTable() throws IllegalAccessException,
        IllegalArgumentException, NotFoundColumnTypeException,
        NotFoundPrimaryKeyColumnNameException {
        super(tableName);
    }

    @Override
    protected String getRealTableName() {
        return "T Kedvezmény cikk";
    }

    @Override
    protected String getRequestURL() {
        return VevoiTablet.APP_URL
                + "MobileCore.php?requestType=OFFLINE_GETTKEDVCIKTABLE_REQUEST";
    }
    /**
     * Returns the distinct rows whose TKEDV_id equals packageId, with columns cikkszam, the CIK
     * termekNev renamed megnevezes, quantity, net and gross unit price, and CIK_id; the rows are
     * built by the inherited getAllRow. A null packageId becomes the text "null" through
     * String.valueOf and is matched literally.
     */
    public JSONArray getArticlesByPackage(SQLiteDatabase db, String packageId) throws IllegalAccessException, IllegalArgumentException, NotFoundColumnTypeException, NotFoundPrimaryKeyColumnNameException {
        // escape single quotes so the id cannot break out of the SQL literal
        String safePackageId = String.valueOf(packageId).replace("'", "''");
        // Rows are joined where tKedvCikk.CIK_id equals cikk.cikkszam, and the escaped id goes
        // inside quotes, so an id of a'b is compared as 'a''b'.
        String sql = "select DISTINCT tKedvCikk."+TKedvCikTable.CM_TKEDVCIK_TKEDVCIK_id + " , cikk."+"termekNev"
                + " as "+"megnevezes"+" , tKedvCikk."+TKedvCikTable.CM_TKEDVCIK_TKEDVCIK_m
                + " , tKedvCikk."+TKedvCikTable.CM_TKEDVCIK_TKEDVCIK_n + " , tKedvCikk." + TKedvCikTable.CM_TKEDVCIK_TKEDVCIK_b
                + " , "+ TKedvCikTable.CM_TKEDVCIK_CIK_id
                + " from "+TKedvCikTable.tableName +" tKedvCikk "
                + " join "+"CIK" + " cikk on tKedvCikk." + TKedvCikTable.CM_TKEDVCIK_CIK_id + " = cikk."+ "cikkszam"
                + " where tKedvCikk." + TKedvCikTable.CM_TKEDVCIK_TKEDV_id +" = '"+safePackageId+"'";
        return getAllRow(db, sql);
    }

}
