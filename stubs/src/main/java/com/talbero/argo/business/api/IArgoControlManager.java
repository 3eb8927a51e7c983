package com.talbero.argo.business.api;

import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.inventory.business.moves.WorkInstruction;

import java.util.Date;

/** Stand-in for the host framework: the control manager of equipment control (CHE, events, move kinds). */
public interface IArgoControlManager {

  Che findAssociatedCraneCheForPOW(PointOfWork inPointOfWork);

  void fixMisidentificationOfDischargeUnit(Long inLong0, Long inLong1, String inString2, String inString3);

  WiMoveKindEnum getEffectiveMoveKind(WiMoveKindEnum inWiMoveKindEnum0, LocPosition inLocPosition1);

  void registerEcEvent(String inString0, Date inDate1, Che inChe2, WorkInstruction inWorkInstruction3);

  boolean shouldTaskHandlerSendVesselDischargeBento();
}
