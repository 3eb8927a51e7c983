package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class YardStowRqmntEnum extends AtomizedEnum {

  public static YardStowRqmntEnum getEnum(String inName) {
    return (YardStowRqmntEnum) getEnum(YardStowRqmntEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(YardStowRqmntEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(YardStowRqmntEnum.class);
  }

  public static Collection getList() {
    return getEnumList(YardStowRqmntEnum.class);
  }

  public static Iterator iterator() {
    return iterator(YardStowRqmntEnum.class);
  }

  protected YardStowRqmntEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
               String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  @Override
  public String getMappingClassName() {
    return "com.talbero.inventory.persistence.atoms.UserTypeYardStowRqmntEnum";
  }
}
