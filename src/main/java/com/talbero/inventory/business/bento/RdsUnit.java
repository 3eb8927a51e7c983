/*
 * Holds one container ID for the RDS service, with an optional twin ID and a flag that is true
 * only when the two-argument constructor is used.
 */
package com.talbero.inventory.business.bento;

public class RdsUnit {

  protected final String _containerId;
  protected final String _twinId;
  protected final boolean _shouldDeckAsTwin;

  public RdsUnit(String inContainerId, String inTwinId) {
    _containerId = inContainerId;
    _twinId = inTwinId;
    _shouldDeckAsTwin = true;
  }

  public RdsUnit(String inContainerId) {
    _containerId = inContainerId;
    // Without a twin, the twin ID is an empty string rather than null.
    _twinId = "";
    _shouldDeckAsTwin = false;
  }

}
