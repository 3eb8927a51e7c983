/*
 * Loads or discharges units; every method throws BizViolation when it cannot. Many methods come in
 * pairs, one named ThruXPS and one without, with matching parameters. requestXPSForLoadPosition
 * returns a Map<String, Object> of the same type that some load overloads take as
 * inPosResponseFromXPS, so its answer can be handed on to the load.
 */
package com.talbero.inventory.business.api;

import com.talbero.argo.business.model.ILocation;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.atoms.LiftModeEnum;
import com.talbero.inventory.business.units.LoadDischargeTransactionInfo;
import com.talbero.inventory.business.units.MoveInfoBean;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import java.util.List;
import java.util.Map;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Loads units onto carriers and discharges them, directly or through XPS (bean "unitLoadDischarge").
 */
public interface IUnitLoadDischarge {

  /**
   * Three forms: one with slot and orientation, the same plus an inAttachChassis Boolean, and one
   * with only the Boolean and no slot or orientation.
   */
  void loadUnitToOutboundVisit(UnitFacilityVisit inUfv, ILocation inLocation, MoveInfoBean inMoveInfo, String inSlot, String inOrientation) throws BizViolation;
  void loadUnitToOutboundVisit(UnitFacilityVisit inUfv, ILocation inLocation, MoveInfoBean inMoveInfo, String inSlot, String inOrientation, Boolean inAttachChassis) throws BizViolation;
  void loadUnitToOutboundVisit(UnitFacilityVisit inUfv, ILocation inLocation, MoveInfoBean inMoveInfo, Boolean inAttachChassis) throws BizViolation;
  /**
   * Four forms, each adding one trailing argument to the one before: inInsistOnValidBin, then
   * inArrivedPos, then inIsActivity.
   */
  void dischargeUnitFromInboundVisit(UnitFacilityVisit inUfv, VisitDetails inCvd, MoveInfoBean inMoveInfo, String inYardSlot, String inOrientation) throws BizViolation;
  void dischargeUnitFromInboundVisit(UnitFacilityVisit inUfv, VisitDetails inCvd, MoveInfoBean inMoveInfo, String inYardSlot, String inOrientation, boolean inInsistOnValidBin) throws BizViolation;
  void dischargeUnitFromInboundVisit(UnitFacilityVisit inUfv, VisitDetails inCvd, MoveInfoBean inMoveInfo, String inYardSlot, String inOrientation, boolean inInsistOnValidBin, String inArrivedPos) throws BizViolation;
  void dischargeUnitFromInboundVisit(UnitFacilityVisit inUfv, VisitDetails inCvd, MoveInfoBean inMoveInfo, String inYardSlot, String inOrientation, boolean inInsistOnValidBin, String inArrivedPos, boolean inIsActivity) throws BizViolation;
  /**
   * Unlike dischargeUnitThruXPS, these also take inDoorDirections; the second form appends
   * inInvokedViaMannedFlow.
   */
  void dischargeAndReplanUnitThruXPS(String inCheShortName, VisitDetails inVvd, String[] inDigits, String[] inDoorDirections, Boolean[] inReplanCntrs, String[] inLanes, String inTier, String inChassis, LiftModeEnum inLiftModeEnum) throws BizViolation;
  void dischargeAndReplanUnitThruXPS(String inCheShortName, VisitDetails inVvd, String[] inDigits, String[] inDoorDirections, Boolean[] inReplanCntrs, String[] inLanes, String inTier, String inChassis, LiftModeEnum inLiftModeEnum, boolean inInvokedViaMannedFlow) throws BizViolation;
  void dischargeUnit(String inCheShortName, VisitDetails inVvd, String[] inDigits, Boolean[] inReplanCntrs, String[] inLanes, String inTier, String inChassis, LiftModeEnum inLiftModeEnum, boolean inInvokedViaMannedFlow) throws BizViolation;
  void dischargeUnit(String inCheShortName, VisitDetails inVvd, String[] inDigits, Boolean[] inReplanCntrs, String[] inLanes, String inTier, String inChassis, LiftModeEnum inLiftModeEnum) throws BizViolation;
  /**
   * Takes arrays of tiers and chassis where the other forms take a single inTier and inChassis,
   * and adds inSlots, which may be null.
   */
  void dischargeUnit(String inCheShortName, VisitDetails inVvd, String[] inDigits, Boolean[] inReplanCntrs, String[] inLanes, @Nullable String[] inSlots, String[] inTiers, String[] inChassis, LiftModeEnum inLiftModeEnum, boolean inInvokedViaMannedFlow) throws BizViolation;
  /**
   * Takes the whole request as one LoadDischargeTransactionInfo, which must not be null; loadUnit
   * has a matching form.
   */
  void dischargeUnit(@NotNull LoadDischargeTransactionInfo inDischargeData) throws BizViolation;
  void dischargeUnitThruXPS(String inCheShortName, VisitDetails inVvd, String[] inDigits, Boolean[] inReplanCntrs, String[] inLanes, String inTier, String inChassis, LiftModeEnum inLiftModeEnum) throws BizViolation;
  void dischargeUnitThruXPS(String inCheShortName, VisitDetails inVvd, String[] inDigits, Boolean[] inReplanCntrs, String[] inLanes, @Nullable String[] inSlots, String[] inTiers, String[] inChassis, LiftModeEnum inLiftModeEnum) throws BizViolation;
  /**
   * All four arguments are marked NotNull; inMode is a free string, not an enum, so its accepted
   * values are not fixed by the type.
   */
  Map<String, Object> requestXPSForLoadPosition(@NotNull String[] inUnitIds, @NotNull String inPow, @NotNull String inVesselVisitRef, @NotNull String inMode) throws BizViolation;
  /**
   * The rail discharge forms take no VisitDetails, only the CHE, digits, chassis id and lanes; the
   * second pair appends inSlotOnCarriage.
   */
  void railDischargeUnitThruXPS(String inCheShortName, String[] inDigits, String inChassisId, String[] inLanes) throws BizViolation;
  void railDischargeUnit(String inCheShortName, String[] inDigits, String inChassisId, String[] inLanes) throws BizViolation;
  void railDischargeUnitThruXPS(String inCheShortName, String[] inDigits, String inChassisId, String[] inLanes, String inSlotOnCarriage) throws BizViolation;
  void railDischargeUnit(String inCheShortName, String[] inDigits, String inChassisId, String[] inLanes, String inSlotOnCarriage) throws BizViolation;
  /**
   * Rail load handles one visit and one digit string, where loadUnit takes a list and arrays.
   */
  void railLoadUnitThruXPS(UnitFacilityVisit inUfv, String inCheShortName, String inDigit, String inLoc) throws BizViolation;
  void railLoadUnit(UnitFacilityVisit inUfv, String inCheShortName, String inDigit, String inLoc) throws BizViolation;
  void loadUnitThruXPS(List<UnitFacilityVisit> inUfvList, VisitDetails inVvd, String inCheShortName, String[] inDigits, String[] inLoc, LiftModeEnum inLiftModeEnum) throws BizViolation;
  /**
   * Takes in a position response from XPS, of the map type that requestXPSForLoadPosition returns.
   */
  void loadUnitThruXPS(List<UnitFacilityVisit> inUfvList, VisitDetails inVvd, String inCheShortName, String[] inDigits, String[] inLoc, Map<String, Object> inPosResponseFromXPS, LiftModeEnum inLiftModeEnum) throws BizViolation;
  void loadUnit(List<UnitFacilityVisit> inUfvList, VisitDetails inVvd, String inCheShortName, String[] inDigits, String[] inLoc, LiftModeEnum inLiftModeEnum) throws BizViolation;
  void loadUnit(@NotNull LoadDischargeTransactionInfo inLdData) throws BizViolation;
  void loadUnit(List<UnitFacilityVisit> inUfvList, VisitDetails inVvd, String inCheShortName, String[] inDigits, String[] inLoc, Map<String, Object> inPosResponseFromXPS, LiftModeEnum inLiftModeEnum) throws BizViolation;
  void loadUnit(@NotNull LoadDischargeTransactionInfo inLoadData, Map<String, Object> inPosResponseFromXPS) throws BizViolation;
}
