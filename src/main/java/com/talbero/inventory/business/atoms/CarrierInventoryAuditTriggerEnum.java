package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CarrierInventoryAuditTriggerEnum extends AtomizedEnum {

  public static CarrierInventoryAuditTriggerEnum getEnum(String inName) {
    return (CarrierInventoryAuditTriggerEnum) getEnum(CarrierInventoryAuditTriggerEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(CarrierInventoryAuditTriggerEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(CarrierInventoryAuditTriggerEnum.class);
  }

  public static Collection getList() {
    return getEnumList(CarrierInventoryAuditTriggerEnum.class);
  }

  public static Iterator iterator() {
    return iterator(CarrierInventoryAuditTriggerEnum.class);
  }

  protected CarrierInventoryAuditTriggerEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
               String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  @Override
  public String getMappingClassName() {
    return "com.talbero.inventory.persistence.atoms.UserTypeCarrierInventoryAuditTriggerEnum";
  }
}
