package com.talbero.framework.persistence.util;

/** Stand-in for the host framework: database facts: row sizes are not known here (null); the database name of a MySQL JDBC url. */
public class DatabaseUtils {

  public static Integer getMaxRowSizeFromDatabase(String inTableName) {
    return null;
  }

  /** "jdbc:mysql://host:port/name?options" gives "name". */
  public static String getMysqlDbName(String inUrl) {
    String rest = inUrl.substring(inUrl.indexOf("//") + 2);
    rest = rest.substring(rest.indexOf('/') + 1);
    int q = rest.indexOf('?');
    return q < 0 ? rest : rest.substring(0, q);
  }
}
