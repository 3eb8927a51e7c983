package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CarrierInventoryAuditResultEnum extends AtomizedEnum {

  public static CarrierInventoryAuditResultEnum getEnum(String inName) {
    return (CarrierInventoryAuditResultEnum) getEnum(CarrierInventoryAuditResultEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(CarrierInventoryAuditResultEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(CarrierInventoryAuditResultEnum.class);
  }

  public static Collection getList() {
    return getEnumList(CarrierInventoryAuditResultEnum.class);
  }

  public static Iterator iterator() {
    return iterator(CarrierInventoryAuditResultEnum.class);
  }

  protected CarrierInventoryAuditResultEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
               String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  @Override
  public String getMappingClassName() {
    return "com.talbero.inventory.persistence.atoms.UserTypeCarrierInventoryAuditResultEnum";
  }
}
