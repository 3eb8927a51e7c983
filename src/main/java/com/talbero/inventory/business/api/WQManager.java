package com.talbero.inventory.business.api;

import com.talbero.framework.util.BizViolation;

/**
 * Activates and deactivates work queues and tells what blocks an activation change (bean "WQManager").
 */
public interface WQManager {

  void setWQActivation(Long inWqGkey, boolean inWantActive, boolean inFlipReeferPower) throws BizViolation;
  boolean isWqWithReefersNeedingPowerFlip(Long inQueueGkey, boolean inWantActive);
  boolean isLoadQueueWithHolds(Long inQueueGkey);
  boolean isActivationChangeBlockedByAutoChe(Long inQueueGkey, boolean inWantActive);
}
