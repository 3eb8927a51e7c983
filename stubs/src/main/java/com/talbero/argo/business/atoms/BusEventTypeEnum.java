package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the BusEventTypeEnum atom, real constants keyed by their names. */
public class BusEventTypeEnum extends AtomizedEnum {

  public static final BusEventTypeEnum DB_ENTITY_UPDATED = new BusEventTypeEnum("DB_ENTITY_UPDATED", "atom.BusEventTypeEnum.DB_ENTITY_UPDATED.description", "atom.BusEventTypeEnum.DB_ENTITY_UPDATED.code", "", "", "");
  public static final BusEventTypeEnum DB_ENTITY_CREATED = new BusEventTypeEnum("DB_ENTITY_CREATED", "atom.BusEventTypeEnum.DB_ENTITY_CREATED.description", "atom.BusEventTypeEnum.DB_ENTITY_CREATED.code", "", "", "");
  public static final BusEventTypeEnum DB_ENTITY_DELETED = new BusEventTypeEnum("DB_ENTITY_DELETED", "atom.BusEventTypeEnum.DB_ENTITY_DELETED.description", "atom.BusEventTypeEnum.DB_ENTITY_DELETED.code", "", "", "");

  public static BusEventTypeEnum getEnum(String inName) {
    return (BusEventTypeEnum) getEnum(BusEventTypeEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(BusEventTypeEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(BusEventTypeEnum.class);
  }

  public static Collection getList() {
    return getEnumList(BusEventTypeEnum.class);
  }

  public static Iterator iterator() {
    return iterator(BusEventTypeEnum.class);
  }

  protected BusEventTypeEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeBusEventTypeEnum";
  }
}
