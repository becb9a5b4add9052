/*
 * Maps the PA table, the partner records of the offline SQLite store, and searches it by short
 * name. The search methods build SQL text with quote-escaped values and pass it to
 * BaseTable.getAllRow on a database handle the caller owns, capping each result at 15 rows. The
 * name searches OR together four LIKE tests: the term and its Utils.capitalize form, each checked
 * against the raw column and against the removeAccents form of it.
 */
package hu.dalteno.eggproject.tablet.offline.db.tables;

import android.database.sqlite.SQLiteDatabase;

import hu.dalteno.eggproject.tablet.offline.db.BaseTable;
import hu.dalteno.eggproject.tablet.offline.db.NotFoundColumnTypeException;
import hu.dalteno.eggproject.tablet.offline.db.NotFoundPrimaryKeyColumnNameException;
import hu.dalteno.eggproject.tablet.vevoi.VevoiTablet;

import org.json.JSONArray;

public class PartnertorzsTable extends BaseTable {

		public static final String tableName = "PA";
		/**
		 * The stored column names are readable words that differ from the constant names, so
		 * queries must use the constants' values. For example, CM_PA_PA_rnev is the column
		 * partnerRovidNev.
		 */
		public static final String CM_PA_PA_id = "azonosito";
		public static final String CM_PA_PA_nadosz = "nemzetiAdoszam";
		public static final String CM_PA_PA_adosz = "adoszam";
		public static final String CM_PA_PA_ajel = "adoAzonositoJel";
		public static final String CM_PU_PU_jfnsz = "jovedekiFizetesiNapokSzama";
		public static final String CM_PA_PA_rnev = "partnerRovidNev";
		/**
		 * PA_PT_id is the partner type column that getByPartnerRovidNev2 filters on with the value
		 * '1'.
		 */
		public static final String CM_PA_PT_id = "PA_PT_id";
		public static final String CM_PT_PT_nev = "partnerTipus";
		public static final String CM_PU_PU_kptilt = "keszpenzTiltas";
		public static final String CM_PU_PU_kpfigy = "keszpenzFigyeles";
		public static final String CM_PA_AT_id = "artipusid";
		public static final String CM_AT_nev = "artipus";
		public static final String CM_PU_FM_id = "fizetesiModId";
		public static final String CM_PU_PU_fnsz = "fizetesiNapokSzama";
		public static final String CM_PU_PU_jfm = "jovedekiFizetesiMod";
		public static final String CM_ENG_ENG_ert = "mukodesiEngedely";
		public static final String CM_BSZ_BSZ_vbsz = "bankSzamlaszam";
		public static final String CM_PA_PA_cjsz = "cegjegyzekszam";
		public static final String CM_SEK_nev = "sajatTelephely";
		public static final String CM_CIM_IV_irsz = "partnerCimIrsz";
		public static final String CM_IV_IV_var = "partnerCimVaros";
		public static final String CM_CIM_ut = "partnerCimUtca";
		public static final String CM_CIM_IV_irsz_IV_IV_var_CIM_ut = "partnerCime";
		public static final String CM_PA_PA_kp = "PA_PA_kp";
		public static final String TYPE_PA_PA_id = "TEXT";
		public static final String TYPE_PA_PA_nadosz = "TEXT";
		public static final String TYPE_PA_PA_adosz = "TEXT";
		public static final String TYPE_PA_PA_ajel = "TEXT";
		/**
		 * Only jovedekiFizetesiNapokSzama and jovedekiFizetesiMod are INTEGER; every other column
		 * is TEXT.
		 */
		public static final String TYPE_PU_PU_jfnsz = "INTEGER";
		public static final String TYPE_PA_PA_rnev = "TEXT";
		public static final String TYPE_PA_PT_id = "TEXT";
		public static final String TYPE_PT_PT_nev = "TEXT";
		public static final String TYPE_PU_PU_kptilt = "TEXT";
		public static final String TYPE_PU_PU_kpfigy = "TEXT";
		public static final String TYPE_PA_AT_id = "TEXT";
		public static final String TYPE_AT_nev = "TEXT";
		public static final String TYPE_PU_FM_id = "TEXT";
		public static final String TYPE_PU_PU_fnsz = "TEXT";
		public static final String TYPE_PU_PU_jfm = "INTEGER";
		public static final String TYPE_ENG_ENG_ert = "TEXT";
		public static final String TYPE_BSZ_BSZ_vbsz = "TEXT";
		public static final String TYPE_PA_PA_cjsz = "TEXT";
		public static final String TYPE_SEK_nev = "TEXT";
		public static final String TYPE_CIM_IV_irsz = "TEXT";
		public static final String TYPE_IV_IV_var = "TEXT";
		public static final String TYPE_CIM_ut = "TEXT";
		public static final String TYPE_CIM_IV_irsz_IV_IV_var_CIM_ut = "TEXT";
		public static final String TYPE_PA_PA_kp = "TEXT";
		public static final String PRIMARY_KEY = "PA_PA_id";
			

		public PartnertorzsTable() throws IllegalAccessException, IllegalArgumentException, NotFoundColumnTypeException, NotFoundPrimaryKeyColumnNameException {
			super(tableName);
		}

		@Override
		protected String getRealTableName() {
			return "Partnertörzs";
		}
		
		/**
		 * The only one of these tables that returns true here.
		 */
		@Override
		protected Boolean hasEndAlertDialog() {
			return true;
		}	
		
		@Override
		protected String getRequestURL() {
			return VevoiTablet.APP_URL+"MobileCore.php"+"?requestType=OFFLINE_GETPARTNERTORZS_REQUEST";
		}
		
		@Override
		protected Boolean hasAutoIncrementPrimaryKey() {
			return true;
		}
		
		// SQL expression of the column with the Hungarian accented letters replaced by plain ones
		private static String removeAccents(String column) {
			// The REPLACE( count must equal the number of letter pairs (20), or the SQL will not
			// parse. Only the column is stripped. A plain search term can match an accented name,
			// but an accented term gains nothing from this branch.
			return "REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE("
					+ column
					+ ", '\u00e1', 'a'), '\u00c1', 'A'), '\u00e9', 'e'), '\u00c9', 'E'), '\u00ed', 'i'), '\u00cd', 'I'), '\u00f3', 'o'), '\u00d3', 'O'), '\u00f6', 'o'), '\u00f5', 'o'), '\u0150', 'O'), '\u00d5', 'O'), '\u0151', 'o'), '\u00fa', 'u'), '\u00da', 'U'), '\u00fc', 'u'), '\u0170', 'U'), '\u0171', 'u'), '\u00d6', 'O'), '\u00dc', 'U')";
		}
		
		// Doubles single quotes so the value stays inside its SQL string literal
		private static String escapeSql(String value) {
			// For example, a'b becomes a''b, which SQLite reads back as a single quote inside the
			// literal. The LIKE wildcards % and _ are left as they are, so when typed into a
			// search term they still match any text.
			return value == null ? null : value.replace("'", "''");
		}
		
		/**
		 * Exact match on the PA_PA_kp column, not on azonosito. There is no ORDER BY, so the 15
		 * rows come in whatever order SQLite returns them.
		 */
		public JSONArray getById(SQLiteDatabase db, String PA_PA_kp) {
			
			return this.getAllRow(db, "select * from "+tableName+" where "+CM_PA_PA_kp+" = '"+escapeSql(PA_PA_kp)+"' " + " LIMIT 15");
			
			
		}
		
		/**
		 * Same four-way name search as getByPartnerRovidNev, but limited to rows whose PA_PT_id is
		 * the text '1'. The parentheses around the OR group make that type filter apply to every
		 * branch; without them it would bind only to the first LIKE.
		 */
		public JSONArray getByPartnerRovidNev2(SQLiteDatabase db, String partnerRovidNev) {
			
			return this.getAllRow(db, "select * from "+tableName+" where "+CM_PA_PT_id+" = '1' AND " + "("+CM_PA_PA_rnev+" LIKE '%"+escapeSql(partnerRovidNev)+"%'"
											+" OR "+removeAccents(CM_PA_PA_rnev)+" LIKE '%"+escapeSql(partnerRovidNev)+"%'"
											+" OR "+CM_PA_PA_rnev+" LIKE '%"+escapeSql(Utils.capitalize(partnerRovidNev))+"%'" 
											+"  OR "+removeAccents(CM_PA_PA_rnev)+" LIKE '%"+escapeSql(Utils.capitalize(partnerRovidNev))+"%')" + " LIMIT 15");
			
			
		}
		
		/**
		 * SQLite's LIKE ignores case for ASCII letters only. So the term kave misses the stored
		 * name Kávé Kft in the first test, but hits in the second, where removeAccents turns the
		 * column into Kave Kft. Case differences between accented letters, such as é against É,
		 * are not ignored by LIKE.
		 */
		public JSONArray getByPartnerRovidNev(SQLiteDatabase db, String partnerRovidNev) {
			
			return this.getAllRow(db, "select * from "+tableName+" where " + "("+CM_PA_PA_rnev+" LIKE '%"+escapeSql(partnerRovidNev)+"%'"
												+" OR "+removeAccents(CM_PA_PA_rnev)+" LIKE '%"+escapeSql(partnerRovidNev)+"%'"
												+" OR "+CM_PA_PA_rnev+" LIKE '%"+escapeSql(Utils.capitalize(partnerRovidNev))+"%'"
												+"  OR "+removeAccents(CM_PA_PA_rnev)+" LIKE '%"+escapeSql(Utils.capitalize(partnerRovidNev))+"%')" + " LIMIT 15");
			
			
		}
		
	}
