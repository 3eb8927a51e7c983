/*
 * Defines a fixed set of named audit outcomes as constants of the framework's AtomizedEnum base
 * class. Each constant is built once, when the class is initialised, from a key and two resource
 * keys. Static helpers hand lookups and listings to the base class, and an override names the
 * persistence-side type as a string.
 */
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CarrierInventoryAuditResultEnum extends AtomizedEnum {

  /**
   * Every constant here follows one pattern: the key equals the field name, and the two resource
   * keys are "atom.CarrierInventoryAuditResultEnum." plus that key plus ".description" or ".code".
   * The last three arguments, background colour, foreground colour and icon path, are empty
   * strings.
   */
  public static final CarrierInventoryAuditResultEnum UFV_CREATED = new CarrierInventoryAuditResultEnum("UFV_CREATED", "atom.CarrierInventoryAuditResultEnum.UFV_CREATED.description", "atom.CarrierInventoryAuditResultEnum.UFV_CREATED.code", "", "", "");
  public static final CarrierInventoryAuditResultEnum UFV_CREATE_FAILED = new CarrierInventoryAuditResultEnum("UFV_CREATE_FAILED", "atom.CarrierInventoryAuditResultEnum.UFV_CREATE_FAILED.description", "atom.CarrierInventoryAuditResultEnum.UFV_CREATE_FAILED.code", "", "", "");
  public static final CarrierInventoryAuditResultEnum UFV_DELETED = new CarrierInventoryAuditResultEnum("UFV_DELETED", "atom.CarrierInventoryAuditResultEnum.UFV_DELETED.description", "atom.CarrierInventoryAuditResultEnum.UFV_DELETED.code", "", "", "");
  public static final CarrierInventoryAuditResultEnum UFV_FACILITY_UPDATE_FAILED = new CarrierInventoryAuditResultEnum("UFV_FACILITY_UPDATE_FAILED", "atom.CarrierInventoryAuditResultEnum.UFV_FACILITY_UPDATE_FAILED.description", "atom.CarrierInventoryAuditResultEnum.UFV_FACILITY_UPDATE_FAILED.code", "", "", "");
  public static final CarrierInventoryAuditResultEnum UFV_POSITION_UPDATED = new CarrierInventoryAuditResultEnum("UFV_POSITION_UPDATED", "atom.CarrierInventoryAuditResultEnum.UFV_POSITION_UPDATED.description", "atom.CarrierInventoryAuditResultEnum.UFV_POSITION_UPDATED.code", "", "", "");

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
    // The name is returned as plain text, so renaming or moving that persistence class is not
    // caught by the compiler, and this string must be changed along with it.
    return "com.talbero.inventory.persistence.atoms.UserTypeCarrierInventoryAuditResultEnum";
  }
}
