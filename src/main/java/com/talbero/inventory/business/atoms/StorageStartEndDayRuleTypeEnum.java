package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StorageStartEndDayRuleTypeEnum extends AtomizedEnum {

  public static StorageStartEndDayRuleTypeEnum getEnum(String inName) {
    return (StorageStartEndDayRuleTypeEnum) getEnum(StorageStartEndDayRuleTypeEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(StorageStartEndDayRuleTypeEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(StorageStartEndDayRuleTypeEnum.class);
  }

  public static Collection getList() {
    return getEnumList(StorageStartEndDayRuleTypeEnum.class);
  }

  public static Iterator iterator() {
    return iterator(StorageStartEndDayRuleTypeEnum.class);
  }

  protected StorageStartEndDayRuleTypeEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
               String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  @Override
  public String getMappingClassName() {
    return "com.talbero.inventory.persistence.atoms.UserTypeStorageStartEndDayRuleTypeEnum";
  }
}
