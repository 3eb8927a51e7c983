/*
 * Attaches equipment to units and detaches it again, reconciles a unit's attachments against a
 * confirmed set of equipment per role, and serves marry, divorce and validate requests that arrive
 * as bento nodes. Attach work is passed to Unit methods, and most detach work goes through
 * detach(), which requires an ACTIVE unit. A marry checks that the attached unit's primary
 * equipment is a chassis and that pool use is allowed, then attaches it as CARRIAGE. A divorce
 * calls dismount and then updates the new unit's position and rectifies combo partners. The
 * validate paths run an attach inside a transaction and mark the result with
 * BENTO_VALIDATE_REVERT_TRANSACTION, either by registering that key as a message or by throwing
 * it.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.community.bento.BentoNode;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.IUnitMountDismount;
import com.talbero.inventory.business.api.PoolManager;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.moves.WorkInstruction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class UnitMountDismount implements IUnitMountDismount {

	/**
	 * Both branches pass the same arguments except the fourth flag. It is true only when a
	 * non-empty slot is given: slot "2" gives true, while null or "" gives false. The slot string
	 * itself is passed through unchanged in both cases.
	 */
	@Override
	public void hatchClerkAttachEquipment(Unit inUnit, String inEqId, EqUnitRoleEnum inRole, String inSlotOnCarriage) throws BizViolation {
		if (inSlotOnCarriage != null && !inSlotOnCarriage.isEmpty()) {
			inUnit.attachEquipmentFromHatchClerk(inEqId, inRole, true, true, true, inSlotOnCarriage);
		} else {
			inUnit.attachEquipmentFromHatchClerk(inEqId, inRole, true, false, true, inSlotOnCarriage);
		}
	}

	/**
	 * Delegates to the unit's attach, which validates location first, with the flags fixed at true
	 * and false.
	 */
	@Override
	public void attachEquipment(Unit inUnit, String inEqId, EqUnitRoleEnum inRole) throws BizViolation {
		inUnit.validateLocationAndAttachEquipment(inEqId, inRole, true, false);
	}

	/**
	 * The null check comes first, so getEqClass is never called on null, and a missing item is
	 * reported by the id the caller supplied. A class mismatch reports the equipment, its actual
	 * class and the role that was requested.
	 */
	private static void validateEquipment(String inEqId, Equipment inEq, EquipClassEnum inValidEquipClass, EqUnitRoleEnum inRole) throws BizViolation {
		if (inEq == null) {
			throw BizViolation.create(ArgoPropertyKeys.EQUIPMENT_NOT_FOUND, null, inEqId);
		}
		if (!inValidEquipClass.equals(inEq.getEqClass())) {
			throw BizViolation.create(InventoryPropertyKeys.ATTACH_EQUIP_FAILED_EQUIPCLASS_ROLE_NOT_COMPATIBLE, null, inEq, inEq.getEqClass(), inRole);
		}
	}

	/**
	 * The unit must be ACTIVE. A PRIMARY UE that is not yet detached may not be detached while the
	 * unit has no attached UE. A facility must be resolvable from the current position, or else
	 * from the thread. If either check fails, a BizFailure is thrown before anything is detached.
	 * The UFV returned is the unit's active visit as read before the detach.
	 */
	@Override
	public UnitFacilityVisit detach(UnitEquipment inAttachedUe) throws BizViolation {
		Unit originalUnit = inAttachedUe.getUeUnit();
		LocPosition currentPos = originalUnit.findCurrentPosition();
		UnitVisitStateEnum unitVisitState = originalUnit.getUnitVisitState();
		if (!UnitVisitStateEnum.ACTIVE.equals(unitVisitState)) {
			throw BizFailure.create("attempt to detach eq from Unit not ACTIVE: " + originalUnit.getUnitId());
		}

		if (EqUnitRoleEnum.PRIMARY.equals(inAttachedUe.getUeEqRole()) && inAttachedUe.hasNotBeenDetached() && !originalUnit.hasAnyAttachedUe()) {
			throw BizFailure.create("Attempt to detach primary, which has no attached equipments:" + inAttachedUe);
		}

		UnitFacilityVisit originalUfv = originalUnit.getUnitActiveUfv();

		Facility facility = currentPos.resolveFacility();
		if (facility == null) {
			facility = ContextHelper.getThreadFacility();
			if (facility == null) {
				throw BizFailure.create("Try to determine the facility but unable to determine ");
			}
		}
		inAttachedUe.detach();
		return originalUfv;
	}

	@Override
	public void unbundleAllPayLoads(Unit inUnit) throws BizViolation {
		// A null UE set does nothing. Null entries and every role other than PAYLOAD are skipped,
		// and each payload goes through detach() with that method's ACTIVE check.
		Set unitEquipments = inUnit.getUnitUeSet();
		if (unitEquipments != null) {
			for (Object unitEquipment : unitEquipments) {
				UnitEquipment currentUe = (UnitEquipment) unitEquipment;
				if (currentUe != null) {
					EqUnitRoleEnum currentUeRole = currentUe.getUeEqRole();
					if (EqUnitRoleEnum.PAYLOAD.equals(currentUeRole)) {
						detach(currentUe);
					}
				}
			}
		}
	}

	@Override
	public void unbundleUnitEquipment(UnitEquipment inUe) throws BizViolation {

		// A null UE is ignored rather than rejected.
		if (inUe != null) {
			detach(inUe);
		}
	}

	@Override
	public void confirmUnitEquipment(Unit inUnit, Equipment inChassis, Set inPayloadEqs, Equipment inAccessoryOnCtr, Equipment inAccessoryOnChs)
			throws BizViolation {
		confirmUnitEquipment(inUnit, inChassis, inPayloadEqs, inAccessoryOnCtr, inAccessoryOnChs, false);
	}

	@Override
	public void confirmUnitEquipment(Unit inUnit, Equipment inChassis, Set inPayloadEqs, Equipment inAccessoryOnCtr, Equipment inAccessoryOnChs, boolean inMultiAllowed)
			throws BizViolation {
		// Confirmation needs a facility in the thread context. It also needs a live visit at that
		// facility whose transit state is at least S20_INBOUND and at most S60_LOADED. Otherwise a
		// BizFailure is thrown and no equipment is changed.
		Facility facility = ContextHelper.getThreadFacility();
		if (facility == null) {
			throw BizFailure.create("Must be logged-in at FACILITY to confirm: " + inUnit);
		}
		UnitFacilityVisit ufv = inUnit.getUfvForFacilityLiveOnly(facility);
		boolean okState = ufv != null && ufv.isTransitStateAtLeast(UfvTransitStateEnum.S20_INBOUND) && ufv.isTransitStateAtMost(UfvTransitStateEnum.S60_LOADED);
		if (!okState) {
			throw BizFailure.create("Unit is not in facility: " + inUnit);
		}
		ensureEqInAllRoles(inChassis, inPayloadEqs, inAccessoryOnCtr, inAccessoryOnChs, inUnit, inMultiAllowed);
	}

	/**
	 * Treats the equipment provided here as the list of currently attached equipment.
	 * Discrepancies are resolved by detach/attach operations.
	 */
	@Override
	public void ensureEqInAllRoles(Equipment inChassis, Set inPayloadEqs, Equipment inAccessoryOnCtr, Equipment inAccessoryOnChs, Unit inUnit) throws BizViolation {
		ensureEqInAllRoles(inChassis, inPayloadEqs, inAccessoryOnCtr, inAccessoryOnChs, inUnit, false);
	}

	/**
	 * Roles are reconciled in this order: carriage, accessory on the container, accessory on the
	 * chassis, then payloads. inMultiAllowed affects only the carriage; the other roles always use
	 * the single-attach path.
	 */
	@Override
	public void ensureEqInAllRoles(Equipment inChassis, Set inPayloadEqs, Equipment inAccessoryOnCtr, Equipment inAccessoryOnChs, Unit inUnit, boolean inMultiAllowed)
			throws BizViolation {
		ensureEqInRole(inUnit, EqUnitRoleEnum.CARRIAGE, inChassis, inMultiAllowed);
		ensureEqInRole(inUnit, EqUnitRoleEnum.ACCESSORY, inAccessoryOnCtr);
		ensureEqInRole(inUnit, EqUnitRoleEnum.ACCESSORY_ON_CHS, inAccessoryOnChs);
		ensureEqSetInRole(inUnit, EqUnitRoleEnum.PAYLOAD, inPayloadEqs);
	}

	private void ensureEqInRole(Unit inUnit, EqUnitRoleEnum inRole, Equipment inConfirmedEq) throws BizViolation {
		ensureEqInRole(inUnit, inRole, inConfirmedEq, false);
	}

	/**
	 * ObjectUtils.equals treats two nulls as equal, so an empty role confirmed as empty, or the
	 * same equipment, returns without change. For example, with chassis A attached and B
	 * confirmed, A is detached and B is attached. If null is confirmed, A is only detached.
	 */
	private void ensureEqInRole(Unit inUnit, EqUnitRoleEnum inRole, Equipment inConfirmedEq, boolean inMultiAllowed) throws BizViolation {
		UnitEquipment existingUe = inUnit.getUeInRole(inRole);
		Equipment existingEq = existingUe == null ? null : existingUe.getUeEquipment();
		if (ObjectUtils.equals(existingEq, inConfirmedEq)) return;
		if (existingEq != null) {
			detach(existingUe);
		}
		if (inConfirmedEq != null) {
			// The multi path uses the six-argument attach with flags false, true, true, true. The
			// default path uses the three-argument attach with true.
			if (inMultiAllowed) {
				inUnit.attachEquipment(inConfirmedEq, inRole, false, true, true, true);
			} else {
				inUnit.attachEquipment(inConfirmedEq, inRole, true);
			}
		}
	}

	/**
	 * Reconciles a role that can hold several items as a set difference. For example, with
	 * existing {P1, P2} and new {P2, P3}, P2 is removed from the existing set, P3 is attached, and
	 * P1 is left over and detached. A null new set detaches everything in the role.
	 */
	private void ensureEqSetInRole(Unit inUnit, EqUnitRoleEnum inRole, Set inNewEqSet) throws BizViolation {
		Set existingEqSet = new HashSet();
		Set existingUeSet = inUnit.getUnitUeSet();
		if (existingUeSet != null) {
			for (Object anExistingUeSet : existingUeSet) {
				UnitEquipment ue = (UnitEquipment) anExistingUeSet;
				// Only UEs not yet detached count as existing, so equipment detached earlier is
				// attached again if it is confirmed.
				if (ue.hasNotBeenDetached() && ue.getUeEqRole().equals(inRole)) {
					existingEqSet.add(ue.getUeEquipment());
				}
			}
		}

		if (inNewEqSet != null) {
			for (Object anInNewEqSet : inNewEqSet) {
				Equipment eq = (Equipment) anInNewEqSet;
				if (existingEqSet.contains(eq)) {
					existingEqSet.remove(eq);
				} else {
					inUnit.attachEquipment(eq, inRole, true);
				}
			}
		}
		for (Object anExistingEqSet : existingEqSet) {
			Equipment eq = (Equipment) anExistingEqSet;
			// Leftover equipment is found through its currently attached UE. When none is found,
			// that item is skipped without error.
			UnitEquipment ue = inUnit.getCurrentlyAttachedUe(eq);
			if (ue != null) {
				detach(ue);
			}
		}
	}

	/**
	 * The switch dispatches on the "action" string. Values other than Marry, Divorce and Validate
	 * do nothing. Every Throwable, including a BizViolation or the NullPointerException from a
	 * null action, is passed to BizFailure.wrap and thrown.
	 */
	@Override
	public void handleBentoReqeustAttachOrDetachEq(BentoNode inBentoNode) throws BizViolation {
		try {
			String action = inBentoNode.getString("action");
			Serializable primaryUyvGkey = inBentoNode.getLong("primaryUyvGkey");
			switch (action) {
				case "Marry":
					Serializable attachedUyvGkey = inBentoNode.getLong("attachedUyvGkey");

					// slotOnCarriage is normally read as a string;
					// if that yields nothing, fall back to reading it as a long.
					String slotOnCarriage = inBentoNode.getString("slotOnCarriage", "");
					if (StringUtils.isEmpty(slotOnCarriage)) {
						// For example, an empty string with a long of 3 gives "3". A long of 0
						// leaves slotOnCarriage as the empty string.
						long slot = inBentoNode.getLong("slotOnCarriage", 0);
						if (slot != 0) {
							slotOnCarriage = String.valueOf(slot);
						}
					}

					marryRequest(primaryUyvGkey, attachedUyvGkey, slotOnCarriage);
					break;

				case "Divorce":
					// The internal-update mark is set before the divorce. yardSlot defaults to "",
					// which the divorce treats as no position given.
					ArgoUtils.markSystemInternalUpdateInProgress();
					String yardPosition = inBentoNode.getString("yardSlot", "");
					divorceRequest(primaryUyvGkey, yardPosition);
					break;

				case "Validate":
					// This reuses the variables declared in the Marry case, which share the
					// switch's scope. Here the slot is read only as a string, with no numeric
					// fallback.
					attachedUyvGkey = inBentoNode.getLong("attachedUyvGkey");
					slotOnCarriage = inBentoNode.getString("slotOnCarriage");
					handleBentoValidateMarryRequest(primaryUyvGkey, attachedUyvGkey, slotOnCarriage);
					break;
			}
		}
		catch (Throwable t) {
			throw BizFailure.wrap(t);
		}
	}

	@Override
	public void marryRequest(Serializable inPrimaryUyvGkey, Serializable inAttachedUyvGkey) throws BizViolation {
		marryRequest(inPrimaryUyvGkey, inAttachedUyvGkey, null);
	}

	/**
	 * When the marry raises a BizViolation, its localized message is stored on the primary visit's
	 * UFV through a separate PersistenceTemplate call. The same violation is then rethrown. Other
	 * exceptions propagate without this record.
	 */
	@Override
	public void marryRequest(Serializable inPrimaryUyvGkey, Serializable inAttachedUyvGkey, String inSlotOnCarriage) throws BizViolation {
		try {
			marryEquipment(inPrimaryUyvGkey, inAttachedUyvGkey, inSlotOnCarriage);
		} catch (BizViolation inBv) {
			PersistenceTemplate pt = new PersistenceTemplate(ContextHelper.getThreadUserContext());
			pt.invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					UnitYardVisit primaryUyv = UnitYardVisit.hydrate(inPrimaryUyvGkey);
					UnitFacilityVisit ufv = primaryUyv.getUyvUfv();
					ufv.setUfvValidateMarryErrors(inBv.getLocalizedMessage());
				}
			});
			throw inBv;
		}
	}

	private void marryEquipment(Serializable inPrimaryUyvGkey, Serializable inAttachedUyvGkey, String inSlotOnCarriage) throws BizViolation {
		// A missing visit raises a BizFailure, not a BizViolation, so marryRequest's catch does
		// not record it on the UFV.
		UnitYardVisit primaryUyv = getUnitYardVisit(inPrimaryUyvGkey);
		UnitYardVisit attachedUyv = getUnitYardVisit(inAttachedUyvGkey);

		//check if the eq being attached is a chassis
		Unit unit = primaryUyv.getUyvUfv().getUfvUnit();
		Equipment eqToAttach = attachedUyv.getUyvUfv().getUfvUnit().getPrimaryEq();
		// Only a chassis can be married as the carriage. The violation names the CARRIAGE role,
		// because that is the role the attach would use.
		if (!EquipClassEnum.CHASSIS.equals(eqToAttach.getEqClass())) {
			throw BizViolation.create(InventoryPropertyKeys.ATTACH_EQUIP_FAILED_EQUIPCLASS_ROLE_NOT_COMPATIBLE, null, eqToAttach, eqToAttach.getEqClass(), EqUnitRoleEnum.CARRIAGE);
		}

		// Bomb carts and cassettes skip the pool check. Other chassis are checked against the
		// primary unit's line operator in the thread's complex.
		if (!eqToAttach.getEqEquipType().isBombCart() && !eqToAttach.getEqEquipType().isCassette()) {
			ScopedBizUnit line = unit.getUnitLineOperator();
			PoolManager poolMgr = (PoolManager) Roastery.getBean("poolManager");
			poolMgr.eqUseAllowed(ContextHelper.getThreadComplex(), line, null, eqToAttach);
		}

		ArgoUtils.markSystemInternalUpdateInProgress();
		hatchClerkAttachEquipment(unit, eqToAttach.getEqIdFull(), EqUnitRoleEnum.CARRIAGE, inSlotOnCarriage);
	}

	/**
	 * BizFailure is thrown here without a throws clause, so it escapes callers that catch only
	 * BizViolation.
	 */
	private UnitYardVisit getUnitYardVisit(Serializable inUyvGkey) {
		UnitYardVisit unitYardVisit = UnitYardVisit.hydrate(inUyvGkey);
		if (unitYardVisit == null) {
			throw BizFailure.create(InventoryPropertyKeys.UYV_NOT_FOUND, null, inUyvGkey);
		}
		return unitYardVisit;
	}

	@Override
	public void divorceRequest(Serializable inPrimaryUyvGkey, String inYardPosition) throws BizViolation {

		UnitYardVisit primaryUyv = getUnitYardVisit(inPrimaryUyvGkey);
		Unit unit = primaryUyv.getUyvUfv().getUfvUnit();

		// A missing carriage UE does not stop the divorce. It only triggers the warnings below,
		// and the dismount still runs.
		UnitEquipment carriageUe = unit.getUnitCarriageUe();

		UnitFacilityVisit primaryUnitUfv = unit.getUnitActiveUfv();
		boolean isDelivery = false;
		if (primaryUnitUfv != null) {
			// The divorce counts as a delivery only when the first work instruction in the current
			// list has move kind Delivery.
			List<WorkInstruction> wiList = primaryUnitUfv.getCurrentWiList();
			if (wiList != null && !wiList.isEmpty()) {
				WorkInstruction currWi = wiList.get(0);
				if (currWi != null && WiMoveKindEnum.Delivery.equals(currWi.getWiMoveKind())) {
					isDelivery = true;
				}
			}
		}
		if (carriageUe == null) {
			LOGGER.warn("divorceRequest: Unit is " + unit.getEntityName() + " with id " + unit.getUnitId());
			if (unit.getPrimaryEq() != null) {
				LOGGER.warn("divorceRequest: Primary Eq. is " + unit.getPrimaryEq().getEntityName() + " with id " + unit.getPrimaryEq().getEqIdFull());
			}
			LOGGER.warn("divorceRequest:  Attached equipment ids: " + unit.getUnitAttachedEquipIds());
		}

		List<Unit> nonDeliveryUnits = new ArrayList<>();
		UnitCombo unitCombo = unit.getUnitCombo();
		// Combo partners are collected only for a delivery in a combo of more than one unit.
		// Partners are matched by unit id, so the divorcing unit is excluded.
		if (isDelivery && unitCombo != null && unitCombo.getUcUnits() != null) {
			UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
			Object[] units = unitCombo.getUcUnits().toArray();
			//if unit is part of a combo more than 1 unit and is a delivery divorcing from the chassis we need to validate the other units still in the combo
			if (units.length > 1) {
				//collect the other units of the combo; their ufvs are rectified to yard after the dismount
				for (Object unitObj : units) {
					Unit unit1 = (Unit) unitObj;
					if (!unit1.getUnitId().equals(unit.getUnitId())) {
						nonDeliveryUnits.add(unit1);
					}
				}
			}
		}

		// Position handling applies only when dismount returns a unit that is not an internal
		// chassis, or is an internal chassis not attached to a CHE.
		Unit newUnit = unit.dismount();
		if (newUnit != null && (!newUnit.isInternalChassis() ||
				newUnit.isInternalChassis() && !Equipment.isAttachedToChe(newUnit.getUnitId()))) {
			UnitFacilityVisit newUfv = newUnit.getUnitActiveUfv();

			if (StringUtils.isNotEmpty(inYardPosition) && newUfv != null) {
				// We just update the last known position on this case.
				String chssSlot = InventoryConfig.CHASSIS_DISMOUNT_SLOT.getSetting(ContextHelper.getThreadUserContext());

				// Any position other than "CITC" proceeds. "CITC" proceeds only when a last known
				// position exists and its slot differs from the configured CHASSIS_DISMOUNT_SLOT.
				if (!"CITC".equals(inYardPosition) || (newUfv.getUfvLastKnownPosition() != null && !chssSlot.equals(newUfv.getUfvLastKnownPosition().getPosSlot()))) {
					LocPosition currentPos = unit.findCurrentPosition();

					LocPosition carriagePos = null;
					if (carriageUe != null) {
						carriagePos = carriageUe.findCurrentPosition();
					}

					try {
						// The position is built in the primary unit's yard using the new unit's
						// basic length. It is applied only when there is no carriage position or
						// the core position has changed. Any exception is logged and swallowed, so
						// the dismount stands.
						Yard yard = currentPos.resolveYard();
						if (yard != null) {
							LocPosition pos = LocPosition.createYardPosition(yard, inYardPosition, null, newUnit.getBasicLength(), true);
							if (carriagePos == null || carriagePos.isCorePositionChanged(pos)) {
								newUfv.updateLastKnownPosition(pos, ArgoUtils.timeNow());
							}
						}
					} catch (Exception ex) {
						LOGGER.warn("An exception occurred while determining a yard location for a unit during a divorce request [" + newUnit + "; position with issues=" + inYardPosition + "; " + ex);
					}
				}
			}
		}
		// THROUGH partners are skipped. The others are rectified to S40_YARD only when they have
		// an active visit with no final planned position and a last known position in the yard.
		for (Object unitObj : nonDeliveryUnits) {
			Unit unit1 = (Unit) unitObj;
			if (UnitCategoryEnum.THROUGH.equals(unit1.getUnitCategory())) {
				continue;
			}
			UnitFacilityVisit ufv = unit1.getUnitActiveUfvNowActive();
			if (ufv != null) {
				RectifyParms parms = new RectifyParms();
				UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
				if (ufv.getFinalPlannedPosition() == null && ufv.getUfvLastKnownPosition() != null && ufv.getUfvLastKnownPosition().isYardPosition()) {
					parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
					unitMgr.rectifyUfv(ufv, parms);
				}
			}

		}
	}

	/**
	 * When the marry succeeds, the revert violation is always thrown. When it fails, the marry's
	 * own violation propagates instead.
	 */
	private void handleBentoValidateMarryRequest(Serializable inPrimaryUyvGkey, Serializable inAttachedUyvGkey, String inSlotOnCarriage) throws BizViolation {
		marryEquipment(inPrimaryUyvGkey, inAttachedUyvGkey, inSlotOnCarriage);
		throw BizViolation.create(InventoryPropertyKeys.BENTO_VALIDATE_REVERT_TRANSACTION, null);
	}

	@Override
	public MessageCollector validateMarryRequest(Serializable inPrimaryUyvGkey, Serializable inAttachedUyvGkey) throws BizViolation {
		PersistenceTemplate pt = new PersistenceTemplate(ContextHelper.getThreadUserContext());
		// Inside the transaction, either marryRequest's violation or a revert marker is registered
		// on the thread message collector. Either way the attempt ends with an error message.
		MessageCollector mc = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				BizViolation bvToRollbackTransaction = null;
				try {
					marryRequest(inPrimaryUyvGkey, inAttachedUyvGkey);
					bvToRollbackTransaction = BizViolation.create(InventoryPropertyKeys.BENTO_VALIDATE_REVERT_TRANSACTION, null);
				} catch (BizViolation bv) {
					bvToRollbackTransaction = bv;
				}

				MessageCollector threadMessageCollector = ContextHelper.getThreadMessageCollector();
				threadMessageCollector.registerExceptions(bvToRollbackTransaction);
			}
		});

		// On success, the marker is the only added message. Every message except the marker is
		// then copied into the thread message collector, and that collector is returned in place
		// of mc.
		if (mc.containsMessage(InventoryPropertyKeys.BENTO_VALIDATE_REVERT_TRANSACTION)) {
			MessageCollector newMc = ContextHelper.getThreadMessageCollector();
			for (Object o : mc.getMessages()) {
				UserMessage um = (UserMessage) o;
				if (!InventoryPropertyKeys.BENTO_VALIDATE_REVERT_TRANSACTION.equals(um.getMessageKey())) {
					newMc.appendMessage(um.getSeverity(), um.getMessageKey(), null, um.getParms());
				}
			}
			mc = newMc;
		}

		return mc;
	}

	@Override
	public MessageCollector validateAttachChs(final Unit inUnit, final Chassis inChs) {
		return validateAttachChs(inUnit, inChs, null);
	}

	@Override
	public MessageCollector validateAttachChs(final Unit inUnit, final Chassis inChs, final @Nullable String inSlotOnCarriage) {
		// The collector is created outside the callback, so violations registered inside it are
		// still returned to the caller.
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		new PersistenceTemplate(ContextHelper.getThreadUserContext()).invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// The unit and chassis are reloaded by gkey inside this transaction rather than
				// using the passed instances.
				Unit unit = Unit.hydrate(inUnit.getUnitGkey());
				Chassis chs = (Chassis) HibernateApi.getInstance().load(Chassis.class, inChs.getEqGkey());
				try {
					// This uses the hatch-clerk attach as CARRIAGE with flags true, false, false
					// and the optional slot.
					unit.attachEquipmentFromHatchClerk(chs, EqUnitRoleEnum.CARRIAGE, true, false, false, inSlotOnCarriage);
				} catch (BizViolation inBizViolation) {
					mc.registerExceptions(inBizViolation);
				}
				// The callback always ends by throwing the revert failure, whether or not the
				// attach succeeded.
				throw BizFailure.create(InventoryPropertyKeys.BENTO_VALIDATE_REVERT_TRANSACTION, null);
			}
		});
		return mc;
	}

	/**
	 * Used by divorceRequest for its warnings about a missing carriage and failed yard positions.
	 */
	private static final Logger LOGGER = Logger.getLogger(UnitMountDismount.class);

}
