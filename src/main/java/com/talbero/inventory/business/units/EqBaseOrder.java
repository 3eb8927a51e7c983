package com.talbero.inventory.business.units;

/**
 * An equipment order (booking, EDO, ERO...): the tallies count the units received against it and
 * the units assigned to it.
 */
public class EqBaseOrder extends EqBaseOrderHbr {

  public void incrementTallyRcvCount() {
    setEqboTallyRcv(Long.valueOf(count(getEqboTallyRcv()) + 1));
  }

  public void decrementTallyRcvCount() {
    if (count(getEqboTallyRcv()) > 0) {
      setEqboTallyRcv(Long.valueOf(count(getEqboTallyRcv()) - 1));
    }
  }

  /** Takes the unit off the received tally when it was received against this order. */
  public void decrementTallyRcv(Unit inUnit) {
    if (inUnit != null && equals(inUnit.getDepartureOrder())) {
      decrementTallyRcvCount();
    }
  }

  public void decrementUECount() {
    if (count(getEqboTallyUe()) > 0) {
      setEqboTallyUe(Long.valueOf(count(getEqboTallyUe()) - 1));
    }
  }

  void incrementUECount() {
    setEqboTallyUe(Long.valueOf(count(getEqboTallyUe()) + 1));
  }

  private static long count(Long inTally) {
    return inTally == null ? 0L : inTally.longValue();
  }
}
