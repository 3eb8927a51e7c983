package com.talbero.argo.business.control;

import com.talbero.argo.business.api.IArgoControlManager;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.inventory.business.moves.WorkInstruction;

import java.util.Date;

/**
 * Stand-in for the host framework: the equipment control manager: the crane of a point of work, the move kind of a move.
 * The equipment control (XPS) that fixes misidentified units and takes equipment control events is not part of the stand-in.
 */
public class ArgoControlManagerPea implements IArgoControlManager {

  /** The quay crane CHE whose id the point of work has. */
  public Che findAssociatedCraneCheForPOW(PointOfWork inPointOfWork) {
    return inPointOfWork == null || inPointOfWork.getPointofworkCheId() == null ? null
        : Che.findChe(inPointOfWork.getPointofworkCheId(), inPointOfWork.getPointofworkYard());
  }

  public void fixMisidentificationOfDischargeUnit(Long inWiGkey, Long inUnitGkey, String inReportedId, String inActualId) {
  }

  /** The move kind as planned; the position does not change it here. */
  public WiMoveKindEnum getEffectiveMoveKind(WiMoveKindEnum inMoveKind, LocPosition inToPosition) {
    return inMoveKind;
  }

  public void registerEcEvent(String inEventType, Date inTime, Che inChe, WorkInstruction inWorkInstruction) {
  }

  public boolean shouldTaskHandlerSendVesselDischargeBento() {
    return false;
  }
}
