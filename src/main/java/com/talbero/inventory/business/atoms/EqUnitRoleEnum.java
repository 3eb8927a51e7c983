package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EqUnitRoleEnum extends AtomizedEnum {

  public static EqUnitRoleEnum getEnum(String inName) {
    return (EqUnitRoleEnum) getEnum(EqUnitRoleEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(EqUnitRoleEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(EqUnitRoleEnum.class);
  }

  public static Collection getList() {
    return getEnumList(EqUnitRoleEnum.class);
  }

  public static Iterator iterator() {
    return iterator(EqUnitRoleEnum.class);
  }

  protected EqUnitRoleEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
               String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  @Override
  public String getMappingClassName() {
    return "com.talbero.inventory.persistence.atoms.UserTypeEqUnitRoleEnum";
  }
}
