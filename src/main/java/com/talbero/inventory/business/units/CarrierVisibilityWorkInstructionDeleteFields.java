/*
 * Adds carrier-visit and work-instruction values as field changes to an audit event, but only for
 * vessel work instructions while carrier visibility propagation is enabled. addDependentFields
 * resolves the inbound visit and its next visit and returns without adding anything when there is
 * no next visit. It then records the visit, the unit, the move kind and stages, and a position.
 * setFieldChange wraps each value as a FieldChange with a null old value, so the event carries
 * only the new values.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.util.CarrierVisibilitySetting;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.AuditEvent;
import com.talbero.framework.portal.FieldChange;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.moves.WorkInstruction;

import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * Used to add dependent fields to a work instruction delete event
 *
 */
public class CarrierVisibilityWorkInstructionDeleteFields implements ICarrierVisibilityWorkInstructionDeleteFields{
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addDependentFields(WorkInstruction inWi, AuditEvent inAuditEvent) {
		// If the instruction is not a vessel instruction, or propagation is disabled, the event is
		// left untouched.
		if(inWi.isVesselWi() && CarrierVisibilitySetting.shouldPropagate()){
			Serializable currentCvGkey = inWi.resolveInboundCvGkey();
			CarrierVisit currentCv = inWi.resolveInboundCarrierVisit();
			Serializable nextCvGkey = CarrierVisit.getNextCvGkeyFromCurrentCv(currentCvGkey);
			// Returning here, before any field is set, means the event gets either the full set of
			// fields or none of them, not even the current visit gkey.
			if (nextCvGkey == null) {
				return;
			}
            setFieldChange(inAuditEvent, ArgoField.CV_GKEY, currentCvGkey);
            // The facility id and visit id need the loaded visit object; if it resolves to null,
            // only the gkey recorded above identifies the visit.
            if(currentCv != null){
            	setFieldChange(inAuditEvent, ArgoField.CV_FACILITY,currentCv.getCvFacility().getFcyId());
                setFieldChange(inAuditEvent, ArgoField.CV_ID,currentCv.getCvId());
            }
            setFieldChange(inAuditEvent, ArgoField.CV_NEXT_CV,nextCvGkey);
			setFieldChange(inAuditEvent, InventoryField.UFV_GKEY,inWi.getWiUfv().getUfvGkey());
			setFieldChange(inAuditEvent, MovesField.WI_MOVE_KIND,inWi.getWiMoveKind());
			setFieldChange(inAuditEvent, MovesField.WI_MOVE_STAGE,inWi.getWiMoveStage());
			setFieldChange(inAuditEvent, MovesField.WI_CONFIRMED_MOVE_STAGE,inWi.getWiConfirmedMoveStage());

            // For a vessel load the instruction's own position is recorded; for any other move the
            // unit's last known position is used instead.
            LocPosition locPosition = inWi.isVesselLoad() ? inWi.getWiPosition() : inWi.getWiUfv().getUfvLastKnownPosition();

            setFieldChange(inAuditEvent, MovesField.WI_POSITION, locPosition);
		}
	}
	
	/**
	 * Adds the specified field (field id and new value) to the audit event.
	 *
	 * @param inAuditEvent - the audit event.
	 * @param inFieldId - the field id.
	 * @param inNewValue - the new value.
	 */
	private static void setFieldChange(AuditEvent inAuditEvent, MetafieldId inFieldId,
									   Object inNewValue) {
		FieldChange fc = new FieldChange(inFieldId, null, inNewValue);
		inAuditEvent.getFieldChanges().setFieldChange(fc);
	}


	private static final Logger LOGGER = Logger.getLogger(CarrierVisibilityWorkInstructionDeleteFields.class);
}
