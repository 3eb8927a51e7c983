package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LoadingSlotStateEnum extends AtomizedEnum {

  public static LoadingSlotStateEnum getEnum(String inName) {
    return (LoadingSlotStateEnum) getEnum(LoadingSlotStateEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(LoadingSlotStateEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(LoadingSlotStateEnum.class);
  }

  public static Collection getList() {
    return getEnumList(LoadingSlotStateEnum.class);
  }

  public static Iterator iterator() {
    return iterator(LoadingSlotStateEnum.class);
  }

  protected LoadingSlotStateEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
               String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  @Override
  public String getMappingClassName() {
    return "com.talbero.inventory.persistence.atoms.UserTypeLoadingSlotStateEnum";
  }
}
