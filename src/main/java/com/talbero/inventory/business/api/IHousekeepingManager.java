package com.talbero.inventory.business.api;

import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.spatial.business.model.block.AbstractBlock;

import java.util.Collection;

/**
 * Housekeeping of units in the yard.
 */
public interface IHousekeepingManager {

  /**
   * The visits of the block worth a housekeeping move (their planned move gains at least the threshold); null for no block.
   */
  Collection<UnitFacilityVisit> getHousekeepingListForBlock(AbstractBlock inBlock);
}
