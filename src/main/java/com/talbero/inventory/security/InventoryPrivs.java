/*
 * Resolves eleven inventory privileges once, when the class is initialised, through
 * PrivilegeFactory.valueOf. They cover rail and vessel moves to the yard, viewing and initialising
 * a visit's move count, inspecting a unit's bill of lading, line storage, power, routing and
 * storage, viewing observed placards, and updating a position to or from a protected yard
 * position. Callers read the static fields directly.
 */
package com.talbero.inventory.security;

import com.talbero.security.authorization.IPrivilege;
import com.talbero.security.authorization.PrivilegeFactory;

/**
 * Holds the inventory privilege constants only; each privilege id is the constant's name. The private constructor
 * prevents instances.
 */
public class InventoryPrivs {

  private InventoryPrivs() {
  }

  public static final IPrivilege ALLOW_RAIL_TO_YARD_MOVES = PrivilegeFactory.valueOf("ALLOW_RAIL_TO_YARD_MOVES");
  public static final IPrivilege ALLOW_VESSEL_TO_YARD_MOVES = PrivilegeFactory.valueOf("ALLOW_VESSEL_TO_YARD_MOVES");
  /**
   * Initialising and viewing the move count are separate privileges, so one can be granted without
   * the other.
   */
  public static final IPrivilege INITIALIZE_UFV_MOVE_COUNT = PrivilegeFactory.valueOf("INITIALIZE_UFV_MOVE_COUNT");
  public static final IPrivilege INSPECT_UNIT_BILL_OF_LADING = PrivilegeFactory.valueOf("INSPECT_UNIT_BILL_OF_LADING");
  public static final IPrivilege INSPECT_UNIT_LINE_STORAGE = PrivilegeFactory.valueOf("INSPECT_UNIT_LINE_STORAGE");
  public static final IPrivilege INSPECT_UNIT_POWER = PrivilegeFactory.valueOf("INSPECT_UNIT_POWER");
  public static final IPrivilege INSPECT_UNIT_ROUTING = PrivilegeFactory.valueOf("INSPECT_UNIT_ROUTING");
  public static final IPrivilege INSPECT_UNIT_STORAGE = PrivilegeFactory.valueOf("INSPECT_UNIT_STORAGE");
  public static final IPrivilege UNIT_OBSERVED_PLACARDS_VIEW = PrivilegeFactory.valueOf("UNIT_OBSERVED_PLACARDS_VIEW");
  public static final IPrivilege UNIT_UPDATE_POSITION_TO_FROM_PROTECTED_YARD_POSITION = PrivilegeFactory.valueOf("UNIT_UPDATE_POSITION_TO_FROM_PROTECTED_YARD_POSITION");
  public static final IPrivilege VIEW_UFV_MOVE_COUNT = PrivilegeFactory.valueOf("VIEW_UFV_MOVE_COUNT");
}
