package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UfvTransitStateEnum extends AtomizedEnum {

  public static UfvTransitStateEnum getEnum(String inName) {
    return (UfvTransitStateEnum) getEnum(UfvTransitStateEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(UfvTransitStateEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(UfvTransitStateEnum.class);
  }

  public static Collection getList() {
    return getEnumList(UfvTransitStateEnum.class);
  }

  public static Iterator iterator() {
    return iterator(UfvTransitStateEnum.class);
  }

  protected UfvTransitStateEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
               String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  @Override
  public String getMappingClassName() {
    return "com.talbero.inventory.persistence.atoms.UserTypeUfvTransitStateEnum";
  }
}
