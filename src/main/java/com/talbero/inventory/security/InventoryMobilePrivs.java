/*
 * Declares privileges for three mobile areas as constants: yard inspection, reefer monitoring and
 * yard inventory. Each constant is built once, when the class is initialised, by passing
 * PrivilegeFactory.valueOf a key string identical to the constant's name. Each area has a base
 * privilege, such as MOBILE_YARD_INSPECTION, followed by sub-privileges whose keys add a suffix to
 * the base name. The class holds nothing but these fields.
 */
package com.talbero.inventory.security;

import com.talbero.security.authorization.IPrivilege;
import com.talbero.security.authorization.PrivilegeFactory;

public class InventoryMobilePrivs {

  /**
   * The private constructor leaves the class usable only through its static constants.
   */
  private InventoryMobilePrivs() {
  }

  /**
   * The yard inspection group has fifteen constants, the base plus fourteen sub-privileges.
   * Editing a quoted string changes the key passed to valueOf, not just the label, so the string
   * and the constant name should be changed together.
   */
  public static final IPrivilege MOBILE_YARD_INSPECTION = PrivilegeFactory.valueOf("MOBILE_YARD_INSPECTION");
  public static final IPrivilege MOBILE_YARD_INSPECTION_CTRDAMAGE = PrivilegeFactory.valueOf("MOBILE_YARD_INSPECTION_CTRDAMAGE");
  public static final IPrivilege MOBILE_YARD_INSPECTION_REEFER = PrivilegeFactory.valueOf("MOBILE_YARD_INSPECTION_REEFER");
  public static final IPrivilege MOBILE_YARD_INSPECTION_GENSET = PrivilegeFactory.valueOf("MOBILE_YARD_INSPECTION_GENSET");
  public static final IPrivilege MOBILE_YARD_INSPECTION_OVERSIZE = PrivilegeFactory.valueOf("MOBILE_YARD_INSPECTION_OVERSIZE");
  public static final IPrivilege MOBILE_YARD_INSPECTION_PLACARDS = PrivilegeFactory.valueOf("MOBILE_YARD_INSPECTION_PLACARDS");
  public static final IPrivilege MOBILE_YARD_INSPECTION_PLACARDCHECK = PrivilegeFactory.valueOf("MOBILE_YARD_INSPECTION_PLACARDCHECK");
  public static final IPrivilege MOBILE_YARD_INSPECTION_SEALS = PrivilegeFactory.valueOf("MOBILE_YARD_INSPECTION_SEALS");
  public static final IPrivilege MOBILE_YARD_INSPECTION_BUNDLES = PrivilegeFactory.valueOf("MOBILE_YARD_INSPECTION_BUNDLES");
  public static final IPrivilege MOBILE_YARD_INSPECTION_CSC = PrivilegeFactory.valueOf("MOBILE_YARD_INSPECTION_CSC");
  public static final IPrivilege MOBILE_YARD_INSPECTION_WEIGHTS = PrivilegeFactory.valueOf("MOBILE_YARD_INSPECTION_WEIGHTS");
  public static final IPrivilege MOBILE_YARD_INSPECTION_GRADES = PrivilegeFactory.valueOf("MOBILE_YARD_INSPECTION_GRADES");
  public static final IPrivilege MOBILE_YARD_INSPECTION_MANDR = PrivilegeFactory.valueOf("MOBILE_YARD_INSPECTION_MANDR");
  public static final IPrivilege MOBILE_YARD_INSPECTION_RECSERVICE = PrivilegeFactory.valueOf("MOBILE_YARD_INSPECTION_RECSERVICE");
  public static final IPrivilege MOBILE_YARD_INSPECTION_UNIT_FLEX_FIELDS = PrivilegeFactory.valueOf("MOBILE_YARD_INSPECTION_UNIT_FLEX_FIELDS");

  /**
   * The reefer monitoring group has eleven constants, the base plus ten sub-privileges, each keyed
   * by its own name.
   */
  public static final IPrivilege MOBILE_REEFER_MONITOR = PrivilegeFactory.valueOf("MOBILE_REEFER_MONITOR");
  public static final IPrivilege MOBILE_REEFER_MONITOR_TIMES = PrivilegeFactory.valueOf("MOBILE_REEFER_MONITOR_TIMES");
  public static final IPrivilege MOBILE_REEFER_MONITOR_VENTS = PrivilegeFactory.valueOf("MOBILE_REEFER_MONITOR_VENTS");
  public static final IPrivilege MOBILE_REEFER_MONITOR_HUMIDITY = PrivilegeFactory.valueOf("MOBILE_REEFER_MONITOR_HUMIDITY");
  public static final IPrivilege MOBILE_REEFER_MONITOR_CO2 = PrivilegeFactory.valueOf("MOBILE_REEFER_MONITOR_CO2");
  public static final IPrivilege MOBILE_REEFER_MONITOR_O2 = PrivilegeFactory.valueOf("MOBILE_REEFER_MONITOR_O2");
  public static final IPrivilege MOBILE_REEFER_MONITOR_SET_POINT = PrivilegeFactory.valueOf("MOBILE_REEFER_MONITOR_SET_POINT");
  public static final IPrivilege MOBILE_REEFER_MONITOR_GENSET = PrivilegeFactory.valueOf("MOBILE_REEFER_MONITOR_GENSET");
  public static final IPrivilege MOBILE_REEFER_MONITOR_LAST_TEMP = PrivilegeFactory.valueOf("MOBILE_REEFER_MONITOR_LAST_TEMP");
  public static final IPrivilege MOBILE_REEFER_MONITOR_POSITION = PrivilegeFactory.valueOf("MOBILE_REEFER_MONITOR_POSITION");
  public static final IPrivilege MOBILE_REEFER_MONITOR_MISC = PrivilegeFactory.valueOf("MOBILE_REEFER_MONITOR_MISC");

  /**
   * The yard inventory group has seven constants in all: the base and three sub-privileges here,
   * then three more below.
   */
  public static final IPrivilege MOBILE_YARD_INVENTORY = PrivilegeFactory.valueOf("MOBILE_YARD_INVENTORY");
  public static final IPrivilege MOBILE_YARD_INVENTORY_WHEELED = PrivilegeFactory.valueOf("MOBILE_YARD_INVENTORY_WHEELED");
  public static final IPrivilege MOBILE_YARD_INVENTORY_GROUNDED = PrivilegeFactory.valueOf("MOBILE_YARD_INVENTORY_GROUNDED");
  public static final IPrivilege MOBILE_YARD_INVENTORY_QUERY_UNIT = PrivilegeFactory.valueOf("MOBILE_YARD_INVENTORY_QUERY_UNIT");

  /**
   * The last three keys extend MOBILE_YARD_INVENTORY in the same way as those above.
   */
  public static final IPrivilege MOBILE_YARD_INVENTORY_GENSET = PrivilegeFactory.valueOf("MOBILE_YARD_INVENTORY_GENSET");
  public static final IPrivilege MOBILE_YARD_INVENTORY_CHASSIS = PrivilegeFactory.valueOf("MOBILE_YARD_INVENTORY_CHASSIS");
  public static final IPrivilege MOBILE_YARD_INVENTORY_BUNDLE = PrivilegeFactory.valueOf("MOBILE_YARD_INVENTORY_BUNDLE");

}
