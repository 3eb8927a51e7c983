package com.talbero.xpscache;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the host framework: the XPS table id of each registered entity class. */
public class XpsDbManagerId {
  private static final Map<Class, Integer> TABLE_IDS = new HashMap<Class, Integer>();

  public static void registerEntity(Class inEntityClass, int inTableId) {
    TABLE_IDS.put(inEntityClass, inTableId);
  }

  /** The table id of the entity's class, or -1 when it was not registered. */
  public static int getTableId(Object inEntity) {
    Integer id = TABLE_IDS.get(inEntity.getClass());
    return id == null ? -1 : id;
  }
}
