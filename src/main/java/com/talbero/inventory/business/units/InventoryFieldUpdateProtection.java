/*
 * Blocks changes to a fixed set of unit out-of-gauge fields and container type and dimension
 * fields, and blocks moves into or out of protected yard positions. Both public field checks wrap
 * the entity in UnitProtected and pass the matching field list to one shared routine. That routine
 * returns early for empty changes or an out-of-scope entity, lets the entity adjust the changes,
 * and keeps only the protected ones. It then asks the entity, field by field, whether each change
 * is allowed and chains every refusal into one BizViolation. Position validation checks the old
 * and the new position and throws their violations together.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.IInventoryFieldUpdateProtection;
import com.talbero.inventory.security.InventoryPrivs;

import org.jetbrains.annotations.Nullable;

public class InventoryFieldUpdateProtection implements IInventoryFieldUpdateProtection {

	/**
	 * Both lists are filled once in the static block below and shared by all instances.
	 */
	public static final MetafieldIdList UNIT_PROTECTED_FIELDS = new MetafieldIdList();
	public static final MetafieldIdList CTR_PROTECTED_FIELDS = new MetafieldIdList();

	static {
		UNIT_PROTECTED_FIELDS.add(InventoryField.UNIT_OOG_BACK_CM);
		UNIT_PROTECTED_FIELDS.add(InventoryField.UNIT_OOG_FRONT_CM);
		UNIT_PROTECTED_FIELDS.add(InventoryField.UNIT_OOG_LEFT_CM);
		UNIT_PROTECTED_FIELDS.add(InventoryField.UNIT_OOG_RIGHT_CM);
		UNIT_PROTECTED_FIELDS.add(InventoryField.UNIT_OOG_TOP_CM);

		CTR_PROTECTED_FIELDS.add(ArgoRefField.EQ_EQUIP_TYPE);
		CTR_PROTECTED_FIELDS.add(ArgoRefField.EQ_LENGTH_MM);
		CTR_PROTECTED_FIELDS.add(ArgoRefField.EQ_HEIGHT_MM);
		CTR_PROTECTED_FIELDS.add(ArgoRefField.EQ_WIDTH_MM);
	}

	public InventoryFieldUpdateProtection() {


	}

	/* (non-Javadoc)
	 * @see com.talbero.inventory.business.api.IInventoryFieldUpdateProtection#checkForProtectedFieldUpdate(com.talbero.framework.portal.FieldChanges, com.talbero.argo.business.reference.Container)
	 */
	public void checkForProtectedFieldUpdate(FieldChanges inCtrFieldChanges, Container inCtr) throws BizViolation {
		// The container is wrapped in UnitProtected like a unit, but checked against the container
		// field list.
		checkForProtectedFieldUpdate (inCtrFieldChanges, CTR_PROTECTED_FIELDS, new UnitProtected(inCtr));
	}

	/* (non-Javadoc)
	 * @see com.talbero.inventory.business.api.IInventoryFieldUpdateProtection#checkForProtectedFieldUpdate(com.talbero.framework.portal.FieldChanges, com.talbero.inventory.business.units.Unit)
	 */
	public void checkForProtectedFieldUpdate(FieldChanges inFcs, Unit inUnit) throws BizViolation {
		checkForProtectedFieldUpdate (inFcs, UNIT_PROTECTED_FIELDS, new UnitProtected(inUnit));
	}

	/* (non-Javadoc)
	 * @see com.talbero.inventory.business.api.IInventoryFieldUpdateProtection#validateProtectedPosition(com.talbero.inventory.business.units.UnitFacilityVisit, com.talbero.argo.business.model.LocPosition, com.talbero.argo.business.model.LocPosition)
	 */
	public void validateProtectedPosition(UnitFacilityVisit inUfv, LocPosition inNewPosition, LocPosition inOldPosition )
			throws BizViolation {

	    LocPosition oldPosition = inOldPosition;
		//Prevent unit from moving in or out of protected yard position
		BizViolation bv =  null;
		// The old position is checked first and its violation held, so the new position is still
		// checked.
		try {
			validatePosition (oldPosition, inUfv.getUfvUnit());
		} catch (BizViolation inBizViolation) {
			bv = inBizViolation;
		}

		try {
			validatePosition (inNewPosition, inUfv.getUfvUnit());
		} catch (BizViolation inBizViolation) {
			// Any violation from the old position is appended to this one; if the old position
			// passed, bv is still null.
			bv = inBizViolation.appendToChain(bv);
		}

		if (bv != null) {
			throw bv;
		}
	}

	private void validatePosition (LocPosition inPosition, Unit inUnit) throws BizViolation {
		if (isPositionUpdateProtected(inPosition)) {
			String unitId = (inUnit == null) ? "unknown" : inUnit.getUnitId();
			// inPosition cannot be null here, because isPositionUpdateProtected returns false for
			// null.
			throw BizViolation.create(InventoryPropertyKeys.UFV__PROTECTED_YARD_POSITION, null, unitId, inPosition, inPosition.getPosLocId());
		}
	}

	public boolean isPositionUpdateProtected(LocPosition inPosition) {

		if (inPosition == null) {
			return false;
		}
		boolean isFromXps = DataSourceEnum.XPS.equals(ContextHelper.getThreadDataSource());
		boolean isFromAutomation = DataSourceEnum.AUTOMATION.equals(ContextHelper.getThreadDataSource());

		boolean isAllowedByPrivilege = InventoryPrivs.UNIT_UPDATE_POSITION_TO_FROM_PROTECTED_YARD_POSITION.isAllowed(ContextHelper
				.getThreadUserContext());

		// A position counts as protected only if the data source is neither XPS nor AUTOMATION,
		// the transaction is not a system internal update, the user lacks the privilege, and the
		// position is flagged as a protected yard position. Any one exemption makes the move
		// allowed.
		return !isFromXps && !isFromAutomation && !ArgoUtils.isSystemInternalUpdateTransaction() && !isAllowedByPrivilege && inPosition.isProtectedYardPosition();
	}

	/**
	 * Check whether any protected field among the given field changes may not be updated on the
	 * protected entity. If so, a BizViolation is thrown.
	 *
	 * @param inFcs the field changes to check
	 * @param inProtectedFields the fields that are protected
	 * @param inProtectedEntity the entity whose fields are protected
	 * @throws BizViolation if a protected field cannot be updated
	 */
	void checkForProtectedFieldUpdate(FieldChanges inFcs, MetafieldIdList inProtectedFields,
									  IInventoryProtectedEntity inProtectedEntity) throws BizViolation {

		if (inFcs == null || inFcs.getFieldSet().isEmpty()) {
			return;
		}

		if (inProtectedEntity.notValidScopeThenSkip()) {
			return;
		}

		// This runs before extraction, so any changes the entity adds or removes decide which
		// protected fields are checked.
		inProtectedEntity.addOrRemoveFieldChangesBeforeValidation(inFcs);

		// The protected list is walked and each field present in inFcs is copied; unprotected
		// changes are ignored.
		FieldChanges protectedFcs = extractProtectedFieldChanges(inFcs, inProtectedFields);

		// No protected field is changed.
		if (protectedFcs.getFieldChangeCount() == 0) {
			return;
		}

		// If the entity is not in a protected zone, this is ok.
		if (!inProtectedEntity.isProtectedZone()) {
			return;
		}

		MetafieldIdList cannotUpdateFields = new MetafieldIdList();
		// Every protected change is checked, not just the first, so the violation can name all
		// refused fields.
		for (MetafieldId fieldId : protectedFcs.getFieldIds()) {
			if (!(inProtectedEntity.canUpdate(protectedFcs.getFieldChange(fieldId)))) {
				cannotUpdateFields.add(fieldId);
			}

		}

		//If no field to be protected then return.
		if (cannotUpdateFields.getSize() == 0) {
			return;
		}

		// Each refused field passes the chain built so far back to the entity, so the entity
		// decides how violations combine and may return null.
		BizViolation bv = manufactureBizViolation(cannotUpdateFields, inProtectedEntity);
		if (bv != null) {
			throw bv;
		}
	}

	private FieldChanges extractProtectedFieldChanges(FieldChanges inFcs, MetafieldIdList inProtectedFields) {
		final FieldChanges protectedFieldChanges = new FieldChanges();
		for (Object protectedField : inProtectedFields) {
			MetafieldId id = (MetafieldId) protectedField;
			if (inFcs.hasFieldChange(id)) {
				protectedFieldChanges.setFieldChange(inFcs.getFieldChange(id));
			}
		}
		return protectedFieldChanges;
	}

	@Nullable
	private BizViolation manufactureBizViolation (MetafieldIdList inCannotUpdateFields, IInventoryProtectedEntity inProtectedEntity) {
		BizViolation bv = null;
		for (MetafieldId protectedField: inCannotUpdateFields) {
			bv = inProtectedEntity.manufactureBizViolation(bv, protectedField);
		}
		return bv;
	}

	/**
	 * Callbacks used by the shared check in this order: scope skip, change adjustment, zone test,
	 * per-field canUpdate, then violation building once per refused field.
	 */
	interface IInventoryProtectedEntity {
		boolean notValidScopeThenSkip ();

		boolean isProtectedZone ();

		boolean canUpdate(FieldChange inFieldChange);

		void addOrRemoveFieldChangesBeforeValidation (FieldChanges inFcs);

		BizViolation manufactureBizViolation(BizViolation bv, MetafieldId protectedField);
	}
}
