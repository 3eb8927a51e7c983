package com.talbero.inventory.business.units;

import com.talbero.framework.persistence.AuditEvent;
import com.talbero.inventory.business.moves.WorkInstruction;

/**
 * Hook for the carrier visibility component when a work instruction is deleted.
 *
 */
public interface ICarrierVisibilityWorkInstructionDeleteFields {
    /**
     * Name under which the implementation is registered as a bean.
     */
    String BEAN_ID= "carrierVisibilityWorkInstructionDeleteFields";

    /**
     * Adds the dependent fields of the work instruction to the audit event.
     */
    void addDependentFields(WorkInstruction inWi, AuditEvent inEvent);

}
