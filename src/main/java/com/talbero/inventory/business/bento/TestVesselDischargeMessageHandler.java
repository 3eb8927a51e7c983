/*
 * Exposes the vessel discharge handler's internal steps for tests through public overrides, nearly
 * all of which call the base class with their arguments unchanged. Tests can then drive parsing,
 * pre- and post-processing, per-container discharge, twin validation and handling, replanning
 * checks, work-instruction cancellation and crane or POW status updates one at a time rather than
 * only through processBentoMessage. Only two members add behaviour: the apron block name is fixed
 * to "APRN", and one extra method runs the replan flagging with its third argument held at false.
 */
package com.talbero.inventory.business.bento;

import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.argo.business.xps.model.WorkShift;
import com.talbero.community.bento.BentoNode;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.atoms.TimeFrameEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.handler.HatchClerkData;
import com.talbero.spatial.business.model.AbstractBin;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TestVesselDischargeMessageHandler extends VesselDischargeMessageHandler {

  /**
   * Parsing fills inOutHCDataList, which is the list the per-container and twin methods below then
   * work on.
   */
  @Override
  public int parseBentoMessage(
      @NotNull BentoNode inRequest, @NotNull BentoNode inOutResponse,
      @NotNull List<HatchClerkData> inOutHCDataList) {
    return super.parseBentoMessage(inRequest, inOutResponse, inOutHCDataList);
  }

  /**
   * Full entry point; calling it runs the whole flow the separate overrides expose step by step.
   */
  @Override
  public void processBentoMessage(@NotNull BentoNode inRequest, @NotNull BentoNode inOutResponse) {
    super.processBentoMessage(inRequest, inOutResponse);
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

  @Override
  public int handleDischargeContainer(
      @NotNull HatchClerkData inHcData, @NotNull List<HatchClerkData> inHcDataList) {
    return super.handleDischargeContainer(inHcData, inHcDataList);
  }

  @Override
  public void handleDischargeFromWrongPow(@NotNull List<HatchClerkData> inHcDataList) {
    super.handleDischargeFromWrongPow(inHcDataList);
  }

  @Override
  public void deTwinWorkInstruction(@NotNull HatchClerkData inHcData) {
    super.deTwinWorkInstruction(inHcData);
  }

  /**
   * isDischargeFromWrongPow only tests the list, while handleDischargeFromWrongPow acts on it, so
   * tests can check the condition before triggering its handling.
   */
  @Override
  public boolean isDischargeFromWrongPow(@NotNull List<HatchClerkData> inHcDataList) {
    return super.isDischargeFromWrongPow(inHcDataList);
  }

  @Override
  public int dischargeToExternalTruck(@NotNull HatchClerkData inHcData) {
    return super.dischargeToExternalTruck(inHcData);
  }

  @Override
  public boolean shouldReplanMove(@NotNull HatchClerkData inHcData) {
    return super.shouldReplanMove(inHcData);
  }

  @Override
  public boolean cancelWorkInstruction(@NotNull WorkInstruction inWI, boolean inSetAssignedChassis) {
    return super.cancelWorkInstruction(inWI, inSetAssignedChassis);
  }

  @Override
  public boolean shouldReplanTwinMove(
      @NotNull HatchClerkData inHcData1, @NotNull HatchClerkData inHcData2) {
    return super.shouldReplanTwinMove(inHcData1, inHcData2);
  }

  /**
   * A null chosen slot is allowed, and any BizViolation from the base class propagates unchanged
   * to the test.
   */
  @Override
  public LocPosition handleSwapFloatingPosition(
      @Nullable LocPosition inChosenSlot, @NotNull HatchClerkData inHcData,
      @NotNull TimeFrameEnum inDeckingTimeFrame,
      boolean inDoingTwinDischarge) throws BizViolation {
    return super.handleSwapFloatingPosition(inChosenSlot, inHcData, inDeckingTimeFrame,
        inDoingTwinDischarge);
  }

  @Override
  public boolean dischargeYardBinValidForN4(@NotNull AbstractBin inBin) {
    return super.dischargeYardBinValidForN4(inBin);
  }

  @Override
  public boolean shouldBentoResponseIncludePlan() {
    return super.shouldBentoResponseIncludePlan();
  }

  @Override
  public boolean shouldSendMsgToECN4() {
    return super.shouldSendMsgToECN4();
  }

  /**
   * validateTwinContainers only checks whether two entries can be discharged as a twin; handleTwin
   * then processes that pair.
   */
  @Override
  public boolean validateTwinContainers(
      @NotNull HatchClerkData inHcData1, @NotNull HatchClerkData inHcData2) {
    return super.validateTwinContainers(inHcData1, inHcData2);
  }

  @Override
  public int handleTwin(@NotNull HatchClerkData inHcData1, @NotNull HatchClerkData inHcData2) {
    return super.handleTwin(inHcData1, inHcData2);
  }

  /**
   * The list order passed in is what the base class treats as the actual work sequence.
   */
  @Override
  public void setWiActualSequence(@NotNull List<WorkInstruction> inOrderedWiList) {
    super.setWiActualSequence(inOrderedWiList);
  }

  @Override
  public void findAndDeleteExtraMoves(@NotNull WorkInstruction inWi) {
    super.findAndDeleteExtraMoves(inWi);
  }

  @Override
  public WorkShift findMyCraneShift(int inCraneRef, @NotNull String inVesselCode) {
    return super.findMyCraneShift(inCraneRef, inVesselCode);
  }

  @Override
  public void completeCraneEntry(@NotNull Che inCrane) {
    super.completeCraneEntry(inCrane);
  }

  @Override
  public void updatePowQcStatus(
      int inWhichTask, @NotNull Unit inContainer, @NotNull PointOfWork inPOW) {
    super.updatePowQcStatus(inWhichTask, inContainer, inPOW);
  }

  @Override
  public void updateVesselLiftHistoryFlagsIfNeeded(@NotNull HatchClerkData inHcData) {
    super.updateVesselLiftHistoryFlagsIfNeeded(inHcData);
  }

  /**
   * A fixed name keeps tests independent of how the apron block would otherwise be resolved.
   */
  @Override
  protected String getApronBlockName() {
    return "APRN";
  }

  /**
   * Reaches the replan flagging for a twin pair with the third argument always false, so that path
   * cannot be switched from a test.
   */
  public void testFlagForReplanIfRequired(
      @NotNull HatchClerkData inHcData1, @NotNull HatchClerkData inHcData2) {
    flagForReplanIfRequired(inHcData1, inHcData2, false);
  }

}
