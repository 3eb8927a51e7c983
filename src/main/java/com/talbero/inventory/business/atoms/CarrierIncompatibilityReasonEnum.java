package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CarrierIncompatibilityReasonEnum extends AtomizedEnum {

  public static CarrierIncompatibilityReasonEnum getEnum(String inName) {
    return (CarrierIncompatibilityReasonEnum) getEnum(CarrierIncompatibilityReasonEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(CarrierIncompatibilityReasonEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(CarrierIncompatibilityReasonEnum.class);
  }

  public static Collection getList() {
    return getEnumList(CarrierIncompatibilityReasonEnum.class);
  }

  public static Iterator iterator() {
    return iterator(CarrierIncompatibilityReasonEnum.class);
  }

  protected CarrierIncompatibilityReasonEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
               String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  @Override
  public String getMappingClassName() {
    return "com.talbero.inventory.persistence.atoms.UserTypeCarrierIncompatibilityReasonEnum";
  }
}
