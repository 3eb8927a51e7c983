package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HandlingReasonEnum extends AtomizedEnum {

  public static HandlingReasonEnum getEnum(String inName) {
    return (HandlingReasonEnum) getEnum(HandlingReasonEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(HandlingReasonEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(HandlingReasonEnum.class);
  }

  public static Collection getList() {
    return getEnumList(HandlingReasonEnum.class);
  }

  public static Iterator iterator() {
    return iterator(HandlingReasonEnum.class);
  }

  protected HandlingReasonEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
               String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  @Override
  public String getMappingClassName() {
    return "com.talbero.inventory.persistence.atoms.UserTypeHandlingReasonEnum";
  }
}
