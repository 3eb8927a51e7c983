/*
 * Concrete id type that takes its fields and equality from MoveEventUniqueIdHbr.
 */
package com.talbero.inventory.business.moves;

public class MoveEventUniqueId extends MoveEventUniqueIdHbr {               
  public MoveEventUniqueId() {} 


}
