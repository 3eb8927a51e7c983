package com.talbero.inventory.business.units;

import com.talbero.framework.util.BizViolation;

/**
 * An update applied to each unit of a combo in turn.
 */
public abstract class AbstractUnitUpdate {

  public abstract void apply(Unit inUnit) throws BizViolation;
}
