package com.talbero.inventory.extension.handlers;

import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.extension.handler.AbstractExtensionContext;
import com.talbero.framework.portal.UserContext;
import com.talbero.inventory.business.moves.WorkInstruction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * You can change {@code UnitCarriagePositionCalculator} or
 * {@code UnitCarriagePositionCalculatorForAutoTruck (ATS)} groovy to alter the position calculated.
 *
 * @see UnitCarriagePositionCalculationExtensionResponse for more details on return value.
 */
public class UnitCarriagePositionCalculationExtensionContext extends AbstractExtensionContext {

	/**
	 * Constructor. Makes defensive copy of the candidate work instruction list.
	 *
	 * @param inUserContext                 UserContext in which this hook is being invoked.
	 * @param inCarriageEquipmentType       Type of equipment that is being used as a carriage.
	 * @param inDispatchWorkInstruction     Work Instruction that is being dispatched.
	 * @param inCandidateWIList             Work Instructions being considered for execution.
	 * @param inChe                         The CHE that is dispatching this work instruction.
	 */
    public UnitCarriagePositionCalculationExtensionContext(@NotNull final UserContext inUserContext,
                                                           @NotNull final EquipType inCarriageEquipmentType,
                                                           @NotNull final WorkInstruction inDispatchWorkInstruction,
                                                           @NotNull final List<WorkInstruction> inCandidateWIList,
                                                           @Nullable final Che inChe) {
        super(inUserContext);

        _equipType          = inCarriageEquipmentType;
        _dispatchWI         = inDispatchWorkInstruction;

        // The caller's list is copied so later changes to it do not alter what the hook sees. The
        // work instructions themselves are shared, not copied. A null list throws here, which
        // matches the @NotNull contract.
        _candidateWIList = new ArrayList<WorkInstruction>();
        _candidateWIList.addAll(inCandidateWIList);

        // A missing CHE counts as not an auto truck, so the regular carriage hook is chosen for
        // it.
        _isAutoTruck = inChe == null ? false : inChe.isAutoTruck();
    }

    /**
     * Gets the type of equipment that is carrying this container.
     *
     * @return The type of equipment that is carrying this container.
     */
    protected EquipType getCarriageEquipment() {
        return _equipType;
    }

	/**
	 * Gets the work instruction being dispatched.
	 *
	 * @return The dispatching work instruction.
	 */
	protected WorkInstruction getDispatchWorkInstruction() {
		return _dispatchWI;
	}

	/**
	 * Gets the list of candidate work instructions.
	 *
	 * @return An unmodifiable list of candidate work instructions.
	 */
	protected List<WorkInstruction> getCandidateWorkInstructionList() {
		// The list is wrapped on every call so scripts cannot add or remove candidates. The
		// wrapper reads through to the private copy.
		return Collections.unmodifiableList(_candidateWIList);
	}

    public String getBriefDescription() {
        return "Context for Unit Position Calculation on " + _equipType;
    }

	/**
	 * Determines if this container is being carried by an auto truck.
	 *
	 * @return true if this container is being carried by an auto truck, otherwise false.
	 */
	protected boolean isAutoTruck() {
		return _isAutoTruck;
	}

    /**
     * This is fixed at construction and is the only input the handler uses to pick which script to
     * look up.
     */
    private final boolean _isAutoTruck;
    private final EquipType _equipType;
    private final WorkInstruction _dispatchWI;
    private final List<WorkInstruction> _candidateWIList;
}
