/*
 * Defines a closed set of named reasons as AtomizedEnum constants, each created once at class
 * load. Every lookup method hands this class to the inherited static helpers, which work from that
 * class, so all lookups see the same constants.
 */
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CarrierIncompatibilityReasonEnum extends AtomizedEnum {

  /**
   * Each constant passes its key, then description and code resource keys built from that key,
   * then empty strings for the background colour, foreground colour and icon path.
   */
  public static final CarrierIncompatibilityReasonEnum PIN_MISMATCHED = new CarrierIncompatibilityReasonEnum("PIN_MISMATCHED", "atom.CarrierIncompatibilityReasonEnum.PIN_MISMATCHED.description", "atom.CarrierIncompatibilityReasonEnum.PIN_MISMATCHED.code", "", "", "");
  public static final CarrierIncompatibilityReasonEnum RAIL_CONES_NEEDED = new CarrierIncompatibilityReasonEnum("RAIL_CONES_NEEDED", "atom.CarrierIncompatibilityReasonEnum.RAIL_CONES_NEEDED.description", "atom.CarrierIncompatibilityReasonEnum.RAIL_CONES_NEEDED.code", "", "", "");
  public static final CarrierIncompatibilityReasonEnum RAIL_CONES_NEED_LOCKING = new CarrierIncompatibilityReasonEnum("RAIL_CONES_NEED_LOCKING", "atom.CarrierIncompatibilityReasonEnum.RAIL_CONES_NEED_LOCKING.description", "atom.CarrierIncompatibilityReasonEnum.RAIL_CONES_NEED_LOCKING.code", "", "", "");
  public static final CarrierIncompatibilityReasonEnum RAIL_CONES_NEED_REMOVING = new CarrierIncompatibilityReasonEnum("RAIL_CONES_NEED_REMOVING", "atom.CarrierIncompatibilityReasonEnum.RAIL_CONES_NEED_REMOVING.description", "atom.CarrierIncompatibilityReasonEnum.RAIL_CONES_NEED_REMOVING.code", "", "", "");
  public static final CarrierIncompatibilityReasonEnum RAIL_CONES_NEED_UNLOCKING = new CarrierIncompatibilityReasonEnum("RAIL_CONES_NEED_UNLOCKING", "atom.CarrierIncompatibilityReasonEnum.RAIL_CONES_NEED_UNLOCKING.description", "atom.CarrierIncompatibilityReasonEnum.RAIL_CONES_NEED_UNLOCKING.code", "", "", "");

  /**
   * The cast holds because the lookup is made with this class.
   */
  public static CarrierIncompatibilityReasonEnum getEnum(String inName) {
    return (CarrierIncompatibilityReasonEnum) getEnum(CarrierIncompatibilityReasonEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(CarrierIncompatibilityReasonEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(CarrierIncompatibilityReasonEnum.class);
  }

  /**
   * Returns the same result as getEnumList, typed as a Collection.
   */
  public static Collection getList() {
    return getEnumList(CarrierIncompatibilityReasonEnum.class);
  }

  public static Iterator iterator() {
    return iterator(CarrierIncompatibilityReasonEnum.class);
  }

  /**
   * Protected, so new constants come only from this class or a subclass.
   */
  protected CarrierIncompatibilityReasonEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
               String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  @Override
  public String getMappingClassName() {
    // Names the persistence user-type class as a string, so this class has no compile-time
    // reference to it.
    return "com.talbero.inventory.persistence.atoms.UserTypeCarrierIncompatibilityReasonEnum";
  }
}
