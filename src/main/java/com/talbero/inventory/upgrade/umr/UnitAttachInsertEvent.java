/*
 * Supplies the values for a unit-attach event. The related entity class is always "Unit". The
 * event type comes from the row's attach event type id, looked up under the operator of the row's
 * complex.
 */
package com.talbero.inventory.upgrade.umr;

public class UnitAttachInsertEvent extends InsertEvents {

  private static final String UNIT = "Unit";

  @Override
  protected Object getRelatedEntityClass(IUeContext inUeContext) {
    return UNIT;
  }

  /**
   * For accessory-on-chassis rows, both id and gkey point at the related unit. Otherwise the id is
   * the master unit id, while the gkey is the row's own unit gkey.
   */
  @Override
  protected Object getRelatedEntityId(IUeContext inUeContext) {
    return inUeContext.getUeRow().isAcryOnChs() ?
        inUeContext.getUeRow().getRelatedUnitId() :
        inUeContext.getUeRow().getMasterUnitId();
  }

  @Override
  protected Object getRelatedEntityGkey(IUeContext inUeContext) {
    return inUeContext.getUeRow().isAcryOnChs() ?
        inUeContext.getUeRow().getRelatedUnitGkey() :
        inUeContext.getUeRow().getUnitGkey();
  }

  @Override
  protected Object getEventTypeGkey(IUeContext inUeContext) {
    Object oprGkey = inUeContext.getOprGkey(inUeContext.getUeRow().getComplexGkey());
    return inUeContext.getEventGkey(oprGkey, inUeContext.getUeRow().getAttachEventTypeId());
  }
}
