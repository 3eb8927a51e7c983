package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IEventType;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.EquipmentFactory;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.IUnitPurge;
import com.talbero.inventory.business.api.IUnitRenumbering;
import com.talbero.inventory.business.api.InventoryCargoManager;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.services.ServicesField;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Renumbers units and the equipment on their unit equipment, and records a renumber or check-digit
 * event on the unit.
 */
public class UnitRenumbering implements IUnitRenumbering {
	private IUnitPurge _unitPurge;
	private HibernateApi _hibernateApi;

	public UnitRenumbering() {
		// Pulls both collaborators from the Roastery bean lookup; the second constructor lets
		// callers pass them in instead.
		this((HibernateApi) Roastery.getBean("hibernateApi"), (IUnitPurge) Roastery.getBean("unitPurge"));
	}

	public UnitRenumbering(@NotNull HibernateApi inHibernateApi, @NotNull IUnitPurge inUnitPurge) {
		_hibernateApi = inHibernateApi;
		_unitPurge = inUnitPurge;
	}

	@Override
	public void renumberBreakBulkUnit(Unit inUnit, String inBadUnitId, final String inNewUnitId) throws BizViolation {
		// Refuses the new id when any active breakbulk unit in the thread's complex already has
		// it. This runs before anything is changed, so a refusal leaves the unit as it was.
		Unit existingUnitWithNewId = getFinder().findActiveBreakbulkUnit(ContextHelper.getThreadComplex(), inNewUnitId);
		if (existingUnitWithNewId != null) {
			throw BizViolation.create(InventoryPropertyKeys.RENUMBER_EQ_IN_USE, null, inNewUnitId);
		}

		final EventEnum eventEnum = EventEnum.UNIT_RENUMBER;
		ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");

		// Update the unit and update the linked events

		inUnit.setUnitId(inNewUnitId);
		FieldChanges eventFieldChanges = new FieldChanges();
		// Events already recorded against this unit get their applied-to natural key rewritten
		// from the bad id to the new one.
		eventFieldChanges.setFieldChange(new FieldChange(ServicesField.EVNT_APPLIED_TO_NATURAL_KEY, inBadUnitId, inNewUnitId));
		srvcMgr.updateAllEvents(LogicalEntityEnum.UNIT, inUnit.getUnitGkey(), eventFieldChanges);
		UnitEventExtractManager.updateChargeableUnitEvent(inNewUnitId, inUnit.getUnitGkey());


		IEventType eventType = srvcMgr.getEventType(eventEnum.getKey());
		FieldChanges unitFieldChanges = new FieldChanges();
		unitFieldChanges.setFieldChange(new FieldChange(InventoryField.UNIT_ID, inBadUnitId, inNewUnitId));
		srvcMgr.recordEvent(eventType, null, null, null, inUnit, unitFieldChanges);

		// Allow cargo specific actions to be performed

		InventoryCargoManager cargoMgr = (InventoryCargoManager) Roastery.getBean("inventoryCargoManager");
		// Runs last, after the renumber event is recorded, so cargo callbacks see the unit under
		// its new id.
		cargoMgr.renumberUnitCallback(inUnit);
	}

	@Override
	public void renumberUnitEquipment(UnitEquipment inUnitEquipment, final String inNewEqId) throws BizViolation {
		// Obtain the existing equipment that is being renumbered.

		Equipment existingEq = inUnitEquipment.getUeEquipment();
		// The current full id of the equipment becomes the bad number kept on the unit equipment.
		final String inBadEqId = existingEq.getEqIdFull();
		renumberUnitEquipment(inUnitEquipment, inBadEqId, inNewEqId);

	}

	/**
	 * 1) In all cases, set the number to the new one.
	 * 2) If only the check-digit has changed, the existing equipment is renamed and nothing else is done
	 * to the equipment.
	 * 3) Otherwise:
	 * a) If the equipment with the new name is in use by an active unit, the renumbering is refused.
	 * b) If the UE role is primary, the previous unit that used the existing equipment is looked up.
	 * i) If there is no equipment with the new name and no previous use:
	 * - Simply change the name in the existing equipment
	 * ii) If there is no equipment with the new name, but there is a previous use:
	 * - Split the occurrence of the equipment:
	 * A) create the new equipment
	 * B) hook-up the UE with the new equipment
	 * C) restore the equipment state from the previous use
	 * iii) If there is equipment with the new name, but no previous use:
	 * - set the UE to use the existing equipment with the new name
	 * - merge the equipment state into the existing one, if there is one
	 * - delete the equipment that is no longer in use
	 * iv) If there is equipment with the new name, and a previous use:
	 * A) Point the UE to the existing equipment
	 * B) Use the state of the previous use
	 *
	 * Finally, regardless:
	 * - save the bad equipment id to the UE and the new id to the unit, and record the event.
	 *
	 * @param inUnitEquipment
	 * @param inBadEqId
	 * @param inNewEqId
	 * @throws BizViolation
	 */
	@Override
	public void renumberUnitEquipment(UnitEquipment inUnitEquipment, final String inBadEqId, final String inNewEqId) throws BizViolation {
		// Obtain the existing equipment that is being renumbered.
		Equipment existingEq = inUnitEquipment.getUeEquipment();
		Unit unit = inUnitEquipment.getUeUnit();

		// Equal lookup keys mean only the check digit differs. That path keeps the same equipment
		// record and skips the in-use checks.
		String oldEqLookupKey = Equipment.getEqLookupKey(inBadEqId);
		String newEqLookupKey = Equipment.getEqLookupKey(inNewEqId);
		EventEnum eventEnum = StringUtils.equals(oldEqLookupKey, newEqLookupKey) ? EventEnum.UNIT_CHECKDIGIT : EventEnum.UNIT_RENUMBER;
		ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
		final IEventType eventType = srvcMgr.getEventType(eventEnum.getKey());
		// The event check comes before any change is applied, so a refusal leaves the session as it was.
		BizViolation bizViolation = srvcMgr.verifyEventAllowed(eventType, unit);
		if (bizViolation != null) {
			throw bizViolation;
		}
		//If equipment check digit has changed then renumber it without any checks. already proved this is valid
		if (StringUtils.equals(oldEqLookupKey, newEqLookupKey)) {
			//Its check digit change
			existingEq.setEquipmentIdFields(inNewEqId);
			eventEnum = EventEnum.UNIT_CHECKDIGIT;
		} else {
			//Its either equipment renumbering or full (type/owner change).
			eventEnum = EventEnum.UNIT_RENUMBER;
			UnitEquipment useUe;
			Equipment newEq = Equipment.findEquipment(inNewEqId);
			if (newEq != null) {
				// The target counts as in use if an active unit holds it directly or through a
				// unit equipment in any role. Either case refuses the renumber.
				Unit unitUsingNewEq = getFinder().findActiveUnit(unit.getUnitComplex(), newEq);
				if (unitUsingNewEq == null) {
					useUe = getFinder().findActiveUeUsingEqInAnyRole(null, unit.getUnitComplex(), newEq);
					unitUsingNewEq = (useUe == null) ? null : useUe.getUeUnit();
				}
				if (unitUsingNewEq != null) {
					//TODO replace with utility to find unit id/ type
					throw BizViolation.create(InventoryPropertyKeys.RENUMBER_EQ_IN_USE, null, inNewEqId);
				}
				//Upgrade the equipment type UNKNOWN if it so.
				if (newEq.getEqEquipType().isUnknownType()) {
					// The target equipment's UNKNOWN type is replaced by the type of the equipment
					// being renumbered.
					newEq.upgradeEqType(existingEq.getEqEquipType().getEqtypId(), ContextHelper.getThreadDataSource());
				}
			}
			// useUe is reused from here on to mean the newest previous primary use of existingEq
			// by another unit. It is looked up only for the primary role.
			useUe = null;
			if (EqUnitRoleEnum.PRIMARY.equals(inUnitEquipment.getUeEqRole())) {
				//Find the newest previous ue that used existingEq and not by unit
				Unit prevUnit = getFinder().findNewestPreviousUnit(existingEq, unit);
				useUe = (prevUnit == null) ? null : prevUnit.getUnitPrimaryUe();
			}

			if (newEq != null) {
				// The import delivery order moves over only when the attached unit has one and
				// both units share a category.
				Unit newUnit = getFinder().findAttachedUnit(ContextHelper.getThreadComplex(), newEq);
				//If a unit attached to the new equipment has an import delivery order and the same category, copy that order to this unit.
				if (newUnit != null &&
						newUnit.getField(UnitField.UNIT_IMPORT_DELIVERY_ORDER) != null &&
						(newUnit.getUnitCategory().equals(unit.getUnitCategory()))) {
					ImportDeliveryOrder unitIdo = newUnit.getUnitImportDeliveryOrder();
					String idoId = unitIdo.getIdoId();
					LOGGER.debug("Import Delivery Order :" + idoId);
					unit.setFieldValue(UnitField.UNIT_IMPORT_DELIVERY_ORDER, unitIdo);
				}
			}
			// These four branches, keyed on newEq and useUe, follow cases i to iv of the method
			// comment.
			if (newEq == null && useUe == null) {
				//Simply change the name in the existing equipment
				existingEq.setEquipmentIdFields(inNewEqId);
			} else if (newEq == null) {
				//Split the occurrence of the equipment:
				//create the new equipment, and hook-up the UE with the new equipment, then restore the equipment state from the previous use
				newEq = EquipmentFactory.copyEquipment(inNewEqId, existingEq);
				inUnitEquipment.setUeEquipment(newEq);
				EquipmentState.restoreEquipmentState(inUnitEquipment, useUe);
			} else if (useUe == null) {
				//Use the existing equipment
				inUnitEquipment.setUeEquipment(newEq);
				//Merge into the equipment state of the new equipment if there is one, otherwise move the current state over.
				EquipmentState eqs1 = inUnitEquipment.getUeEquipmentState();
				EquipmentState eqs2 = EquipmentState.findEquipmentState(newEq, ContextHelper.getThreadOperator());
				if (eqs2 != null) {
					inUnitEquipment.setUeEquipmentState(eqs2);
					// The current state is merged into the target's state and then deleted, so the
					// unit equipment references only eqs2.
					eqs2.mergeWith(eqs1);
					HibernateApi.getInstance().delete(eqs1);
				} else {
					eqs1.setEqsEquipment(newEq);
				}
				// Flush first so the unit equipment and state changes that drop references to
				// existingEq are written before it is deleted.
				_hibernateApi.flush();
				// existingEq is deleted only in this branch, where another record already holds
				// the new id.
				HibernateApi.getInstance().delete(existingEq);
			} else {
				//Based on the previous occurrence of equipment use its state, and move the current UE to the existing equipment
				inUnitEquipment.setUeEquipment(newEq);
				EquipmentState.restoreEquipmentState(inUnitEquipment, useUe);
			}
		}
		//Keep the bad number on the unit equipment
		inUnitEquipment.setUeBadNbr(inBadEqId);
		unit.setUnitId(inNewEqId);
		// Runs after the new id is set on the unit.
		_unitPurge.mergeMeaselyUnits(unit);
		
		FieldChanges fcs = new FieldChanges();
		// The recorded change is on the unit equipment's full equipment id, from the bad id to the
		// new id.
		MetafieldId nbrField = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UE_EQUIPMENT, ArgoRefField.EQ_ID_FULL);
		fcs.setFieldChange(new FieldChange(nbrField, inBadEqId, inNewEqId));
		srvcMgr.recordEvent(eventType, null, null, null, unit, fcs);
		Long unitGkey = null;
		if(unit != null){
			unitGkey = unit.getUnitGkey();
		}
		UnitEventExtractManager.updateChargeableUnitEvent(inNewEqId, unitGkey);
	}

	private UnitFinder getFinder() {
		return (UnitFinder) Roastery.getBean("unitFinder");
	}

	private static final Logger LOGGER = Logger.getLogger(UnitRenumbering.class);


}
