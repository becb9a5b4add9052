/*
 * Describes the local CIK table through column-name (CM_) and SQLite type (TYPE_) constants and
 * runs two read queries on it. Both queries join CIK rows on the cikkszam column three times: to
 * CIK_AR for the price type the caller asks for, to CIK_AR again for a second price type shown as
 * BESZAR_AKTAR_n, and to CIK_RAKLAP_AR. The finished SQL string goes to BaseTable.getAllRow. Most
 * caller text enters the SQL as quoted literals through sqlText or sqlTextList.
 */
package hu.dalteno.eggproject.tablet.offline.db.tables;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import hu.dalteno.eggproject.tablet.offline.db.BaseTable;
import hu.dalteno.eggproject.tablet.offline.db.NotFoundColumnTypeException;
import hu.dalteno.eggproject.tablet.offline.db.NotFoundPrimaryKeyColumnNameException;
import hu.dalteno.eggproject.tablet.vevoi.VevoiTablet;

import org.json.JSONArray;

public class CikktorzsTable extends BaseTable{

	private static String TAG = "LB";

	public static final String tableName = "CIK";
	public static final String PRIMARY_KEY = "CIK_CIK_id";

	
	/**
	 * Stored column names often differ from the constant suffix. For example, CM_CIK_CIK_id is
	 * stored as cikkszam, which is the column both queries join and filter on.
	 */
	public static final String CM_CCK2_CCK_kid = "gongyolegCikkszam";
	public static final String CM_CCK2_CCK_kerekit = "CCK_kerekit";
	public static final String CM_CCK_CCK_kid = "tapadoCikkszam";
	public static final String CM_CMV2_CMV_szorzo = "valtoszam";
	public static final String CM_CIK3_CIK_rnev = "gongyolegNev";
	public static final String CM_CIK2_CIK_rnev = "tapadoNev";
	public static final String CM_PA1_PA_rnev = "gyartoNev";
	public static final String CM_PA2_PA_rnev = "szallito";
	public static final String CM_ME_ME_rnev = "keszletvezetoMennyiseg";
	public static final String CM_ME2_ME_rnev = "termeszetesMennyiseg";
	public static final String CM_CCK2_CCK_szorzo = "gongyolegSzorzo";
	public static final String CM_CIK_CJEL_id = "CJEL_id";
	public static final String CM_CIK_CJEL_nev = "cikkJelleg";
	public static final String CM_CIK_AFA_nev = "afa";
	public static final String CM_CIK_AFA_ertek = "afaErtek";
	public static final String CM_CIK_VTSZ_id = "vtsz";
	public static final String CM_CIK_CIK_id = "cikkszam";
	public static final String CM_CIK_CIK_nev = "termekNev";
	public static final String CM_CIK_CIK_csopbes = "CIK_csopbes";
	public static final String CM_CIK_CIK_fixar = "CIK_fixar";
	public static final String CM_CIK_KESZ_m = "raktariKeszlet";
	public static final String CM_CIK_CIK_jov = "CIK_jov";
	public static final String CM_CIK_CIK_ado = "CIK_ado";
	public static final String CM_CIKISZKISZ_id = "CIKISZKISZ_id";
	
	/**
	 * These are the SQLite types for the columns. All of them are TEXT, so a numeric test on a
	 * column such as raktariKeszlet needs a cast, as getOsszetettByTermekNev does.
	 */
	public static final String TYPE_CMV2_CMV_szorzo = "TEXT";
	public static final String TYPE_CCK2_CCK_kid = "TEXT";
	public static final String TYPE_CCK2_CCK_kerekit = "TEXT";
	public static final String TYPE_CCK_CCK_kid = "TEXT";
	public static final String TYPE_CIK3_CIK_rnev = "TEXT";
	public static final String TYPE_CIK2_CIK_rnev = "TEXT";
	public static final String TYPE_CIK2_CIK_rnev2 = "TEXT";
	public static final String TYPE_PA1_PA_rnev = "TEXT";
	public static final String TYPE_PA2_PA_rnev = "TEXT";
	public static final String TYPE_ME_ME_rnev = "TEXT";
	public static final String TYPE_ME2_ME_rnev = "TEXT";
	public static final String TYPE_CCK2_CCK_szorzo = "TEXT";
	public static final String TYPE_CIK_CJEL_id = "TEXT";
	public static final String TYPE_CIK_CJEL_nev = "TEXT";
	public static final String TYPE_CIK_AFA_nev = "TEXT";
	public static final String TYPE_CIK_AFA_ertek = "TEXT";
	public static final String TYPE_CIK_VTSZ_id = "TEXT";
	public static final String TYPE_CIK_CIK_id = "TEXT";
	public static final String TYPE_CIK_CIK_nev = "TEXT";
	public static final String TYPE_CIK_CIK_csopbes = "TEXT";
	public static final String TYPE_CIK_CIK_fixar = "TEXT";
	public static final String TYPE_CIK_KESZ_m = "TEXT";
	public static final String TYPE_CIK_CIK_jov = "TEXT";
	public static final String TYPE_CIK_CIK_ado = "TEXT";
	public static final String TYPE_CIKISZKISZ_id = "TEXT";
	
	public CikktorzsTable() throws IllegalAccessException, IllegalArgumentException, NotFoundColumnTypeException, NotFoundPrimaryKeyColumnNameException {
		super(CikktorzsTable.tableName);
	}

	@Override
	protected Boolean hasAutoIncrementPrimaryKey() {
		// Returning true marks this table's primary key as auto-incremented for BaseTable.
		return true;
	}
	
	@Override
	protected Boolean hasEndAlertDialog() {
		return true;
	}
	
	@Override
	protected String getRealTableName() {
		return "Cikktörzs";
	}
	
	@Override
	protected String getRequestURL() {
		// The requestType query parameter selects which table the server returns.
		return VevoiTablet.APP_URL + "/MobileCore.php?requestType=OFFLINE_GETCIKKTORZS_REQUEST";
	}
	
	@Override
	protected String[] getIndexedColumns() {
		// Only cikkszam is listed, which is the column every join and item filter in this class
		// uses.
		String[] indexedColumns = {CikktorzsTable.CM_CIK_CIK_id};
		return indexedColumns;
	}
	
	/**
	 * Returns item rows for one item number, or for several when isList is true, each joined with
	 * its partnerArTipusId price, its type '1' price and its pallet price. In list mode cikkid is
	 * a comma-separated list. LIMIT 1 is added only in single mode, so one id gives at most one
	 * row even if price rows repeat.
	 */
	public JSONArray getByCikkId(SQLiteDatabase db, String cikkid , String partnerArTipusId,boolean isList,Context context) {
		StringBuilder sqlSb = new StringBuilder();
		// urendelesek is a column that is always empty. The CASE yields '0' when no type-1 price
		// row joined, because a NULL artipusid fails the comparison.
		sqlSb.append("select cikk.*,ar1.*,'' as urendelesek,CASE WHEN ar2.artipusid = '1' THEN ar2.nettoEgysegar ELSE '0' END as BESZAR_AKTAR_n,raklapAr.* from ");
		sqlSb.append(CikktorzsTable.tableName);
		sqlSb.append(" cikk left join ");
		sqlSb.append("CIK_AR");
		sqlSb.append(" ar1 on ");
		sqlSb.append("cikk." + CikktorzsTable.CM_CIK_CIK_id);
		sqlSb.append(" = ");
		sqlSb.append("ar1.cikk_id");
		sqlSb.append(" left join ");
		sqlSb.append("CIK_AR");
		sqlSb.append(" ar2 on ");
		sqlSb.append("(cikk." + CikktorzsTable.CM_CIK_CIK_id);
		sqlSb.append(" = ");
		sqlSb.append("ar2.cikk_id AND ar2.artipusid = '1')");
		sqlSb.append(" left join ");
		sqlSb.append("CIK_RAKLAP_AR");
		sqlSb.append(" raklapAr on ");
		sqlSb.append("cikk." + CikktorzsTable.CM_CIK_CIK_id);
		sqlSb.append(" = ");
		sqlSb.append("raklapAr.cikk_id");
		sqlSb.append(" where ");
		if(isList) {
			// Example: cikkid "'A1', B'2" becomes IN ( 'A1','B''2' ).
			sqlSb.append("cikk." + CikktorzsTable.CM_CIK_CIK_id + " IN ( " + sqlTextList(cikkid) + " )");
		}
		else {
			sqlSb.append("cikk." + CikktorzsTable.CM_CIK_CIK_id + " = '" + sqlText(cikkid) + "'");
		}
		sqlSb.append(" AND ");
		// ar1 is tested in WHERE, not in its ON clause, so items with no price of the partner type
		// are dropped and this left join filters like an inner join.
		sqlSb.append("ar1.artipusid = '" + sqlText(partnerArTipusId) + "'" + (isList ? "" : " LIMIT 1"));
		
		return getAllRow(db, sqlSb.toString());
	}
	
	/**
	 * Searches items by name, ANDs the optional filters into one WHERE string, and returns at most
	 * 100 rows sorted by termekNev. An empty string turns a filter off. Null for
	 * TABLETPAR_rendfcikkszkereso, szakraktarSzuro, cikkCsoportNev, akcioSzuro or either Boolean
	 * throws NullPointerException when it is tested.
	 */
	public JSONArray getOsszetettByTermekNev(SQLiteDatabase db, String nev , String partnerArTipusId, 
			String cikkCsoportNev, String cikkCsoportId,
			Boolean justTapadoAndGongyoleg,String beszarArTipusId,String TABLETPAR_rendfcikkszkereso, String akcioSzuro, 
			String szakraktarSzuro, Boolean csakRaktarKeszlettel) throws IllegalAccessException, IllegalArgumentException, NotFoundColumnTypeException, NotFoundPrimaryKeyColumnNameException {
		
		String ccsStr = "";
		String ekezetitesStr = Utils.createEkezetites("cikk", CikktorzsTable.CM_CIK_CIK_nev, nev);	
				
		// Only the exact value "1" turns on the item-number match.
		if (TABLETPAR_rendfcikkszkereso.equals("1")) {
			// the search text is also matched against the item number; quotes are doubled for the SQL literal
			ekezetitesStr = "(" + Utils.createEkezetites("cikk", CikktorzsTable.CM_CIK_CIK_nev, nev) + " OR " 
							+ "cikk."  + CikktorzsTable.CM_CIK_CIK_id  + " LIKE '%" + String.valueOf(nev).replace("'", "''") + "%') ";
		}
		
		if(szakraktarSzuro.length() > 0){
			// This is ANDed after the name condition, which the parentheses above keep whole when
			// it contains OR.
			ekezetitesStr += " AND cikk." + CikktorzsTable.CM_CIKISZKISZ_id + " = '" + sqlText(szakraktarSzuro) + "'";
		}
		
		// A group name takes precedence over a group id. The group test is ANDed onto the name
		// and storage conditions, also when nev is empty.
		if(cikkCsoportNev.length() > 0) {
			String ccsCcsNev = Utils.createEkezetites("CCS", "CCS_nev", cikkCsoportNev);
			// CCS and CCSOP join the FROM list as a comma join, and the conditions below tie them
			// to cikk through CCSOP.CIK_id.
			ccsStr = "CCS,CCSOP";
			ekezetitesStr += " AND " + ccsCcsNev + " AND CCS.CCS_id";
			ekezetitesStr += " = CCSOP.CCS_id";
			ekezetitesStr += " AND CCSOP.CIK_id";
			ekezetitesStr += " = cikk." + CikktorzsTable.CM_CIK_CIK_id;
		} else if(cikkCsoportId.length() > 0) {
			ccsStr = "CCS,CCSOP";
			ekezetitesStr += " AND CCS.CCS_id";
			// Wildcards on both sides match the id as a substring, so cikkCsoportId "1" also
			// selects groups 10 and 21.
			ekezetitesStr += " LIKE '%" + sqlText(cikkCsoportId) + "%'";
			ekezetitesStr += " AND CCS.CCS_id";
			ekezetitesStr += " = CCSOP.CCS_id";
			ekezetitesStr += " AND CCSOP.CIK_id";
			ekezetitesStr += " = cikk." + CikktorzsTable.CM_CIK_CIK_id;
		} 
		
		if(ccsStr.length() > 0) {
			// The trailing comma separates the group tables from the entry that follows, giving
			// "CCS,CCSOP,CIK cikk".
			ccsStr += ",";
		}
		
		if(justTapadoAndGongyoleg) {
			// Keeps only items whose CJEL_id is T or G.
			ekezetitesStr += " AND (cikk." + CM_CIK_CJEL_id + " = 'T' OR cikk." + CM_CIK_CJEL_id + 
					" = 'G')";
		}
		
		if(akcioSzuro.length() > 0){
			ekezetitesStr += " AND ar1.kedvezmenyid = '" + sqlText(akcioSzuro) + "'";
		}
		
		if(csakRaktarKeszlettel) {
			// raktariKeszlet is stored as TEXT, so it is cast to NUMERIC before it is compared
			// with 0.
			ekezetitesStr += " AND cast(cikk.raktariKeszlet as NUMERIC) > 0";
		}
		
		String orderByLimitStr = " LIMIT 100";
		String extra = " ORDER BY termekNev";
		
		// cikkszam is selected first, ahead of cikk.*. ar1 is an inner join with the partner price
		// type in its ON clause, so items lacking that price are left out. ar2 uses
		// beszarArTipusId rather than the fixed '1' used in getByCikkId.
		String sql = "select " + CikktorzsTable.CM_CIK_CIK_id + ", cikk.*,ar1.*,'' as urendelesek,CASE WHEN ar2.artipusid = '"+sqlText(beszarArTipusId)+"' THEN ar2.nettoEgysegar ELSE '0' END as BESZAR_AKTAR_n ," +
				"raklapAr.* from " + ccsStr + CikktorzsTable.tableName + " cikk " +
				" join CIK_AR ar1 on (cikk." + CikktorzsTable.CM_CIK_CIK_id + " = ar1." + 
				"cikk_id AND ar1.artipusid = '" + sqlText(partnerArTipusId) +"') " + 
				" left join CIK_RAKLAP_AR raklapAr on cikk." + CikktorzsTable.CM_CIK_CIK_id + " = raklapAr." + 
				"cikk_id left join CIK_AR ar2 on (cikk." + CikktorzsTable.CM_CIK_CIK_id + " = ar2." + 
				"cikk_id AND ar2.artipusid = '" + sqlText(beszarArTipusId) +"') " + "where " 
				+ ekezetitesStr + extra + orderByLimitStr;	
		return getAllRow(db, sql);
	}
	
	/**
	 * Doubles single quotes for use inside a '...' literal, and the caller adds the quotes.
	 * String.valueOf turns null into the text null, so a null value is compared as 'null'.
	 */
	private static String sqlText(String value) {
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * Rebuilds a comma-separated list as quoted SQL literals. Each part is trimmed. If it is
	 * already wrapped in single quotes, the wrapper is removed and doubled quotes are undone
	 * before sqlText escapes it again, so quoted and bare values give the same output. Empty input
	 * yields ''.
	 */
	private static String sqlTextList(String values) {
		StringBuilder sb = new StringBuilder();
		for (String part : String.valueOf(values).split(",")) {
			String v = part.trim();
			if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) {
				v = v.substring(1, v.length() - 1).replace("''", "'");
			}
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append('\'').append(sqlText(v)).append('\'');
		}
		return sb.toString();
	}
	
	
}
