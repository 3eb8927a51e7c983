/*
 * Lets tests call the cross-docking EC message handler's parsing, lifecycle hooks, per-container
 * processing, work-instruction refinement and ECN4 messaging check. Each override is declared
 * public and delegates unchanged to the base class, so behaviour matches the production handler.
 */
package com.talbero.inventory.business.bento;

import com.talbero.community.bento.BentoNode;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.handler.HatchClerkData;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TestXDEcMessageHandler extends XDEcMessageHandler {
  @Override
  public int parseBentoMessage(
      @NotNull BentoNode inRequest, @NotNull BentoNode inOutResponse,
      @NotNull List<HatchClerkData> inOutHCDataList) {
    return super.parseBentoMessage(inRequest, inOutResponse, inOutHCDataList);
  }

  @Override
  public int onPreProcess(@NotNull List<HatchClerkData> inHCDataList) {
    return super.onPreProcess(inHCDataList);
  }

  @Override
  public int onPostProcess(int inResult) {
    return super.onPostProcess(inResult);
  }

  @Override
  public int processContainer(
      @NotNull HatchClerkData inHCData, @NotNull List<HatchClerkData> inHCDataList) {
    return super.processContainer(inHCData, inHCDataList);
  }

  /**
   * A null twin work instruction is passed on as is, so tests can refine a single move or a
   * twinned pair.
   */
  @Override
  public boolean refineWorkInstructions(@NotNull WorkInstruction inWorkInstruction,
      @Nullable WorkInstruction inWorkInstructionTwin) {
    return super.refineWorkInstructions(inWorkInstruction, inWorkInstructionTwin);
  }

  /**
   * Exposes the base class's decision on whether to send a message to ECN4, without altering it.
   */
  @Override
  public boolean shouldSendMsgToECN4() {
    return super.shouldSendMsgToECN4();
  }
}
