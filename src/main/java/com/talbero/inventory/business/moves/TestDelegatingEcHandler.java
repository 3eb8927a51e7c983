package com.talbero.inventory.business.moves;

import com.talbero.community.message.Message;

import org.jetbrains.annotations.NotNull;

/**
 * Adds no behaviour. Calls pass straight to DelegatingEcHandler, which wraps the given target
 * handler.
 */
public class TestDelegatingEcHandler extends DelegatingEcHandler {
  public TestDelegatingEcHandler(@NotNull IEcHandler inTargetEcHandler) {
    super(inTargetEcHandler);
  }

  // Expose a method as public so that UT can call this.
  @Override
  public boolean isDischargeBentoToBeForwardedToXps(Message inMsg) {
    return super.isDischargeBentoToBeForwardedToXps(inMsg);
  }
}
