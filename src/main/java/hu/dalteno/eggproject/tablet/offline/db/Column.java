/*
 * Holds one table column as BaseTable reads it by reflection: the name after the CM_ prefix, the
 * SQL column name, the SQL type and whether it is the primary key.
 */
package hu.dalteno.eggproject.tablet.offline.db;

/**
 * BaseTable creates one instance per CM_ field, in the order the field scan finds them.
 */
public class Column {
	private String variableName;
	private String dbName;
	private String dbType;
	private Boolean isPrimaryKey;

	public Column(String variableName, String dbName, String dbType, Boolean isPrimaryKey) {
		this.variableName = variableName;
		this.dbName = dbName;
		this.dbType = dbType;
		this.isPrimaryKey = isPrimaryKey;
	}

	public Boolean isPrimaryKey() {
		return isPrimaryKey;
	}

	public void setPrimaryKey(Boolean isPrimaryKey) {
		this.isPrimaryKey = isPrimaryKey;
	}

	public String getVariableName() {
		return variableName;
	}

	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public String getDbType() {
		return dbType;
	}

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}
}
