/*
 * Lists the events that can cause a carrier inventory audit entry, as constants of the framework's
 * AtomizedEnum base class, created once when the class is initialised. Callers reach them either
 * through the public fields or through the static helpers. Each helper passes this class's literal
 * to an inherited static method of the same name, so lookups and listings are made for this type.
 * getMappingClassName ties the type to a persistence-layer class named by string.
 */
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CarrierInventoryAuditTriggerEnum extends AtomizedEnum {

  /**
   * ADD_AFTER shows the pattern every constant here keeps: key "ADD_AFTER", description key
   * "atom.CarrierInventoryAuditTriggerEnum.ADD_AFTER.description" and code key
   * "atom.CarrierInventoryAuditTriggerEnum.ADD_AFTER.code", with the three display arguments left
   * empty. A new constant needs a unique field name and keys built the same way.
   */
  public static final CarrierInventoryAuditTriggerEnum ADD_AFTER = new CarrierInventoryAuditTriggerEnum("ADD_AFTER", "atom.CarrierInventoryAuditTriggerEnum.ADD_AFTER.description", "atom.CarrierInventoryAuditTriggerEnum.ADD_AFTER.code", "", "", "");
  public static final CarrierInventoryAuditTriggerEnum ADD_BEFORE = new CarrierInventoryAuditTriggerEnum("ADD_BEFORE", "atom.CarrierInventoryAuditTriggerEnum.ADD_BEFORE.description", "atom.CarrierInventoryAuditTriggerEnum.ADD_BEFORE.code", "", "", "");
  public static final CarrierInventoryAuditTriggerEnum CARRIER_VISIT_DELETE = new CarrierInventoryAuditTriggerEnum("CARRIER_VISIT_DELETE", "atom.CarrierInventoryAuditTriggerEnum.CARRIER_VISIT_DELETE.description", "atom.CarrierInventoryAuditTriggerEnum.CARRIER_VISIT_DELETE.code", "", "", "");
  public static final CarrierInventoryAuditTriggerEnum DISCHARGE_PLAN_CANCEL = new CarrierInventoryAuditTriggerEnum("DISCHARGE_PLAN_CANCEL", "atom.CarrierInventoryAuditTriggerEnum.DISCHARGE_PLAN_CANCEL.description", "atom.CarrierInventoryAuditTriggerEnum.DISCHARGE_PLAN_CANCEL.code", "", "", "");
  public static final CarrierInventoryAuditTriggerEnum DISCHARGE_PLAN_CREATE = new CarrierInventoryAuditTriggerEnum("DISCHARGE_PLAN_CREATE", "atom.CarrierInventoryAuditTriggerEnum.DISCHARGE_PLAN_CREATE.description", "atom.CarrierInventoryAuditTriggerEnum.DISCHARGE_PLAN_CREATE.code", "", "", "");
  public static final CarrierInventoryAuditTriggerEnum DISCHARGE_PLAN_UPDATE = new CarrierInventoryAuditTriggerEnum("DISCHARGE_PLAN_UPDATE", "atom.CarrierInventoryAuditTriggerEnum.DISCHARGE_PLAN_UPDATE.description", "atom.CarrierInventoryAuditTriggerEnum.DISCHARGE_PLAN_UPDATE.code", "", "", "");
  public static final CarrierInventoryAuditTriggerEnum EDI_DISCHARGE_LIST = new CarrierInventoryAuditTriggerEnum("EDI_DISCHARGE_LIST", "atom.CarrierInventoryAuditTriggerEnum.EDI_DISCHARGE_LIST.description", "atom.CarrierInventoryAuditTriggerEnum.EDI_DISCHARGE_LIST.code", "", "", "");
  public static final CarrierInventoryAuditTriggerEnum EDI_LOAD_LIST = new CarrierInventoryAuditTriggerEnum("EDI_LOAD_LIST", "atom.CarrierInventoryAuditTriggerEnum.EDI_LOAD_LIST.description", "atom.CarrierInventoryAuditTriggerEnum.EDI_LOAD_LIST.code", "", "", "");
  public static final CarrierInventoryAuditTriggerEnum EDI_STOW = new CarrierInventoryAuditTriggerEnum("EDI_STOW", "atom.CarrierInventoryAuditTriggerEnum.EDI_STOW.description", "atom.CarrierInventoryAuditTriggerEnum.EDI_STOW.code", "", "", "");
  public static final CarrierInventoryAuditTriggerEnum LOAD_PLAN_CANCEL = new CarrierInventoryAuditTriggerEnum("LOAD_PLAN_CANCEL", "atom.CarrierInventoryAuditTriggerEnum.LOAD_PLAN_CANCEL.description", "atom.CarrierInventoryAuditTriggerEnum.LOAD_PLAN_CANCEL.code", "", "", "");
  public static final CarrierInventoryAuditTriggerEnum LOAD_PLAN_CREATE = new CarrierInventoryAuditTriggerEnum("LOAD_PLAN_CREATE", "atom.CarrierInventoryAuditTriggerEnum.LOAD_PLAN_CREATE.description", "atom.CarrierInventoryAuditTriggerEnum.LOAD_PLAN_CREATE.code", "", "", "");
  public static final CarrierInventoryAuditTriggerEnum LOAD_PLAN_UPDATE = new CarrierInventoryAuditTriggerEnum("LOAD_PLAN_UPDATE", "atom.CarrierInventoryAuditTriggerEnum.LOAD_PLAN_UPDATE.description", "atom.CarrierInventoryAuditTriggerEnum.LOAD_PLAN_UPDATE.code", "", "", "");
  public static final CarrierInventoryAuditTriggerEnum SHIFT_AFTER = new CarrierInventoryAuditTriggerEnum("SHIFT_AFTER", "atom.CarrierInventoryAuditTriggerEnum.SHIFT_AFTER.description", "atom.CarrierInventoryAuditTriggerEnum.SHIFT_AFTER.code", "", "", "");
  public static final CarrierInventoryAuditTriggerEnum SHIFT_BEFORE = new CarrierInventoryAuditTriggerEnum("SHIFT_BEFORE", "atom.CarrierInventoryAuditTriggerEnum.SHIFT_BEFORE.description", "atom.CarrierInventoryAuditTriggerEnum.SHIFT_BEFORE.code", "", "", "");
  public static final CarrierInventoryAuditTriggerEnum SHIFT_ON_BOARD_PLAN_CANCEL = new CarrierInventoryAuditTriggerEnum("SHIFT_ON_BOARD_PLAN_CANCEL", "atom.CarrierInventoryAuditTriggerEnum.SHIFT_ON_BOARD_PLAN_CANCEL.description", "atom.CarrierInventoryAuditTriggerEnum.SHIFT_ON_BOARD_PLAN_CANCEL.code", "", "", "");
  public static final CarrierInventoryAuditTriggerEnum SHIFT_ON_BOARD_PLAN_CREATE = new CarrierInventoryAuditTriggerEnum("SHIFT_ON_BOARD_PLAN_CREATE", "atom.CarrierInventoryAuditTriggerEnum.SHIFT_ON_BOARD_PLAN_CREATE.description", "atom.CarrierInventoryAuditTriggerEnum.SHIFT_ON_BOARD_PLAN_CREATE.code", "", "", "");
  public static final CarrierInventoryAuditTriggerEnum SHIFT_ON_BOARD_UPDATE = new CarrierInventoryAuditTriggerEnum("SHIFT_ON_BOARD_UPDATE", "atom.CarrierInventoryAuditTriggerEnum.SHIFT_ON_BOARD_UPDATE.description", "atom.CarrierInventoryAuditTriggerEnum.SHIFT_ON_BOARD_UPDATE.code", "", "", "");
  public static final CarrierInventoryAuditTriggerEnum SNX_UNIT_IMPORT = new CarrierInventoryAuditTriggerEnum("SNX_UNIT_IMPORT", "atom.CarrierInventoryAuditTriggerEnum.SNX_UNIT_IMPORT.description", "atom.CarrierInventoryAuditTriggerEnum.SNX_UNIT_IMPORT.code", "", "", "");
  public static final CarrierInventoryAuditTriggerEnum USER_LCL = new CarrierInventoryAuditTriggerEnum("USER_LCL", "atom.CarrierInventoryAuditTriggerEnum.USER_LCL.description", "atom.CarrierInventoryAuditTriggerEnum.USER_LCL.code", "", "", "");
  public static final CarrierInventoryAuditTriggerEnum VESSEL_DISCHARGE_THROUGH_UI = new CarrierInventoryAuditTriggerEnum("VESSEL_DISCHARGE_THROUGH_UI", "atom.CarrierInventoryAuditTriggerEnum.VESSEL_DISCHARGE_THROUGH_UI.description", "atom.CarrierInventoryAuditTriggerEnum.VESSEL_DISCHARGE_THROUGH_UI.code", "", "", "");
  public static final CarrierInventoryAuditTriggerEnum VESSEL_DIVERT = new CarrierInventoryAuditTriggerEnum("VESSEL_DIVERT", "atom.CarrierInventoryAuditTriggerEnum.VESSEL_DIVERT.description", "atom.CarrierInventoryAuditTriggerEnum.VESSEL_DIVERT.code", "", "", "");
  public static final CarrierInventoryAuditTriggerEnum VESSEL_LOAD_THROUGH_UI = new CarrierInventoryAuditTriggerEnum("VESSEL_LOAD_THROUGH_UI", "atom.CarrierInventoryAuditTriggerEnum.VESSEL_LOAD_THROUGH_UI.description", "atom.CarrierInventoryAuditTriggerEnum.VESSEL_LOAD_THROUGH_UI.code", "", "", "");

  /**
   * The class literal passed here is the only thing that ties the inherited lookup to this type.
   * The cast narrows the inherited result so callers get a CarrierInventoryAuditTriggerEnum
   * without casting it themselves.
   */
  public static CarrierInventoryAuditTriggerEnum getEnum(String inName) {
    return (CarrierInventoryAuditTriggerEnum) getEnum(CarrierInventoryAuditTriggerEnum.class, inName);
  }

  /**
   * Returns a raw Map, so callers get keys and values as Object and must cast them themselves.
   */
  public static Map getEnumMap() {
    return getEnumMap(CarrierInventoryAuditTriggerEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(CarrierInventoryAuditTriggerEnum.class);
  }

  /**
   * Makes the same inherited getEnumList call as getEnumList above and only declares a wider
   * return type. Both methods give the same result, so a caller needing List operations should use
   * getEnumList.
   */
  public static Collection getList() {
    return getEnumList(CarrierInventoryAuditTriggerEnum.class);
  }

  /**
   * Returns a raw Iterator, so each element comes back as Object and callers must cast it to this
   * class.
   */
  public static Iterator iterator() {
    return iterator(CarrierInventoryAuditTriggerEnum.class);
  }

  /**
   * Being protected, the constructor can be called only from this class, its subclasses and the
   * same package. Outside code therefore cannot add values at run time, and the constants above
   * are the only ones this class creates. The arguments go to the base class unchanged and in the
   * same order.
   */
  protected CarrierInventoryAuditTriggerEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
               String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  /**
   * Names the persistence class by its fully qualified name in the persistence.atoms package,
   * following the "UserType" plus class-name pattern. A rename there must be copied here by hand,
   * because the compiler does not check the string.
   */
  @Override
  public String getMappingClassName() {
    return "com.talbero.inventory.persistence.atoms.UserTypeCarrierInventoryAuditTriggerEnum";
  }
}
