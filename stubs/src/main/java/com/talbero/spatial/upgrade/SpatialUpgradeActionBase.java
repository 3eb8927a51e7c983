package com.talbero.spatial.upgrade;

/** Stand-in for the host framework: TODO. */
public abstract class SpatialUpgradeActionBase {
}
