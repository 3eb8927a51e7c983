package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DoorDirectionEnum extends AtomizedEnum {

  public static DoorDirectionEnum getEnum(String inName) {
    return (DoorDirectionEnum) getEnum(DoorDirectionEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(DoorDirectionEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(DoorDirectionEnum.class);
  }

  public static Collection getList() {
    return getEnumList(DoorDirectionEnum.class);
  }

  public static Iterator iterator() {
    return iterator(DoorDirectionEnum.class);
  }

  protected DoorDirectionEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
               String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  @Override
  public String getMappingClassName() {
    return "com.talbero.inventory.persistence.atoms.UserTypeDoorDirectionEnum";
  }
}
