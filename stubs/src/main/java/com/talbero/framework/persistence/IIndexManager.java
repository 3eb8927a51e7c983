package com.talbero.framework.persistence;

/** Stand-in for the host framework: adds database indexes (the "indexManager" bean is the DatabaseHelper). */
public interface IIndexManager {

  void addIndex(String inTableName, String inIndexName, String[] inColumnNames);
}
