package com.talbero.spatial.upgrade;

import com.talbero.framework.upgrade.AbstractUpgradeAction;

/** Stand-in for the host framework: the base of upgrades of spatial columns; there is no spatial database here, so no geometry metadata is made. */
public abstract class SpatialUpgradeActionBase extends AbstractUpgradeAction {

  protected void createGeometryMetadataIfNeeded(String inTable, String inColumn) {
  }
}
