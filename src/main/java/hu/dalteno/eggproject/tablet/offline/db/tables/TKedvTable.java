/*
 * Registers the TKEDV table with the BaseTable machinery, declaring each column as a CM_ name
 * constant paired with a "TEXT" TYPE_ constant. It also gives BaseTable a display name and the
 * server request URL for this table. Its rows are the packages whose TKEDV_id values
 * TKedvCikTable.getArticlesByPackage filters on.
 */
package hu.dalteno.eggproject.tablet.offline.db.tables;

import hu.dalteno.eggproject.tablet.offline.db.BaseTable;
import hu.dalteno.eggproject.tablet.offline.db.NotFoundColumnTypeException;
import hu.dalteno.eggproject.tablet.offline.db.NotFoundPrimaryKeyColumnNameException;
import hu.dalteno.eggproject.tablet.vevoi.VevoiTablet;

public class TKedvTable extends BaseTable{
	public static final String PRIMARY_KEY="TKEDV_TKEDV_id";
	public static final String TYPE_TKEDV_TKEDV_nev="TEXT";
	public static final String CM_TKEDV_TKEDV_nev="TKEDV_nev";
	public static final String TYPE_TKEDV_TKEDV_id="TEXT";
	public static final String CM_TKEDV_TKEDV_id="TKEDV_id";
	public static final String TYPE_TKEDV_TKEDV_k="TEXT";
	public static final String CM_TKEDV_TKEDV_k="TKEDV_k";
	public static final String TYPE_TKEDV_TKEDV_megj="TEXT";
	public static final String CM_TKEDV_TKEDV_megj="TKEDV_megj";
	public static final String TYPE_TKEDV_TKEDV_v="TEXT";
	public static final String CM_TKEDV_TKEDV_v="TKEDV_v";

    public final static String tableName="TKEDV";



    public TKedvTable() throws IllegalAccessException,
        IllegalArgumentException, NotFoundColumnTypeException,
        NotFoundPrimaryKeyColumnNameException {
        // The literal equals tableName, so both must change together.
        super("TKEDV");
    }

    @Override
    protected String getRealTableName() {
        return "T Kedvezmény";
    }

    @Override
    protected String getRequestURL() {
        // Same MobileCore.php endpoint as the other tables, selected by the requestType query
        // value.
        return VevoiTablet.APP_URL
                + "MobileCore.php?requestType=OFFLINE_GETTKEDVTABLE_REQUEST";
    }

}
