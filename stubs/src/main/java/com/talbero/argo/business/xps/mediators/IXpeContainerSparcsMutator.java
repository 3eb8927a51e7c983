package com.talbero.argo.business.xps.mediators;

import com.talbero.community.bento.datatypes.Point3D;

import java.util.Collection;
import java.util.Date;

/** Stand-in for the host framework: writes the ContainerSparcs fields that the XPS cache hands to the module. */
public interface IXpeContainerSparcsMutator {

  void setContainersparcsGkey(Long inGkey);

  void setContainersparcsPkey(Long inPkey);

  void setContainersparcsLocType(Character inLocType);

  void setContainersparcsLocId(String inLocId);

  void setContainersparcsLocSlot(String inLocSlot);

  void setContainersparcsLocOrientation(Long inLocOrientation);

  void setContainersparcsLocPdsCoordinates(Point3D inLocPdsCoordinates);

  void setContainersparcsNote(String inNote);

  void setContainersparcsStop(Boolean inStop);

  void setContainersparcsCorrectionOnly(Boolean inCorrectionOnly);

  void setContainersparcsHasMoveInfo(Boolean inHasMoveInfo);

  void setContainersparcsMoveKind(String inMoveKind);

  void setContainersparcsDistToStart(Long inDistToStart);

  void setContainersparcsDistOfCarry(Long inDistOfCarry);

  void setContainersparcsTimeCarryComplete(Date inTimeCarryComplete);

  void setContainersparcsTimeDispatch(Date inTimeDispatch);

  void setContainersparcsTimeFetch(Date inTimeFetch);

  void setContainersparcsTimeDischarge(Date inTimeDischarge);

  void setContainersparcsTimePut(Date inTimePut);

  void setContainersparcsTimeCarryCheFetchReady(Date inTimeCarryCheFetchReady);

  void setContainersparcsTimeCarryChePutReady(Date inTimeCarryChePutReady);

  void setContainersparcsTimeCarryCheDispatch(Date inTimeCarryCheDispatch);

  void setContainersparcsRehandleCount(Long inRehandleCount);

  void setContainersparcsTwinFetch(Boolean inTwinFetch);

  void setContainersparcsTwinCarry(Boolean inTwinCarry);

  void setContainersparcsTwinPut(Boolean inTwinPut);

  void setContainersparcsRestowAccount(String inRestowAccount);

  void setContainersparcsServiceOrder(String inServiceOrder);

  void setContainersparcsRestowReason(String inRestowReason);

  void setContainersparcsCheIndexFetch(Long inCheIndexFetch);

  void setContainersparcsCheIndexCarry(Long inCheIndexCarry);

  void setContainersparcsCheIndexPut(Long inCheIndexPut);

  void setContainersparcsUnVerified(Boolean inUnVerified);

  void setContainersparcsWiPow(String inWiPow);

  void setContainersparcsWiBerth(String inWiBerth);

  void setContainersparcsHousekeepingCurrentSlot(String inHousekeepingCurrentSlot);

  void setContainersparcsHousekeepingFutureSlot(String inHousekeepingFutureSlot);

  void setContainersparcsHousekeepingCurrentScore(Long inHousekeepingCurrentScore);

  void setContainersparcsHousekeepingFutureScore(Long inHousekeepingFutureScore);

  void setContainersparcsHousekeepingTimeStamp(Date inHousekeepingTimeStamp);

  void setContainersparcsProjDischPort(String inProjDischPort);

  void setContainersparcsFieldUpdates(Collection inFieldUpdates);

  void setContainersparcsAutoCheSuitable(Boolean inAutoCheSuitable);
}
