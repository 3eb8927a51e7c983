/*
 * Gives AbstractEcMessageHandler a concrete form for tests. The lifecycle hooks (parsing,
 * pre-processing, per-container processing and post-processing) are stubs that return 0 and touch
 * neither their inputs nor the response. Every other override is declared public and passes its
 * arguments straight to the base class, so tests can call the inherited decking, plan-response and
 * alarm logic directly. The one exception is the expert-decker request builder, which always asks
 * the base class not to update the work instruction.
 */
package com.talbero.inventory.business.bento;

import com.talbero.argo.business.atoms.EcAlarmTypeEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.community.bento.BentoNode;
import com.talbero.inventory.business.atoms.TimeFrameEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.handler.HatchClerkData;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TestAbstractEcMessageHandler extends AbstractEcMessageHandler {

  /**
   * Returns 0 without reading the request or filling inOutHCDataList, so any test relying on
   * parsed hatch clerk data must build that list itself.
   */
  @Override
  protected int parseBentoMessage(@NotNull BentoNode inRequest, @NotNull BentoNode inOutResponse,
      List<HatchClerkData> inOutHCDataList) {
    return 0;
  }

  @Override
  public int processContainer(@NotNull HatchClerkData inHatchClerkData,
      @NotNull List<HatchClerkData> inHCDataList) {
    return 0;
  }

  @Override
  public int onPreProcess(@NotNull List<HatchClerkData> inHatchClerkData) {
    return 0;
  }

  @Override
  public int onPostProcess(int inResult) {
    return 0;
  }

  /**
   * Whatever inShouldUpdateWi the caller passes, false goes to the base class, so bentos built
   * through this class never request a work-instruction update.
   */
  @Override
  public BentoNode createBaseBentoForExpertDeckerPositionRequest(
      @NotNull Unit inContainer, Unit inContainerTwin, @NotNull TimeFrameEnum inTimeFrame,
      long inCheId, int inRequestId, boolean inShouldDeckAsTwin, boolean inShouldUpdateWi) {
    return super.createBaseBentoForExpertDeckerPositionRequest(inContainer, inContainerTwin,
        inTimeFrame, inCheId, inRequestId, inShouldDeckAsTwin, false);
  }

  /**
   * Passes every argument through unchanged, including a null twin or avoid-stack name.
   */
  @Override
  public Map<Unit, LocPosition> requestExpertDeckerPosition(
      @NotNull WorkInstruction inWorkInstruction, @NotNull Unit inContainer,
      Unit inContainerTwin, @NotNull TimeFrameEnum inTimeFrame, boolean inShouldDeckAsTwin,
      long inCheId, int inRequestId, String inAvoidStackName) {
    return super.requestExpertDeckerPosition(inWorkInstruction, inContainer, inContainerTwin,
        inTimeFrame, inShouldDeckAsTwin, inCheId, inRequestId, inAvoidStackName);
  }

  @Override
  public void addAnyPlanResponse(@Nullable String inPlanResponse,
      @NotNull BentoNode inOutResponse) {
    super.addAnyPlanResponse(inPlanResponse, inOutResponse);
  }

  @Override
  public void addContainerPlanToResponse(@NotNull Unit inContainer) {
    super.addContainerPlanToResponse(inContainer);
  }

  /**
   * The three registerEcAlarm overloads differ only in how the alarm is identified: by response
   * bento and text fields, by enum plus hatch clerk data, or by type string plus hatch clerk data.
   */
  @Override
  public void registerEcAlarm(@NotNull BentoNode inOutResponse,
      @NotNull EcAlarmTypeEnum inAlarmType, @NotNull String inSubjectName, @NotNull String inWhere,
      @NotNull String inUserId, @NotNull String inDescription) {
    super.registerEcAlarm(inOutResponse, inAlarmType, inSubjectName, inWhere, inUserId,
        inDescription);
  }

  @Override
  public void registerEcAlarm(@NotNull EcAlarmTypeEnum inAlarmType,
      @NotNull HatchClerkData inHatchClerkData) {
    super.registerEcAlarm(inAlarmType, inHatchClerkData);
  }

  @Override
  public void registerEcAlarm(@NotNull String inAlarmTypeString,
      @NotNull HatchClerkData inHatchClerkData) {
    super.registerEcAlarm(inAlarmTypeString, inHatchClerkData);
  }

  /**
   * Any nullable argument passes to the base class as given, so its null handling applies here
   * unchanged.
   */
  @Override
  public Map<Unit, LocPosition> findDeckedPosition(
      @NotNull Unit inContainer, @Nullable Unit inContainerTwin, @NotNull TimeFrameEnum inTimeFrameEnum,
      @Nullable PointOfWork inPOW, @Nullable Che inTruck, boolean inShouldDeckAsTwin,
      boolean inShouldDeckToDifferentBlock, boolean inShouldRefinePosition) {
    return super.findDeckedPosition(inContainer, inContainerTwin, inTimeFrameEnum, inPOW,
        inTruck, inShouldDeckAsTwin, inShouldDeckToDifferentBlock, inShouldRefinePosition);
  }
}
