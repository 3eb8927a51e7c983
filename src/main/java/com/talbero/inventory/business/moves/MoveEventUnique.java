package com.talbero.inventory.business.moves;

/**
/** An Entity implementation that extends MoveEventUniqueHbr
/**/
@SuppressWarnings("serial")
public class MoveEventUnique extends MoveEventUniqueHbr {               
  /**
   * Public no-argument constructor. The id stays null until setMveuId is called.
   */
  public MoveEventUnique() {} 


}
