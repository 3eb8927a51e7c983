package com.talbero.argo.business.xps.mediators;

import com.talbero.community.bento.datatypes.Point3D;

import java.util.Date;

/** Stand-in for the host framework: writes the ContainerMovement fields that the XPS cache hands to the module. */
public interface IXpeContainerMovementMutator {

  void setContainermovementGkey(Long inGkey);

  void setContainermovementPkey(Long inPkey);

  void setContainermovementLocType(Character inLocType);

  void setContainermovementLocId(String inLocId);

  void setContainermovementLocSlot(String inLocSlot);

  void setContainermovementLocOrientation(Long inLocOrientation);

  void setContainermovementLocPdsCoordinates(Point3D inLocPdsCoordinates);

  void setContainermovementNote(String inNote);

  void setContainermovementStop(Boolean inStop);

  void setContainermovementCorrectionOnly(Boolean inCorrectionOnly);

  void setContainermovementHasMoveInfo(Boolean inHasMoveInfo);

  void setContainermovementMoveKind(String inMoveKind);

  void setContainermovementDistToStart(Long inDistToStart);

  void setContainermovementDistOfCarry(Long inDistOfCarry);

  void setContainermovementTimeCarryComplete(Date inTimeCarryComplete);

  void setContainermovementTimeDispatch(Date inTimeDispatch);

  void setContainermovementTimeFetch(Date inTimeFetch);

  void setContainermovementTimeDischarge(Date inTimeDischarge);

  void setContainermovementTimePut(Date inTimePut);

  void setContainermovementTimeCarryCheFetchReady(Date inTimeCarryCheFetchReady);

  void setContainermovementTimeCarryChePutReady(Date inTimeCarryChePutReady);

  void setContainermovementTimeCarryCheDispatch(Date inTimeCarryCheDispatch);

  void setContainermovementRehandleCount(Long inRehandleCount);

  void setContainermovementTwinFetch(Boolean inTwinFetch);

  void setContainermovementTwinCarry(Boolean inTwinCarry);

  void setContainermovementTwinPut(Boolean inTwinPut);

  void setContainermovementCheIndexFetch(Long inCheIndexFetch);

  void setContainermovementCheIndexCarry(Long inCheIndexCarry);

  void setContainermovementCheIndexPut(Long inCheIndexPut);

  void setContainermovementWiPow(String inWiPow);

  void setContainermovementLocSlotOnCarriage(Long inLocSlotOnCarriage);

  void setContainermovementTZArrivalTime(Date inTZArrivalTime);

  void setContainermovementEcsUnitRef(String inEcsUnitRef);
}
