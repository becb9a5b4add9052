/*
 * Describes the CCS table of group ids and names, and adds a lookup that joins it with CCSOP.
 * getCikkIdsByCikkCsoportId matches group ids that contain the given text and collects up to 400
 * linked CIK_id values. It returns them as one comma-separated string with each value in single
 * quotes.
 */
package hu.dalteno.eggproject.tablet.offline.db.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import hu.dalteno.eggproject.tablet.offline.db.BaseTable;
import hu.dalteno.eggproject.tablet.offline.db.NotFoundColumnTypeException;
import hu.dalteno.eggproject.tablet.offline.db.NotFoundPrimaryKeyColumnNameException;
import hu.dalteno.eggproject.tablet.vevoi.VevoiTablet;

public class CCSTable extends BaseTable {

	public static final String tableName = "CCS";
	/*
	CCS_id 
	CCS_nev
	*/
	
	public static final String PRIMARY_KEY = "CCS_id";
	
	public static final String CM_CCS_id = "CCS_id";
	public static final String TYPE_CCS_id = "TEXT";
	
	public static final String CM_CCS_nev = "CCS_nev";
	public static final String TYPE_CCS_nev = "TEXT";
	
	public CCSTable() throws IllegalAccessException, IllegalArgumentException, NotFoundColumnTypeException, NotFoundPrimaryKeyColumnNameException {
		super(tableName);
	}
	
	@Override
	protected String getRealTableName() {
		return "Cikk kapcsolatok";
	}
	
	@Override
    protected String getRequestURL() {
		return VevoiTablet.APP_URL+"MobileCore.php?requestType=OFFLINE_GETCCS_REQUEST";
	}

	@Override
	protected String[] getIndexedColumns(){
		// Indexes CCS_id, the column that getCikkIdsByCikkCsoportId both filters on and joins on.
		String[] indexedColumns = {CM_CCS_id};
		return indexedColumns;
	}
	
	/**
	 * Returns an empty string when nothing matches. When rows are found, the cursor and the passed
	 * database are both closed before returning; otherwise only the cursor is closed.
	 */
	public String getCikkIdsByCikkCsoportId(SQLiteDatabase db, String cikkCsoportId){
		/** sql minta
		select CCSOP.CIK_id 
		from CCS,CCSOP 
		where
		CCS.CCS_id LIKE '%стек%' -> CCS_nev -> cikkcsoport
		and CCS.CCS_id = CCSOP.CCS_id
		limit 400
		*/
		
		//where
		final String cikkCsoportSQL = "CCS.CCS_id LIKE ?";
		final String tableLinkCommand = "CCS.CCS_id = CCSOP.CCS_id";
		
		final int maxLimit = 400;
		
		final String sql = "select CCSOP.CIK_id from "+tableName+","+CCSOPTable.tableName+" where "+cikkCsoportSQL+" and "+tableLinkCommand+" LIMIT "+maxLimit;
		
		String returnString = "";
		
		// The id is bound as a parameter and wrapped in %, so LIKE matches it as a substring: '12'
		// also matches '112' and '120'.
		Cursor cursor = db.rawQuery(sql, new String[]{"%"+cikkCsoportId+"%"});
		
		StringBuilder realReturnString = new StringBuilder();
		realReturnString.append(returnString);
		if (cursor.moveToFirst()) { // data?
	    	while (!cursor.isAfterLast()) {
	    		// Commas go only between values, so rows A1 and B2 give 'A1','B2'.
	    		if(realReturnString.length() > 0){
	    			realReturnString.append(",");
	    		}
	    		realReturnString.append("'"+cursor.getString(0)+"'");
	    		cursor.moveToNext();
	    	}
	    	returnString = realReturnString.toString();
	    	
	    	cursor.close();
	    	
	    	db.close();
	    } else {
	    	cursor.close();
	    }
		
		return returnString;
	}
}
