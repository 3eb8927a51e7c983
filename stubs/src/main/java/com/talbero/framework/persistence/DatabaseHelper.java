package com.talbero.framework.persistence;

import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;

import javax.sql.DataSource;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host framework: the "dbHelper" bean: runs the module's SQL and schema changes
 * on the DataSource it is given, through spring-jdbc. What exists (tables, columns, keys, indexes)
 * is read from the JDBC metadata; schema changes are written in the dialect of the database.
 * It is also the "indexManager".
 */
public class DatabaseHelper implements IIndexManager {

  private DataSource _dataSource;

  public DataSource getDataSource() {
    return _dataSource;
  }

  public void setDataSource(DataSource inDataSource) {
    _dataSource = inDataSource;
  }

  private JdbcTemplate jt() {
    return new JdbcTemplate(_dataSource);
  }

  private Object meta(ConnectionCallback inCallback) {
    return jt().execute(inCallback);
  }

  public String getUrl() {
    return (String) meta(new ConnectionCallback() {
      public Object doInConnection(Connection inConnection) throws SQLException {
        return inConnection.getMetaData().getURL();
      }
    });
  }

  public DatabaseType databaseType() {
    String product = (String) meta(new ConnectionCallback() {
      public Object doInConnection(Connection inConnection) throws SQLException {
        return inConnection.getMetaData().getDatabaseProductName().toUpperCase();
      }
    });
    return product.contains("ORACLE") ? DatabaseType.ORACLE : product.contains("MICROSOFT") || product.contains("SQL SERVER")
        ? DatabaseType.SQLSERVER : product.contains("MYSQL") || product.contains("MARIADB") ? DatabaseType.MYSQL
        : DatabaseType.POSTGRES;
  }

  public boolean isDatabaseType(DatabaseType inType) {
    return databaseType() == inType;
  }

  public void execute(String inSql) {
    jt().execute(inSql);
  }

  public int jtUpdate(String inSql) {
    return jt().update(inSql);
  }

  public int updateForObject(String inSql) {
    return jt().update(inSql);
  }

  public Object queryForObject(String inSql, Class inRequiredType) {
    return jt().queryForObject(inSql, inRequiredType);
  }

  public List<Map<String, Object>> queryForList(String inSql) {
    return jt().queryForList(inSql);
  }

  public void truncateTable(String inTable) {
    execute("TRUNCATE TABLE " + inTable);
  }

  /** The database's literal for a boolean column value. */
  public String getBoolValueString(Boolean inValue) {
    boolean on = Boolean.TRUE.equals(inValue);
    return databaseType() == DatabaseType.POSTGRES ? String.valueOf(on) : on ? "1" : "0";
  }

  /** Rows of one table's metadata (columns, keys or indexes), each as a map of upper-cased column labels. */
  private interface MetaQuery {
    ResultSet query(DatabaseMetaData inMeta, String inTable) throws SQLException;
  }

  private List<Map<String, Object>> metaRows(final String inTable, final MetaQuery inQuery) {
    return (List<Map<String, Object>>) meta(new ConnectionCallback() {
      public Object doInConnection(Connection inConnection) throws SQLException {
        DatabaseMetaData md = inConnection.getMetaData();
        String table = md.storesUpperCaseIdentifiers() ? inTable.toUpperCase()
            : md.storesLowerCaseIdentifiers() ? inTable.toLowerCase() : inTable;
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        ResultSet rs = inQuery.query(md, table);
        try {
          while (rs.next()) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
              row.put(rs.getMetaData().getColumnLabel(i).toUpperCase(), rs.getObject(i));
            }
            rows.add(row);
          }
        } finally {
          rs.close();
        }
        return rows;
      }
    });
  }

  private List<Map<String, Object>> columns(String inTable) {
    return metaRows(inTable, new MetaQuery() {
      public ResultSet query(DatabaseMetaData inMeta, String inT) throws SQLException {
        return inMeta.getColumns(null, null, inT, null);
      }
    });
  }

  private Map<String, Object> column(String inTable, String inColumn) {
    for (Map<String, Object> row : columns(inTable)) {
      if (inColumn.equalsIgnoreCase((String) row.get("COLUMN_NAME"))) {
        return row;
      }
    }
    return null;
  }

  public boolean tableExists(String inTable) {
    return !metaRows(inTable, new MetaQuery() {
      public ResultSet query(DatabaseMetaData inMeta, String inT) throws SQLException {
        return inMeta.getTables(null, null, inT, null);
      }
    }).isEmpty();
  }

  public boolean columnExists(String inTable, String inColumn) {
    return column(inTable, inColumn) != null;
  }

  public String columnType(String inTable, String inColumn) {
    Map<String, Object> c = column(inTable, inColumn);
    return c == null ? null : (String) c.get("TYPE_NAME");
  }

  public int getVarcharTypeColumnSize(String inTable, String inColumn) {
    Map<String, Object> c = column(inTable, inColumn);
    return c == null ? 0 : ((Number) c.get("COLUMN_SIZE")).intValue();
  }

  public boolean isColumnNullable(String inTable, String inColumn) {
    Map<String, Object> c = column(inTable, inColumn);
    return c != null && ((Number) c.get("NULLABLE")).intValue() == DatabaseMetaData.columnNullable;
  }

  private String modify(String inTable, String inColumn, String inDefinition) {
    DatabaseType type = databaseType();
    return "ALTER TABLE " + inTable + (type == DatabaseType.ORACLE ? " MODIFY (" + inColumn + " " + inDefinition + ")"
        : type == DatabaseType.MYSQL ? " MODIFY " + inColumn + " " + inDefinition
        : type == DatabaseType.SQLSERVER ? " ALTER COLUMN " + inColumn + " " + inDefinition
        : " ALTER COLUMN " + inColumn + " TYPE " + inDefinition);
  }

  /** PostgreSQL and Oracle change the type alone, keeping the column's NOT NULL (and refuse it here); MySQL and SQL Server redefine the column, so it is written again. */
  public void alterVarcharColumnLength(String inTable, String inColumn, int inLength) {
    DatabaseType db = databaseType();
    String type = db == DatabaseType.ORACLE ? "VARCHAR2" : "VARCHAR";
    boolean redefined = db == DatabaseType.MYSQL || db == DatabaseType.SQLSERVER;
    execute(modify(inTable, inColumn, type + "(" + inLength + ")" + (redefined && !isColumnNullable(inTable, inColumn) ? " NOT NULL" : "")));
  }

  public void alterLongToDouble(String inTable, String inColumn) {
    DatabaseType type = databaseType();
    execute(modify(inTable, inColumn, type == DatabaseType.ORACLE ? "NUMBER" : type == DatabaseType.SQLSERVER ? "FLOAT"
        : "DOUBLE PRECISION"));
  }

  public void makeColumnNullable(String inTable, String inColumn) {
    DatabaseType type = databaseType();
    if (type == DatabaseType.POSTGRES) {
      execute("ALTER TABLE " + inTable + " ALTER COLUMN " + inColumn + " DROP NOT NULL");
    } else {
      execute(modify(inTable, inColumn, (type == DatabaseType.ORACLE ? "" : columnType(inTable, inColumn) + sizeOf(inTable, inColumn) + " ") + "NULL"));
    }
  }

  /** Fills the column's nulls with the default value, then makes it not nullable. */
  public void makeColumnNotNullable(String inTable, String inColumn, String inDefaultValue) {
    jt().update("UPDATE " + inTable + " SET " + inColumn + " = ? WHERE " + inColumn + " IS NULL", new Object[]{inDefaultValue});
    DatabaseType type = databaseType();
    if (type == DatabaseType.POSTGRES) {
      execute("ALTER TABLE " + inTable + " ALTER COLUMN " + inColumn + " SET NOT NULL");
    } else {
      execute(modify(inTable, inColumn, (type == DatabaseType.ORACLE ? "" : columnType(inTable, inColumn) + sizeOf(inTable, inColumn) + " ") + "NOT NULL"));
    }
  }

  private String sizeOf(String inTable, String inColumn) {
    return columnType(inTable, inColumn).toUpperCase().contains("CHAR") ? "(" + getVarcharTypeColumnSize(inTable, inColumn) + ")" : "";
  }

  /** Groups metadata rows by a name column into the ordered list of their column names. */
  private static Map<String, List<String>> byName(List<Map<String, Object>> inRows, String inNameKey, String inColumnKey) {
    Map<String, List<String>> found = new LinkedHashMap<String, List<String>>();
    for (Map<String, Object> row : inRows) {
      String name = (String) row.get(inNameKey);
      if (name != null && row.get(inColumnKey) != null) {
        List<String> cols = found.get(name);
        if (cols == null) {
          cols = new ArrayList<String>();
          found.put(name, cols);
        }
        cols.add(((String) row.get(inColumnKey)).toUpperCase());
      }
    }
    return found;
  }

  private static String named(Map<String, List<String>> inByName, String[] inColumnNames) {
    List<String> wanted = new ArrayList<String>();
    for (String c : inColumnNames) {
      wanted.add(c.toUpperCase());
    }
    for (Map.Entry<String, List<String>> e : inByName.entrySet()) {
      if (e.getValue().equals(wanted)) {
        return e.getKey();
      }
    }
    return null;
  }

  /** Of rows with CONSTRAINT_NAME and COLUMN_NAME (ordered by position), the constraint over exactly those columns. */
  public static String getConstraintNameByColumnNames(String[] inColumnNames, List<Map<String, Object>> inConstraints) {
    return named(byName(inConstraints, "CONSTRAINT_NAME", "COLUMN_NAME"), inColumnNames);
  }

  private Map<String, List<String>> indexes(String inTable, final boolean inUnique) {
    return byName(metaRows(inTable, new MetaQuery() {
      public ResultSet query(DatabaseMetaData inMeta, String inT) throws SQLException {
        return inMeta.getIndexInfo(null, null, inT, inUnique, false);
      }
    }), "INDEX_NAME", "COLUMN_NAME");
  }

  public String findFKConstraintNameByColumnNames(String inTable, String[] inColumnNames) {
    return named(byName(metaRows(inTable, new MetaQuery() {
      public ResultSet query(DatabaseMetaData inMeta, String inT) throws SQLException {
        return inMeta.getImportedKeys(null, null, inT);
      }
    }), "FK_NAME", "FKCOLUMN_NAME"), inColumnNames);
  }

  public String findPKConstraintNameByColumnNames(String inTable, String[] inColumnNames) {
    return named(byName(metaRows(inTable, new MetaQuery() {
      public ResultSet query(DatabaseMetaData inMeta, String inT) throws SQLException {
        return inMeta.getPrimaryKeys(null, null, inT);
      }
    }), "PK_NAME", "COLUMN_NAME"), inColumnNames);
  }

  public String findUniqueConstraintNameByColumnNames(String inTable, String[] inColumnNames) {
    return named(indexes(inTable, true), inColumnNames);
  }

  /** The name of the index over exactly those columns, or null. */
  public String indexExists(String inTable, String[] inColumnNames) {
    return named(indexes(inTable, false), inColumnNames);
  }

  public boolean indexExists(String inTable, String inIndexName) {
    for (String name : indexes(inTable, false).keySet()) {
      if (name.equalsIgnoreCase(inIndexName)) {
        return true;
      }
    }
    return false;
  }

  public void addIndex(String inTable, String inIndexName, String[] inColumnNames) {
    execute("CREATE INDEX " + inIndexName + " ON " + inTable + " (" + list(inColumnNames) + ")");
  }

  public void dropIndexIfExists(String inTable, String[] inColumnNames) {
    String index = indexExists(inTable, inColumnNames);
    if (index != null) {
      DatabaseType type = databaseType();
      execute(type == DatabaseType.MYSQL || type == DatabaseType.SQLSERVER ? "DROP INDEX " + index + " ON " + inTable
          : "DROP INDEX " + index);
    }
  }

  private void dropConstraint(String inTable, String inConstraint, String inMysqlKind) {
    if (inConstraint != null) {
      execute("ALTER TABLE " + inTable + (databaseType() == DatabaseType.MYSQL ? " DROP " + inMysqlKind + " "
          : " DROP CONSTRAINT ") + inConstraint);
    }
  }

  public void dropFKConstraintByColumnNames(String inTable, String[] inColumnNames) {
    dropConstraint(inTable, findFKConstraintNameByColumnNames(inTable, inColumnNames), "FOREIGN KEY");
  }

  /** Drops the foreign key or unique constraint over exactly those columns. */
  public void dropConstraintByColumnNames(String inTable, String[] inColumnNames) {
    dropFKConstraintByColumnNames(inTable, inColumnNames);
    dropConstraint(inTable, findUniqueConstraintNameByColumnNames(inTable, inColumnNames), "INDEX");
  }

  private static String list(String[] inColumnNames) {
    return Arrays.toString(inColumnNames).replace("[", "").replace("]", "");
  }

  public void addUniqueConstraint(String inTable, String[] inColumnNames, String inConstraintName) {
    execute("ALTER TABLE " + inTable + " ADD CONSTRAINT " + inConstraintName + " UNIQUE (" + list(inColumnNames) + ")");
  }

  public void addFKConstraint(String inTable, String[] inColumnNames, String inRefTable, String[] inRefColumnNames,
                              String inConstraintName) {
    execute("ALTER TABLE " + inTable + " ADD CONSTRAINT " + inConstraintName + " FOREIGN KEY (" + list(inColumnNames)
        + ") REFERENCES " + inRefTable + " (" + list(inRefColumnNames) + ")");
  }

  /** The statement that disables (or enables) one foreign key; null on MySQL, which cannot do it per constraint. */
  public String getDisableFKStatement(String inTable, String inConstraintName, boolean inDisable) {
    DatabaseType type = databaseType();
    if (type == DatabaseType.ORACLE) {
      return "ALTER TABLE " + inTable + (inDisable ? " DISABLE" : " ENABLE") + " CONSTRAINT " + inConstraintName;
    } else if (type == DatabaseType.SQLSERVER) {
      return "ALTER TABLE " + inTable + (inDisable ? " NOCHECK" : " WITH CHECK CHECK") + " CONSTRAINT " + inConstraintName;
    }
    return null;
  }

  public void disableTableFK(String inTable, boolean inDisable) {
    for (String fk : byName(metaRows(inTable, new MetaQuery() {
      public ResultSet query(DatabaseMetaData inMeta, String inT) throws SQLException {
        return inMeta.getImportedKeys(null, null, inT);
      }
    }), "FK_NAME", "FKCOLUMN_NAME").keySet()) {
      String sql = getDisableFKStatement(inTable, fk, inDisable);
      if (sql != null) {
        execute(sql);
      }
    }
  }
}
