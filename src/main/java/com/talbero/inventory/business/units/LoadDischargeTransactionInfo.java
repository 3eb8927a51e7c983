package com.talbero.inventory.business.units;

import com.talbero.argo.business.model.VisitDetails;
import com.talbero.inventory.business.atoms.LiftModeEnum;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A LoadDischargeTransactionInfo instance is used to encapsulate a list of {@link LoadDischargeUnitInfo} elements. <p>
 * The transaction should have a {@code cheShortName}, where the CHE identified by this {@code cheShortName} can be physically
 * docked.
 *
 */
public class LoadDischargeTransactionInfo {

	/**
	 * @param inVisitDetails The {@link VisitDetails} that represents the transportation mode.
	 * @param inCheShortName  The name of the CHE that performs the move.
	 */
	public LoadDischargeTransactionInfo(@Nullable VisitDetails inVisitDetails, @NotNull String inCheShortName) {
		// Visit details may be null. Lift mode starts as SINGLE and manned flow as false until the
		// setters change them.
		_visitDetails = inVisitDetails;
		_cheShortName = inCheShortName;
		_invokedViaMannedFlow = false;
	}

	/**
	 * @param inLDUnit A single unit of {@link LoadDischargeUnitInfo} to be added into a single
	 *                 load discharge transaction.
	 * @return  The current transaction information that holds the added unit.
	 */
	public LoadDischargeTransactionInfo addUnit(@NotNull LoadDischargeUnitInfo inLDUnit) {
		// No duplicate check, so the same unit can be added twice. Returns this so calls can be
		// chained.
		_unitList.add(inLDUnit);
		return this;
	}

	/**
	 * @return the unit list of this transaction.
	 */
	public List<LoadDischargeUnitInfo> getUnits() {
		// Returns the internal list itself, so changes by the caller change the transaction's
		// units.
		return _unitList;
	}

	/**
	 * @return the visit details of this transaction.
	 */
	public VisitDetails getVisitDetails() {
		return _visitDetails;
	}

	/**
	 * @return the CHE short name that be docked with during this transaction.
	 */
	public String getCheShortName() {
		return _cheShortName;
	}

	/**
	 * Get the lift mode for all units in the transaction
	 * @return the lift mode enum
	 */
	public LiftModeEnum getLiftModeEnum() {
		return _liftModeEnum;
	}

	/**
	 * @param inLiftModeEnum the lift mode for the transaction.
	 */
	public LoadDischargeTransactionInfo setLiftModeEnum(LiftModeEnum inLiftModeEnum) {
		_liftModeEnum = inLiftModeEnum;
		return this;
	}

	/**
	 * @return True if this is invoked via manned flow, False if invoked via automation.
	 */
	public boolean isInvokedViaMannedFlow() {
		return _invokedViaMannedFlow;
	}

	/**
	 * @param inInvokedViaMannedFlow True if this is invoked via manned flow, otherwise False.
	 */
	public LoadDischargeTransactionInfo setInvokedViaMannedFlow(boolean inInvokedViaMannedFlow) {
		_invokedViaMannedFlow = inInvokedViaMannedFlow;
		return this;
	}

	/**
	 * Initial capacity 2 only sizes the list; it grows past two units as needed.
	 */
	private final List<LoadDischargeUnitInfo> _unitList = new ArrayList<LoadDischargeUnitInfo>(2);
	private VisitDetails _visitDetails;
	private String _cheShortName;
	private LiftModeEnum _liftModeEnum = LiftModeEnum.SINGLE;
	private boolean _invokedViaMannedFlow;

}
