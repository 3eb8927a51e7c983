/*
 * Carries results back from an estimated-move-time extension to its caller. Each field is filled
 * only by the handler branch that matches the invoked method name, so the caller reads just the
 * field for the method it asked for and finds the others null.
 */
package com.talbero.inventory.extension.handlers;

import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.extension.handler.AbstractExtensionResponse;
import com.talbero.inventory.business.IWiEmtUpdaterValidator;
import com.talbero.inventory.business.moves.WorkInstruction;

import java.util.List;

public class UpdateWIEstimatedMoveTimeExtensionResponse extends AbstractExtensionResponse {

    /**
     * Set only by the updateMoveTime path, and only when both the point-of-work list and the
     * returned work instructions are non-null.
     */
    private List<WorkInstruction> _workInstructions;
    private List<PointOfWork> _pointsOfWork;
    /**
     * Repeat interval in milliseconds from getRepeatIntervalInMillis; it stays null unless that
     * method was invoked.
     */
    private Long _freqInMillis;
    private IWiEmtUpdaterValidator _validator;
    private String _description;

    public List<WorkInstruction> getWorkInstructions() {
        return _workInstructions;
    }

    public void setWorkInstructions(List<WorkInstruction> inWorkInstructions) {
        _workInstructions = inWorkInstructions;
    }

    public List<PointOfWork> getPointsOfWork() {
        return _pointsOfWork;
    }

    public void setPointsOfWork(List<PointOfWork> inPointsOfWork) {
        _pointsOfWork = inPointsOfWork;
    }

    public Long getFreqInMillis() {
        return _freqInMillis;
    }

    public void setFreqInMillis(Long inFreqInMillis) {
        _freqInMillis = inFreqInMillis;
    }

    public IWiEmtUpdaterValidator getValidator() {
        return _validator;
    }

    public void setValidator(IWiEmtUpdaterValidator inValidator) {
        _validator = inValidator;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String inDescription) {
        _description = inDescription;
    }
}
