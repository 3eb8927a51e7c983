/*
 * Declares one lookup that returns the positionables visible for the given bins within a time
 * frame.
 */
package com.talbero.inventory.business.api;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.util.position.IPositionable;
import java.io.Serializable;
import java.util.List;

/**
 * Finds what the yard and carriers show at positions.
 */
public interface IPositionableFinder {

  /**
   * inKeysAreYardStacks tells whether inOwningBinGkeys are yard stack keys; inFieldList picks the
   * fields to load.
   */
  List<IPositionable> getVisiblePositionablesForUnitFacilityVisit(List<Serializable> inOwningBinGkeys, TimeFrame inTimeFrame, MetafieldIdList inFieldList, boolean inKeysAreYardStacks);
}
