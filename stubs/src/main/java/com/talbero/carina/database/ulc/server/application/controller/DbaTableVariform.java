package com.talbero.carina.database.ulc.server.application.controller;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;

/** Stand-in for the host framework: the database-admin table of an entity; its only query field here is its key field. */
public class DbaTableVariform {
  private final MetafieldId _keyField;

  public DbaTableVariform(String inEntityName, Object inLabel, MetafieldId inKeyField, MetafieldIdList inParents) {
    _keyField = inKeyField;
  }

  public MetafieldIdList getQueryFields(Object inRequestContext) {
    MetafieldIdList fields = new MetafieldIdList();
    fields.add(_keyField);
    return fields;
  }
}
