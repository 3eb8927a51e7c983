package com.talbero.framework.persistence;

/** Stand-in for the host framework: the kinds of database. */
public final class DatabaseType {

  public static final DatabaseType ORACLE = new DatabaseType("ORACLE");
  public static final DatabaseType SQLSERVER = new DatabaseType("SQLSERVER");
  public static final DatabaseType MYSQL = new DatabaseType("MYSQL");
  public static final DatabaseType POSTGRES = new DatabaseType("POSTGRES");

  private final String _name;

  private DatabaseType(String inName) {
    _name = inName;
  }

  public String toString() {
    return _name;
  }
}
