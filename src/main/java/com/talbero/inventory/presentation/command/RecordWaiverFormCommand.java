package com.talbero.inventory.presentation.command;

import com.talbero.argo.business.atoms.GuaranteeTypeEnum;

/**
 * Submits the waiver screen: the guarantee screen's submit, recording a waiver through its own API.
 */
public class RecordWaiverFormCommand extends RecordGuaranteeFormCommand {

    protected String getSubmitApi() {
        return "invRecordWaiverForUfv";
    }

    protected GuaranteeTypeEnum getGuaranteeType() {
        return GuaranteeTypeEnum.WAIVER;
    }
}
