package com.talbero.inventory.business.units.attach;

/**
 * Thrown when equipment is attached in a role that does not fit the classes of the two equipments.
 */
public class InvalidateRoleException extends RuntimeException {

  public InvalidateRoleException(String inMessage) {
    super(inMessage);
  }
}
