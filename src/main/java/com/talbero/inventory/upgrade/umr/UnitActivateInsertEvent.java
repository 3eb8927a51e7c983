/*
 * Supplies the event-specific values for inserting a unit-activate event. It reports no related
 * entity class, id or gkey. The event type is found in two steps: the operator gkey is looked up
 * from the row's complex gkey, then the UNIT_ACTIVATE event is looked up under that operator.
 */
package com.talbero.inventory.upgrade.umr;

import com.talbero.argo.business.atoms.EventEnum;

public class UnitActivateInsertEvent extends InsertEvents {

  @Override
  protected Object getRelatedEntityClass(IUeContext inUeContext) {
    return null;
  }

  @Override
  protected Object getRelatedEntityId(IUeContext inUeContext) {
    return null;
  }

  @Override
  protected Object getRelatedEntityGkey(IUeContext inUeContext) {
    return null;
  }

  @Override
  protected Object getEventTypeGkey(IUeContext inUeContext) {
    Object oprGkey = inUeContext.getOprGkey(inUeContext.getUeRow().getComplexGkey());
    return inUeContext.getEventGkey(oprGkey, EventEnum.UNIT_ACTIVATE.getKey());
  }
}
