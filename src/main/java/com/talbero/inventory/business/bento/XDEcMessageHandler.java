/*
 * Re-plans yard destinations for work instructions by asking the expert decker for slots. The
 * bento hooks inherited from AbstractMessageHandler do no work here. refineWorkInstructions checks
 * a base WI and an optional twin WI, resolves their active units and the work queue's point of
 * work, and asks findDeckedPosition for imminent slots. It then rewrites each WI's destination
 * through replanContainer. rehandleContainer resolves a container ID to an active unit and checks
 * its facility visit, then gets a composite-time-frame slot from findRehandleDeckedPosition.
 * planRehandleContainer then creates or finds a set-aside WI, falling back to the failed-to-deck
 * block. Yard, thread context and Spring beans are read per call, so the thread's yard and complex
 * must be set before calling.
 */
package com.talbero.inventory.business.bento;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IArgoYardUtils;
import com.talbero.argo.business.bento.IEcBentoHelper;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.community.bento.BentoNode;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.SearchResults;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.atoms.TimeFrameEnum;
import com.talbero.inventory.business.moves.IWorkFinder;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.inventory.business.units.handler.HatchClerkData;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.block.AbstractBlock;

import java.util.List;
import java.util.Map;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class is responsible to process the bento message received for XD ECC processing from Node side.
 */
public class XDEcMessageHandler extends AbstractMessageHandler {

  //Spring bean Id of this service.
  public static final String BEAN_ID = "XDEcMessageHandler";

  public XDEcMessageHandler() {
  }

  @Override
  protected int parseBentoMessage(@NotNull BentoNode inRequest, @NotNull BentoNode inOutResponse, @NotNull List<HatchClerkData> inOutHCDataList) {
    // Returns 0 without reading the request or touching the response or the clerk data list.
    return 0;
  }

  @Override
  public int processContainer(@NotNull HatchClerkData inHatchClerkData, @NotNull List<HatchClerkData> inHCDataList) {
    // Returns 0 for every container without reading the clerk data.
    return 0;
  }

  @Override
  public int onPreProcess(@NotNull List<HatchClerkData> inHCDataList) {
    return 0;
  }

  @Override
  public int onPostProcess(int inResult) {
    // Passes the incoming result through unchanged.
    return inResult;
  }


  /**
   * This method finds the decked slot for the WI
   *
   * @param inTargetWi
   * @param inContainer
   * @param inPOW
   * @param inTruck
   * @return decked slot
   */
  protected Map<Unit, LocPosition> findRehandleDeckedPosition(@NotNull WorkInstruction inTargetWi, @NotNull Unit inContainer, @Nullable PointOfWork inPOW, @Nullable Che inTruck) {
    //Prefer the given truck, then the WI's CHE, then the WI's ITV
    Che wiChe = inTargetWi.getWiChe() == null ? inTargetWi.getWiItv() : inTargetWi.getWiChe();
    // The CHE ID comes from the given truck first, otherwise from the WI's CHE or ITV chosen
    // above, otherwise 0. For example, no truck and a WI with only an ITV of ID 57 gives 57.
    long cheId = inTruck != null ? (Long) inTruck.getCheId() : wiChe != null ? (Long) wiChe.getCheId() : 0;
    if (cheId == 0) {
      LOGGER.debug("Could not find che for WI: " + inTargetWi.describeWi() + " . Using dummy CHE ID :0 ");
    }
    LogUtils.forceLogAtDebug(LOGGER, "BENTO PROCESSING (Debug): Attempting to call XD with Wi CheId " + cheId);
    // The map from the expert decker is returned as is. Callers look the container up in it, and
    // an absent key means no slot. inPOW is not passed on.
    Map<Unit, LocPosition> deckingPosition = requestExpertDeckerPosition(null, inContainer, null, TimeFrameEnum.COMPOSITE, false, cheId, 3, null);
    return deckingPosition;

  }

  /**
   * This method replans the WI
   *
   * @param inWorkInstruction
   * @param inChosenSlot
   * @param inNewPlanUserName
   */
  protected boolean replanContainer(@NotNull WorkInstruction inWorkInstruction, @NotNull LocPosition inChosenSlot, @NotNull String inNewPlanUserName) {
    LOGGER.debug("Current position is: " + inWorkInstruction.getWiToPosition() + " New Position is : " + inChosenSlot);
    // A slot whose name matches the current destination, ignoring case, counts as no change and
    // returns false. The null check here comes after the log line, which only concatenates the
    // slot.
    if (inChosenSlot != null && !inChosenSlot.getPosName().equalsIgnoreCase(inWorkInstruction.getWiToPosition().getPosName())) {
      //Never plan to unresolved or failed-to-deck positions
      if (inChosenSlot.getPosName().contains("?") || (inChosenSlot.getPosName().contains("FDEC"))) {
        return false;
      }
      // The slot must resolve to a bin before the WI is moved. A slot name with no bin is logged
      // and gives false.
      if (inChosenSlot.getPosBin() != null) {
        LogUtils.forceLogAtInfo(LOGGER, "replanContainer is changing destination of " + inWorkInstruction.describeWi() + " to " + inChosenSlot);
        // The door direction is recomputed after the position update so that it reflects the new
        // destination and not the old one.
        inWorkInstruction.updateWiPosition(inChosenSlot);
        inWorkInstruction.updateDoorDirBasedOnDestPos();
        return true;
      } else {
        LOGGER.error("replanContainer encountered null position object for : " + inChosenSlot);
      }
    }
    return false;
  }

  /**
   * This method replans the rehandles Work instructions
   *
   * @param inUnit
   * @param inChosenSlot
   * @param inWq
   * @param inTargetWi
   * @param inNewPlanUserName
   * @return WI gkey
   */
  protected Long planRehandleContainer(@NotNull Unit inUnit, LocPosition inChosenSlot, WorkQueue inWq, @NotNull WorkInstruction inTargetWi, @NotNull String inNewPlanUserName) {
    LocPosition planPosition = null;
    LOGGER.debug("Current position is: " + inUnit.findCurrentPosition() + " New Position is : " + inChosenSlot);
    // A slot is accepted only when it has a name, the name contains neither "?" nor "FDEC", and it
    // resolves to a bin. Anything else falls through to the failed-to-deck fallback below.
    if (inChosenSlot != null && inChosenSlot.getPosName() != null && !inChosenSlot.getPosName().contains("?") && !inChosenSlot.getPosName().contains("FDEC") && inChosenSlot.getPosBin() != null) {
      planPosition = inChosenSlot;
    } else {
      LOGGER.debug("planRehandleContainer encountered invalid position object : " + inChosenSlot);
    }
    if (planPosition == null) {
      //Expert routing couldnt find anywhere, plan it to the failed decked position
      Long ftdBlockGkey = (Long) getArgoYardUtils().findFTDBlock(ContextHelper.getThreadYardKey());
      if (ftdBlockGkey != null) {
        AbstractBlock ftdBlock = (AbstractBlock) HibernateApi.getInstance().get(AbstractBlock.class, ftdBlockGkey);
        try {
          if(ContextHelper.getThreadYard() != null) {
            // The position names only the FTD block and no slot within it, and it is sized by the
            // unit's basic length. A BizViolation is logged and leaves planPosition null.
            planPosition = LocPosition.createYardPosition(ContextHelper.getThreadYard(), ftdBlock.getAbnName(), null, inUnit.getBasicLength(), true);
          }
        } catch (BizViolation inBizViolation) {
          LOGGER.error("Exception fetching failed to deck position.", inBizViolation);
        }
      }
    }
    // Planning needs the thread's yard both to build the position and to find the unit's yard
    // visit for it.
    if (planPosition != null && ContextHelper.getThreadYard() != null) {
      LOGGER.info("planRehandleContainer is Planning unit :" + inUnit + " to " + planPosition);
      // The WI is planned from the unit's currently active facility visit, narrowed to its visit
      // in the thread's yard.
      UnitYardVisit uyv = inUnit.getUnitActiveUfvNowActive().getUyvForYard(ContextHelper.getThreadYard());
      DoorDirectionEnum defaultDoorDir = WorkInstruction.getDefaultDoorDirForPos(planPosition);
      // The target WI's sequence and gkey are passed so that the rehandle WI is tied to the move
      // it clears the way for.
      WorkInstruction wi = WorkInstruction.findOrCreateWorkInstructionToPosition(uyv, planPosition, defaultDoorDir, inWq, inTargetWi.getWiSequence().intValue(), inTargetWi.getWiGkey());
      if (wi != null) {
        //Mark the WI as set-aside
        wi.setFieldValue(MovesField.WI_SET_ASIDE, 1);

        // The gkey of the set-aside WI is what rehandleContainer hands back to its caller.
        return wi.getWiGkey();
      } else {
        LOGGER.error("Exception creating WI for Unit." + inUnit);
      }
    }
    // 0 signals that no WI was planned, whether because no position could be built or because WI
    // creation failed.
    return 0l;
  }

  /**
   * This method replans the Work instruction when Base unit and its twin are available as a part of EC
   *
   * @param inWorkInstruction
   * @param inWorkInstructionTwin
   */
  public boolean refineWorkInstructions(@NotNull WorkInstruction inWorkInstruction, @Nullable WorkInstruction inWorkInstructionTwin) {
    // Stays false unless at least one of the two WIs actually gets a new destination.
    boolean retStatus = false;
    if (!validForRefineRequest(inWorkInstruction, inWorkInstructionTwin)) {
      return retStatus;
    }
    WorkQueue wiWq = inWorkInstruction.getWiWorkQueue();
    if (wiWq == null) {
      LOGGER.error("refineWorkInstructions() found no WQ for WI = " + inWorkInstruction.describeWi());
      return false;
    }
    PointOfWork wqPow = wiWq.getWqPowViaWorkShift();
    // A missing POW is only warned about, and the decker is asked with a null POW.
    // rehandleContainer stops in the same case.
    if (wqPow == null) {
      LOGGER.warn("refineWorkInstructions() found no POW for WQ = " + inWorkInstruction.describeWi());
    }

    Unit unit = getUnitFinder().findActiveUnit(ContextHelper.getThreadComplex(), inWorkInstruction.getContainer());
    Unit unitTwin = null;
    if (inWorkInstructionTwin != null) {
      unitTwin = getUnitFinder().findActiveUnit(ContextHelper.getThreadComplex(), inWorkInstructionTwin.getContainer());
    }
    // The twin flag is true only when a twin unit was found. The request uses the IMMINENT time
    // frame, while rehandles use COMPOSITE.
    Map<Unit, LocPosition> deckingPositions = findDeckedPosition(unit, unitTwin, TimeFrameEnum.IMMINENT, wqPow, null, (null != unitTwin), false, true);

    // A unit missing from the map, or mapped to null, keeps its current plan.
    if (deckingPositions.containsKey(unit)) {
      LocPosition chosenSlotPosition = deckingPositions.get(unit);
      if (chosenSlotPosition == null) {
        LOGGER.debug("refineWorkInstructions(): Refine No new position found  " + unit.toString());
      } else {
        LOGGER.debug("Replanning Container to :  " + chosenSlotPosition.getPosName());
        retStatus = replanContainer(inWorkInstruction, chosenSlotPosition, "XDEcMessageHandler");
      }
    }
    // unitTwin is non-null only when a twin WI was given, so the twin WI passed to replanContainer
    // is never null here.
    if (unitTwin != null && deckingPositions.containsKey(unitTwin)) {
      LocPosition chosenSlotPosition = deckingPositions.get(unitTwin);
      if (chosenSlotPosition == null) {
        LOGGER.debug("refineWorkInstructions(): Refine No new position found  " + unitTwin.toString());
      } else {
        LOGGER.debug("Replanning Container to :  " + chosenSlotPosition.getPosName());
        boolean twinRetStatus = replanContainer(inWorkInstructionTwin, chosenSlotPosition, "XDEcMessageHandler");
        // The result is true if either the base WI or the twin WI was replanned.
        retStatus = retStatus || twinRetStatus;
      }
    }
    return retStatus;
  }

  /**
   * This method replans the Work instruction when Base unit is not able to place properly
   *
   * @param inRehandleContainerStr
   * @param inTargetWi
   */
  public Long rehandleContainer(@NotNull String inRehandleContainerStr, @NotNull WorkInstruction inTargetWi) {
    // 0 means no rehandle WI was planned. Each failed lookup below logs the reason and returns it.
    Long retGkey = 0l;
    WorkQueue wiWq = inTargetWi.getWiWorkQueue();
    if (wiWq == null) {
      LOGGER.error("rehandleContainer() found no WQ for WI = " + inTargetWi.toString());
      return retGkey;
    }
    PointOfWork wqPow = wiWq.getWqPowViaWorkShift();
    if (wqPow == null) {
      LOGGER.error("rehandleContainer() found no POW for WQ = " + inTargetWi.toString());
      return retGkey;
    }
    Container cntr = Container.findContainer(inRehandleContainerStr);
    if (cntr == null) {
      LOGGER.error("rehandleContainer() found no Container for ID = " + inRehandleContainerStr);
      return retGkey;
    }
    Unit unit = getUnitFinder().findActiveUnit(ContextHelper.getThreadComplex(), cntr);
    if (unit == null) {
      LOGGER.error("rehandleContainer() found no Active Unit found for ID = " + inRehandleContainerStr);
      return retGkey;
    }
    if (!validForRehandleRequest(unit, inTargetWi)) {
      LOGGER.debug("rehandleContainer() :" + inRehandleContainerStr + ": not valid for rehandle, Target:" + inTargetWi.toString());
      return retGkey;
    }
    // The decker request runs only after the unit's current position has passed
    // validForRehandleRequest.
    Map<Unit, LocPosition> deckingPositions = findRehandleDeckedPosition(inTargetWi, unit, wqPow, null);

    // If the unit is a key but its slot is null or unusable, planRehandleContainer still plans it
    // to the failed-to-deck block. If the unit is absent from the map, 0 is returned.
    if (deckingPositions.containsKey(unit)) {
      LocPosition chosenSlotPosition = deckingPositions.get(unit);
      return planRehandleContainer(unit, chosenSlotPosition, wiWq, inTargetWi, "XDEcMessageHandler");
    }
    return retGkey;
  }

  /**
   * check if refine request is valid for the base and, if given, the twin
   *
   * @param inWorkInstruction
   * @param inWorkInstructionTwin
   */
  private boolean validForRefineRequest(@NotNull WorkInstruction inWorkInstruction, @Nullable WorkInstruction inWorkInstructionTwin) {
    // The base WI is checked first, and a twin WI is checked only when one is given. Either
    // failing rejects the whole refine.
    if (!validForRefinementRequest(inWorkInstruction)) {
      LOGGER.debug("Failure validForRefineRequest  :  Base Container Invalid for Refine");
      return false;
    }
    if (inWorkInstructionTwin != null && !validForRefinementRequest(inWorkInstructionTwin)) {
      LOGGER.debug("Failure validForRefineRequest  :  Twin Container Invalid for Refine");
      return false;
    }
    return true;
  }

  /**
   * The checks run in this order: definite move, transfer zone, vessel or rail position, no bin,
   * no level-2 ancestor bin, logical block. The first failing check returns false.
   */
  private boolean validForRefinementRequest(@NotNull WorkInstruction inWorkInstruction) {
    if (inWorkInstruction.getWiIsDefiniteMove()) {
      LOGGER.debug("Failure validForRefinementRequest  :  Move is Definite" + inWorkInstruction.describeWi());
      return false;
    }
    LocPosition wiPos = inWorkInstruction.getWiToPosition();
    if (wiPos.isTransferZone()) {
      LOGGER.debug("Failure validForRefinementRequest  :  Move is to TZ" + inWorkInstruction.describeWi());
      return false;
    }
    if (wiPos.isVesselPosition() || wiPos.isRailPosition()) {
      LOGGER.debug("Failure validForRefinementRequest  :  Move is Vessel/Rail LOAD" + inWorkInstruction.describeWi());
      return false;
    }
    AbstractBin wiBin = wiPos.getPosBin();
    if (wiBin == null) {
      LOGGER.debug("Failure validForRefinementRequest  :  not a plan to bin" + inWorkInstruction.describeWi());
      return false;
    }
    // The ancestor at level 2 is treated as the block. A bin with no such ancestor is rejected as
    // having no block.
    AbstractBin blockBin = wiBin.findAncestorBinAtLevel(2L);
    if (blockBin == null) {
      LOGGER.debug("Failure validForRefinementRequest  :  has no block" + inWorkInstruction.describeWi());
      return false;
    }
    IArgoYardUtils yardUtils = (IArgoYardUtils) Roastery.getBean("argoYardUtils");
    if (yardUtils.isBlockLogicalBlock(blockBin)) {
      LOGGER.debug("Failure validForRefinementRequest  :  is Logical Block" + inWorkInstruction.describeWi());
      return false;
    }
    return true;
  }

  /**
   * check if rehandle request is valid for the base
   *
   * @param inUnit
   * @param inTargetWi
   */
  private boolean validForRehandleRequest(@NotNull Unit inUnit, @NotNull WorkInstruction inTargetWi) {
    SearchResults results = null;
    UnitFacilityVisit ufv = null;
    try {
      // The facility visit is found by the unit ID's digits. A null result or a BizViolation
      // rejects the request.
      results = getUnitFinder().findUfvByExactDigits(inUnit.getUnitId(), true, false);
      if (results == null) {
        LOGGER.error("Could not find active ufv for " + inUnit.getUnitId());
        return false;
      }
      // The visit is loaded by the primary key from the search so that its next WI and last known
      // position can be read.
      ufv = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, results.getFoundPrimaryKey());
    } catch (BizViolation inBizViolation) {
      LOGGER.error("Exception finding ufv for " + inUnit.getUnitId(), inBizViolation);
      return false;
    }
    WorkInstruction wi = ufv.getNextWorkInstruction();
    // The comparison is by reference. It rejects a unit whose next WI is already a yard shift for
    // this same target WI, so the same rehandle is not planned twice.
    if (wi != null && inTargetWi == wi.getWiYardShiftTargetWi()) {
      LOGGER.error("Failure validForRehandleRequest  :  Current ufv :" + inUnit.getUnitId() + " already planned to be shifted hence skipping " + wi.describeWi());
      return false;
    }

    // The checks use the unit's last known position. The bin check comes before the transfer-zone
    // check, the reverse of the order in validForRefinementRequest.
    LocPosition unitPos = ufv.getUfvLastKnownPosition();
    AbstractBin unitBin = unitPos.getPosBin();
    if (unitBin == null) {
      LOGGER.error("Failure validForRehandleRequest  : Unit " + inUnit.getUnitId() + " not a bin " + unitPos.toString());
      return false;
    }
    if (unitPos.isTransferZone()) {
      LOGGER.error("Failure validForRehandleRequest  :  Unit " + inUnit.getUnitId() + " Current Position is to TZ " + unitPos.toString());
      return false;
    }
    if (unitPos.isVesselPosition() || unitPos.isRailPosition()) {
      LOGGER.error("Failure validForRehandleRequest  :  Unit " + inUnit.getUnitId() + " Current Position is Vessel/Rail" + unitPos.toString());
      return false;
    }
    // As in the refine check, the level-2 ancestor bin is taken as the block, and logical blocks
    // are rejected.
    AbstractBin blockBin = unitBin.findAncestorBinAtLevel(2L);
    if (blockBin == null) {
      LOGGER.error("Failure validForRehandleRequest  : Unit " + inUnit.getUnitId() + " has no block" + unitPos.toString());
      return false;
    }
    IArgoYardUtils yardUtils = (IArgoYardUtils) Roastery.getBean("argoYardUtils");
    if (yardUtils.isBlockLogicalBlock(blockBin)) {
      LOGGER.error("Failure validForRehandleRequest Unit " + inUnit.getUnitId() + " is Logical Block" + unitPos.toString());
      return false;
    }
    return true;
  }


  /**
   * Get IEcBentoHelper
   */
  private static IEcBentoHelper getBentoHelper() {
    return (IEcBentoHelper) Roastery.getBean("ecBentoHelper");
  }

  /**
   * Each call looks the bean up by name through Roastery rather than caching it.
   */
  private static IWorkFinder getWorkFinder() {
    return (IWorkFinder) Roastery.getBean("workFinder");
  }

  /**
   * Supplies the yard utilities used by planRehandleContainer to find the FTD block of the
   * thread's yard.
   */
  private static IArgoYardUtils getArgoYardUtils() {
    return (IArgoYardUtils) Roastery.getBean("argoYardUtils");
  }

  /**
   * One logger shared by all instances.
   */
  private final static Logger LOGGER = LogManager.getLogger(XDEcMessageHandler.class);
}
