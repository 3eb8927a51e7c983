package com.talbero.inventory.business.units;

import com.talbero.framework.business.Roastery;
import com.talbero.inventory.business.api.UnitFinder;

/**
 * What the unit classes share: the finder of units and their visits.
 */
public abstract class UnitBase {

  public static UnitFinder getFndr() {
    return (UnitFinder) Roastery.getBean("unitFinder");
  }
}
