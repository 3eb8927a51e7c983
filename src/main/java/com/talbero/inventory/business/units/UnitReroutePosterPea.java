/*
 * Applies field changes posted against unit facility visits, and validates and records routing
 * changes on units. updateDetails splits an edit request into routing, property and goods-weight
 * changes, applies them to each selected visit and records the matching unit events. The request
 * form of updateRouting checks carrier-visit locks and then hands off to the key-array form. That
 * form validates every visit first, then per visit applies intended outbound visit, category and
 * dray-status changes explicitly and the rest generically, checks the resulting category against
 * the carrier visits, and records one reroute event. The Unit-and-Routing form and
 * updateDeclaredObCv validate a whole routing, chaining violations so several are thrown together;
 * two static sets decide which fields take which path.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoRailManager;
import com.talbero.argo.business.api.IEventType;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.api.VesselVisitFinder;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.FacilityRelay;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.vessel.VesselUtils;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.customfields.persistence.CustomFieldUtils;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.InventoryCargoUtils;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.api.UnitReroutePoster;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Session-level implementation of UnitReroutePoster; it loads unit facility visits through
 * HibernateApi or hydrate and looks up managers by bean name from Roastery on each use rather than
 * holding them in fields.
 */
public class UnitReroutePosterPea extends BaseSessionPea implements UnitReroutePoster {

	/**
	 * Only the first CRUD operation of the request is read, and its field changes apply to every
	 * primary key it carries. Fields in ROUTING_FIELDS go to routingChanges, the
	 * goods-and-container weight goes to ctrWtChanges, and every other field goes to
	 * propertyChanges, so each posted field lands in exactly one of the three sets.
	 */
	public void updateDetails(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		CrudOperation crud = (CrudOperation)inRequest.getCrudOperationIterator().next();

		// get the list of fields and their change values
		FieldChanges changes = crud.getFieldChanges();

		// A null or empty change set means nothing to apply, so no visit is loaded and no event is
		// recorded.
		if (changes == null || changes.getFieldChangeCount() <= 0) {
			return;
		}
		// Checked once, before the changes are split and before any visit is loaded.
		VesselUtils.validateCvLocked(changes, InventoryField.UFV_INTENDED_OB_CV);
		
		// separate out the field changes for routing (manager will take care of the routing)
		FieldChanges routingChanges = new FieldChanges();
		FieldChanges propertyChanges = new FieldChanges();
		FieldChanges ctrWtChanges = new FieldChanges();
		// Stays null unless the request carries a weight change; a non-null value triggers the
		// per-unit weight update in the loop.
		Double ctrWtkg = null;
		Iterator<FieldChange> iterator = changes.getIterator();
		FieldChange fc;
		MetafieldId mc;
		while (iterator.hasNext()) {
			fc = iterator.next();
			mc = fc.getMetafieldId();

			if (ROUTING_FIELDS.contains(mc)) {
				routingChanges.setFieldChange(fc);
			} else {
				if (UnitField.UFV_GOODS_AND_CTR_WT_KG.equals(mc)) {
					// The weight is expected as a Double and is applied to the unit directly
					// rather than through applyFieldChanges.
					ctrWtkg = (Double) fc.getNewValue();
					ctrWtChanges.setFieldChange(fc);
					// Removing the weight from the source set keeps ufv.applyFieldChanges(changes)
					// in the loop from applying it again; the unit gets it through
					// updateGoodsAndCtrWtKg instead.
					iterator.remove();
				} else
					propertyChanges.setFieldChange(fc);
			}
		}
		
		// special handling of hazards - remove from changes for later update on the hazards object
		ValueHolder[] hazardsVaoArray = null;
		boolean isUpdateHazards = false;
		// Hazard items arrive as a ValueHolder array. They are taken out of changes so
		// applyFieldChanges does not handle them, but they stay in propertyChanges, so a
		// hazards-only edit still counts as a property change and reaches the goods update.
		if (propertyChanges.hasFieldChange(InventoryBizMetafield.HAZARDS_HAZ_ITEMS_VAO)) {
			hazardsVaoArray = (ValueHolder[])propertyChanges.
					getFieldChange(InventoryBizMetafield.HAZARDS_HAZ_ITEMS_VAO).getNewValue();
			changes.removeFieldChange(InventoryBizMetafield.HAZARDS_HAZ_ITEMS_VAO);
			isUpdateHazards = true;
		}
		
		// Equipment type is removed from propertyChanges only; it stays in changes, so
		// applyFieldChanges still sets it on each visit.
		boolean isUpdateEqType = propertyChanges.hasFieldChange(UnitField.UFV_PRIMARY_EQTYPE);
		if (isUpdateEqType) {
			propertyChanges.removeFieldChange(UnitField.UFV_PRIMARY_EQTYPE);
		}
		
		// iterate through each UFV and apply the changes
		final Serializable[] ufvPrimaryKeys = (Serializable[])crud.getPrimaryKeys();
		// Per visit the steps run in a fixed order: weight, line operator, generic field changes,
		// routing event, denormalized refresh, then goods and the property event.
		for (Serializable ufvGkey : ufvPrimaryKeys) {
			UnitFacilityVisit ufv = (UnitFacilityVisit)HibernateApi.getInstance().load(UnitFacilityVisit.class, ufvGkey);
			Unit unit = ufv.getUfvUnit();
			// The same ctrWtChanges set is recorded as a property-update event on every selected
			// unit.
			if (ctrWtkg != null) {
				unit.updateGoodsAndCtrWtKg(ctrWtkg);
				unit.recordUnitEvent(EventEnum.UNIT_PROPERTY_UPDATE, ctrWtChanges, null);
			}

			// if the line operator is modified, update it on the unit
			if (propertyChanges.hasFieldChange(UnitField.UFV_LINE_OPERATOR)) {
				// Fetch the new line operator from the UFV's field changes
				Long lineGkey = (Long)changes.getFieldChange(UnitField.UFV_LINE_OPERATOR).getNewValue();
				// A null operator key leaves the unit's operator as it was, while the change is
				// still applied to the visit through changes.
				if (lineGkey != null) {
					ScopedBizUnit line = ScopedBizUnit.hydrate(lineGkey);
					unit.updateLineOperator(line);
				}
			}

			// apply the field changes to the UFV first
			ufv.applyFieldChanges(changes);
			// Routing fields were already applied with changes above; this block adds the outbound
			// visit update, the reroute event and the payload propagation.
			if (routingChanges.getFieldChangeCount() > 0) {
				// update the obCV if included in routing field changes
				if (routingChanges.hasFieldChange(InventoryField.UFV_INTENDED_OB_CV)) {
					Serializable gkey = (Serializable) routingChanges.getFieldChange(InventoryField.UFV_INTENDED_OB_CV).getNewValue();
					// A null key clears the intended outbound visit rather than loading one.
					CarrierVisit intendedCv = (gkey == null) ? null : (CarrierVisit) HibernateApi.getInstance().load(CarrierVisit.class, gkey);
					ufv.updateObCv(intendedCv);
				}
				
				// Recorded with the routing changes only; property changes get their own event
				// further down.
				unit.recordUnitEvent(EventEnum.UNIT_REROUTE, routingChanges, null);
				unit.applyMasterRoutingOnPayloadUnits();
			}
			if(isUpdateEqType){
				// Removed before the loop, so an equipment-type change alone
				// refreshes the denormalized fields but records no property update event.
				unit.updateDenormalizedFields();
			}
			// ensureGoods is only called when some property change remains, so edits limited to
			// routing, weight or equipment type do not reach the goods.
			if (propertyChanges.getFieldChangeCount() > 0) {
				GoodsBase unitGoods = unit.ensureGoods();
				if (isUpdateHazards) {
					// Uses the array captured before the loop, so the same array is set on every
					// selected unit's goods.
					unitGoods.setGoodsHazardVao(hazardsVaoArray);
				}

				// propagate the temperature of a changed commodity
				if (propertyChanges.hasFieldChange(UnitField.UFV_GOODS_COMMODITY)) {
					unitGoods.propogateCommodityTemperature(propertyChanges);
				}

				InventoryCargoUtils.recordUnitUpdateEvent(unit, "Unit Details updated", propertyChanges);
			}
		}
	}
	
	/**
	 * Only the first CRUD operation is read. After the lock checks the request goes to the
	 * key-array updateRouting, which validates all visits before changing any of them.
	 */
	public void updateRouting(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		CrudOperation crud = (CrudOperation) inRequest.getCrudOperationIterator().next();
		FieldChanges changes = crud.getFieldChanges();
		final Serializable[] ufvPrimaryKeys = (Serializable[]) crud.getPrimaryKeys();
		UnitFacilityVisit ufv = null;
		// for multiple unit selection
		if (ufvPrimaryKeys.length > 1){
			// check the lock against each unit's own prior intended and declared cv
			for (Serializable ufvGkey : ufvPrimaryKeys) {
				// hydrate can give null here, which skips both lock checks for that key.
				ufv = UnitFacilityVisit.hydrate(ufvGkey);
				// Check for Intended Cv
				if (changes.hasFieldChange(InventoryField.UFV_INTENDED_OB_CV) && ufv != null) {
					VesselUtils.validateCvLocked(changes, InventoryField.UFV_INTENDED_OB_CV, ufv.getUfvIntendedObCv());
				}
				if (changes.hasFieldChange(UnitField.UFV_DECLARED_OB_CV) && ufv != null && ufv.getUfvUnit() != null) {
					// A unit without routing is checked against a null prior declared visit.
					CarrierVisit priorDeclaredCv = (ufv.getUfvUnit().getUnitRouting() != null) ? ufv.getUfvUnit().getUnitRouting().getRtgDeclaredCv() : null;
					VesselUtils.validateCvLocked(changes, UnitField.UFV_DECLARED_OB_CV, priorDeclaredCv);
				}
			}
		}
		else {
			// for single unit selection/ row selection
			VesselUtils.validateCvLocked(changes, InventoryField.UFV_INTENDED_OB_CV);
			VesselUtils.validateCvLocked(changes, UnitField.UFV_DECLARED_OB_CV);
		}
		updateRouting(ufvPrimaryKeys, changes);
	}
	
	/**
	 * validateUfvsForRoutingChange throws on the first visit with a violation, so the loop starts
	 * only when all visits passed; checks inside the loop can still throw for a later visit after
	 * earlier visits in the same call were updated.
	 */
	public void updateRouting(Serializable[] inUfvPrimaryKeys, FieldChanges inRoutingFieldChanges) throws BizViolation {

		this.validateUfvsForRoutingChange(inUfvPrimaryKeys, inRoutingFieldChanges);

		for (Serializable ufvGkey : inUfvPrimaryKeys) {
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
			Unit unit = ufv.getUfvUnit();

			// cumulatively record these changes to the unit,
			// since they can come from a differently-named set of changed fields
			// for the record
			FieldChanges fcs = new FieldChanges();
			// majorChange is set by an intended outbound visit, category or POD change and
			// triggers mergeMeaselyUnits at the end; updatedCategory is passed along with it and
			// stays null unless the category check below sets it.
			boolean majorChange = false;
			UnitCategoryEnum updatedCategory = null;
			Complex complex = unit.getUnitComplex();
			// Captured before any change so the declared-visit handling below can tell whether
			// this pass replaced the routing's declared visit.
			CarrierVisit prevDeclaredCv = unit.getUnitRouting().getRtgDeclaredCv();

			if (inRoutingFieldChanges.hasFieldChange(InventoryField.UFV_INTENDED_OB_CV)) {
				Serializable gkey = (Serializable) inRoutingFieldChanges.getFieldChange(InventoryField.UFV_INTENDED_OB_CV).getNewValue();
				// The recorded change holds visit objects rather than the posted key, and its
				// prior value is read from the visit before updateObCv replaces it.
				CarrierVisit intendedCv = (gkey == null) ? null : (CarrierVisit) HibernateApi.getInstance().load(CarrierVisit.class, gkey);
				// add this field change to the cumulative set
				fcs.setFieldChange(InventoryField.UFV_INTENDED_OB_CV, ufv.getUfvIntendedObCv(), intendedCv);
				ufv.updateObCv(intendedCv);
				majorChange = true;
			}

			// category is both a routing field and a field on the unit, update both entities here. 
			if (inRoutingFieldChanges.hasFieldChange(UnitField.UFV_CATEGORY)) {
				UnitCategoryEnum previousCategory = unit.getUnitCategory();
				// The posted value is cast to the enum without further checks; the unit's category
				// and the recorded change both use it.
				UnitCategoryEnum category = (UnitCategoryEnum) this.getNewValueForEnum(UnitField.UFV_CATEGORY, inRoutingFieldChanges);
				// add this field change to the cumulative set
				fcs.setFieldChange(InventoryField.UNIT_CATEGORY, previousCategory, category);

				unit.updateCategory(category);

				// major change to the unit object tree - ensure that it is merged
				majorChange = true;

				// Example: DOMESTIC to EXPORT sets updatedCategory to EXPORT; IMPORT to EXPORT
				// does not, since IMPORT is an excluded prior category; EXPORT to EXPORT does not,
				// since nothing changed.
				if(!previousCategory.equals(category) && (!(UnitCategoryEnum.IMPORT.equals(previousCategory) || 
						UnitCategoryEnum.THROUGH.equals(previousCategory) || UnitCategoryEnum.STORAGE.equals(previousCategory)) && 
						(UnitCategoryEnum.TRANSSHIP.equals(category) || UnitCategoryEnum.EXPORT.equals(category)))) {
					updatedCategory = category;
				}
				
				// Only if the intended OB cv isn't changed as well, derive it from the category.
				if(!(inRoutingFieldChanges.hasFieldChange(InventoryField.UFV_INTENDED_OB_CV)) ){
					// Becoming THROUGH points the outbound visit at the inbound visit the unit
					// arrived on; leaving THROUGH resets it to the complex's generic carrier
					// visit. Other category changes leave the outbound visit alone.
					if (UnitCategoryEnum.THROUGH.equals(category)) {
						ufv.updateObCv(ufv.getUfvActualIbCv());
					}
					else if (UnitCategoryEnum.THROUGH.equals(previousCategory)) {
						ufv.updateObCv(CarrierVisit.getGenericCarrierVisit(complex));
					}
				}
				// For empty units on a booking, the departure order's receive tally is adjusted: a
				// reserved unit decrements it, an assigned one increments it, and reservation is
				// checked first. This runs on any category change of an empty unit, whatever the
				// old and new categories are.
				Boolean isEmptyOrBoth  = FreightKindEnum.MTY.equals(unit.getUnitFreightKind());
				if(isEmptyOrBoth) {
					if(unit.isReservedForBooking()) {
						EqBaseOrder order = unit.getDepartureOrder();
						if (order != null) {
							order.decrementTallyRcvCount();
						}
					} else if(unit.isAssignedForBooking()) {
						EqBaseOrder order = unit.getDepartureOrder();
						if (order != null) {
							order.incrementTallyRcvCount();
						}
					}
				}
			}

			// component the drayStatus into the routing object
			if (inRoutingFieldChanges.hasFieldChange(UnitField.UFV_DRAY_STATUS)) {
				// Recorded under the unit's dray status field, with the unit's stored value as
				// prior rather than the posted prior value.
				DrayStatusEnum previousDray = unit.getUnitDrayStatus();
				DrayStatusEnum dray = (DrayStatusEnum) this.getNewValueForEnum(UnitField.UFV_DRAY_STATUS, inRoutingFieldChanges);
				// add this field change to the cumulative set
				fcs.setFieldChange(InventoryField.UNIT_DRAY_STATUS, previousDray, dray);

				unit.updateDrayStatus(dray);
			}

			// POD is not in EXPLICITLY_HANDLED_FIELDS, so it is still applied generically below;
			// this check only marks the change as major.
			if (inRoutingFieldChanges.hasFieldChange(UnitField.UFV_POD)) {
				// major change to the unit object tree - ensure that it is merged
				majorChange = true;
			}

			// update the remaining changes as generic field changes on the UFV and Unit
			Routing originalRouting = unit.getCopyOfRouting(); 
			// originalRouting was copied before genericChanges are applied, so comparing it with
			// the live routing afterwards reveals any routing edit made by them.
			FieldChanges genericChanges = new FieldChanges();
			for (Iterator iterator = inRoutingFieldChanges.getIterator();iterator.hasNext();) {
				FieldChange fc = (FieldChange) iterator.next();
				MetafieldId metafieldId = fc.getMetafieldId();
				// Explicitly handled fields were applied above and are left out here; everything
				// else, such as POD or the declared outbound visit, goes through
				// applyFieldChanges.
				if (!EXPLICITLY_HANDLED_FIELDS.contains(metafieldId)) {
					genericChanges.setFieldChange(fc);

					// special check to avoid recording a "routing" change for the UNIT_ROUTING object, which
					// is handled as a separate change explicitly by the code below, vs. the generic signature
					// that would be recorded for a standard "changed field" by the code at the end of this method
					if (!UnitField.UFV_ROUTING.equals(metafieldId.getMfidExcludeRightMostNode())) {
						// The recorded prior value is read from the visit, not taken from the
						// posted change.
						FieldChange recordedFc = new FieldChange(metafieldId, ufv.getFieldValue(metafieldId), fc.getNewValue());
						fcs.setFieldChange(recordedFc);
					}
				}
			}
			
			//if declared cv changed and new on equals old declared cv on UFV then copy new one to Unit Declared CV and do not create new Dirty entry for declared OB cv 
			if(genericChanges.hasFieldChange(UnitField.UFV_DECLARED_OB_CV)) {
				// Example: if the posted prior key equals the declared visit captured before this
				// pass, but the routing's declared visit has changed since, the change is
				// rewritten with the current declared visit's key as its prior value.
				Serializable prevDeclaredCvGkey = (Serializable) inRoutingFieldChanges.getFieldChange(UnitField.UFV_DECLARED_OB_CV).getPriorValue();
				Serializable declaredCvGkey = (Serializable) inRoutingFieldChanges.getFieldChange(UnitField.UFV_DECLARED_OB_CV).getNewValue();
				if(prevDeclaredCv.getCvGkey().equals(prevDeclaredCvGkey) && !prevDeclaredCv.equals(unit.getUnitRouting().getRtgDeclaredCv())) {
					genericChanges.setFieldChange(UnitField.UFV_DECLARED_OB_CV, unit.getUnitRouting().getRtgDeclaredCv().getCvGkey(), declaredCvGkey);
				}
			}
			
			// Only after this call can the routing comparison below see edits to the routing.
			ufv.applyFieldChanges(genericChanges);
			
			/// setting dirty changes separately for the Routing Object.
			Routing updatedRouting = unit.getUnitRouting(); 
			// ObjectUtils.equals treats two nulls as equal and otherwise uses Routing.equals, so
			// an unchanged routing records no routing change.
			if(!ObjectUtils.equals(originalRouting, updatedRouting)){
				fcs.setFieldChange(InventoryField.UNIT_ROUTING, originalRouting, updatedRouting);
			}
			

			// Safety net for Routing.  After the application of any changes to the category, is there
			// a conflict remaining in the routing objects that needs to be surfaced?
			UnitCategoryEnum newCategory = unit.getUnitCategory();
			String unitId = unit.getUnitId();
			// A THROUGH unit must leave on the visit it arrived on unless it goes out by train,
			// and its first POD cannot be this facility's own routing point.
			if (UnitCategoryEnum.THROUGH.equals(newCategory)) {
				if (!ObjectUtils.equals(ufv.getUfvIntendedObCv(), ufv.getUfvActualIbCv())) {
					if (ufv.getUfvIntendedObCv() == null || !LocTypeEnum.TRAIN.equals(ufv.getUfvIntendedObCv().getCvCarrierMode())) {
						throw BizViolation.create(
								InventoryPropertyKeys.ROUTING_ERROR1,
								null, unitId);
					}
				}
				if (ObjectUtils.equals(unit.getUnitRouting().getRtgPOD1(),
						ufv.getUfvFacility().getFcyRoutingPoint())) {
					throw BizViolation.create(
							InventoryPropertyKeys.ROUTING_ERROR2,
							null, unitId);
				}
			} else {
				// sorry, but while we are here on the import unit, and for the convenience of Argo clients, we
				// check the common mistake where the drayStatus is not "IN", and the obCv isn't confirmed
				if (UnitCategoryEnum.IMPORT.equals(newCategory)) {
					// Example: an IMPORT unit whose intended outbound visit equals its actual
					// inbound visit is rejected unless its dray status is DRAYIN.
					if (!DrayStatusEnum.DRAYIN.equals(unit.getUnitDrayStatus())
					 && ObjectUtils.equals(ufv.getUfvIntendedObCv(), ufv.getUfvActualIbCv())) {
						throw BizViolation.create(
								InventoryPropertyKeys.ROUTING_ERROR3,
								null, unitId);
					}
				} else if (UnitCategoryEnum.TRANSSHIP.equals(newCategory)) {
					// A TRANSSHIP unit must leave on a different visit than the one it arrived on;
					// it shares the error key used for IMPORT.
					if (ObjectUtils.equals(ufv.getUfvIntendedObCv(), ufv.getUfvActualIbCv())) {
						throw BizViolation.create(
								InventoryPropertyKeys.ROUTING_ERROR3,
								null, unitId);
					}
				}
			}

			// A change from null to FALSE is applied without checks; any other change, including
			// one to TRUE or from a non-null prior, must pass canUpdateIsDirectIbToObMove first.
			FieldChange isDirectedToObFieldChange = inRoutingFieldChanges.getFieldChange(UnitField.UFV_IS_DIRECT_IB_TO_OB_MOVE);
			if (isDirectedToObFieldChange != null) {
				Boolean priorValue = (Boolean) isDirectedToObFieldChange.getPriorValue();
				Boolean currentValue = (Boolean) isDirectedToObFieldChange.getNewValue();
				if (priorValue == null && currentValue == Boolean.FALSE) {
					ufv.updateUfvIsDirectIbToObMove(Boolean.FALSE);
				} else {
					if (!canUpdateIsDirectIbToObMove(unit,ufv)) {
						throw BizViolation.create(InventoryPropertyKeys.CANNOT_UPDATE_UFV_IS_DIRECT_IB_TO_OB_MOVE,
								null, unitId);
					}
					ufv.updateUfvIsDirectIbToObMove(currentValue);
				}
			}

			// record the event
			EventEnum eventEnum = EventEnum.UNIT_REROUTE;
			// A returned violation is thrown before the event is recorded, payload units are
			// updated or units are merged.
			ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
			IEventType eventType = srvcMgr.getEventType(eventEnum.getKey());
			BizViolation bizViolation = srvcMgr.verifyEventAllowed(eventType, unit);
			if (bizViolation != null) {
				throw bizViolation;
			}
			// fcs gathers the intended visit, category, dray status, generic fields and routing
			// changes, so they appear together in one reroute event.
			unit.recordUnitEvent(eventEnum, fcs, null);
			unit.applyMasterRoutingOnPayloadUnits();
			// if a major field has changed, ensure that the unit tree is merged
			if (majorChange) {
				UnitManager um = (UnitManager) Roastery.getBean("unitManager");
				um.mergeMeaselyUnits(unit, updatedCategory);
			}
			// Runs last for every visit, after any merge, so denormalized fields reflect the final
			// category and routing.
			unit.updateDenormalizedFields();
		}
	}

	/**
	 * Violations for one visit are chained into bv and thrown together once that visit's checks
	 * end; a plan conflict throws at once, carrying what was chained so far.
	 */
	private void validateUfvsForRoutingChange(Serializable[] inPrimaryKeys,FieldChanges inChanges) throws BizViolation {
		// Collect the errors per unit and fail on the first unit that has any.
		for (Serializable ufvGkey : inPrimaryKeys) {
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
			Unit unit = ufv.getUfvUnit();
			CarrierVisit intendedObCv = null;
			BizViolation bv = null;

			// A visit outside ADVISED or ACTIVE passes this check only when the update touches
			// nothing but custom fields.
			boolean stateOk = UnitVisitStateEnum.ADVISED.equals(ufv.getUfvVisitState()) ||
					UnitVisitStateEnum.ACTIVE.equals(ufv.getUfvVisitState());
			if (!stateOk) {
				if (CustomFieldUtils.updateIncludesOnlyCustomFields(inChanges)) {
					stateOk = true;
				}
			}
			if (!stateOk) {
				bv = BizViolation.create(InventoryPropertyKeys.ROUTING__WRONG_VISIT_STATE, bv, unit.getUnitId());
			}
			//Check for the transit state only for changes in category and intended OB CV
			// Train re-route work around
			if ((inChanges.hasFieldChange(UnitField.UFV_CATEGORY))
					|| inChanges.hasFieldChange(UnitField.UFV_INTENDED_OB_CV)) {

				LocPosition pos = ufv.getUfvLastKnownPosition();
				// Example: an outbound train visit moved to another non-generic train visit sets
				// allowTrainReroute, so a unit at S60_LOADED or later may still be rerouted; a
				// vessel or generic target leaves it false.
				Boolean allowTrainReroute = false;

				if (inChanges.hasFieldChange(InventoryField.UFV_INTENDED_OB_CV)) {
					Serializable gkey = (Serializable) inChanges.getFieldChange(InventoryField.UFV_INTENDED_OB_CV).getNewValue();
					intendedObCv = (gkey == null) ? null : (CarrierVisit) HibernateApi.getInstance().load(CarrierVisit.class, gkey);
					CarrierVisit oldObCv = ufv.getUfvObCv();
					if (intendedObCv != null && inChanges.hasFieldChange(UnitField.UFV_INTENDED_OB_CV)) {
						if (oldObCv != null && oldObCv.getCvCarrierMode() == LocTypeEnum.TRAIN
								&& intendedObCv.getCvCarrierMode() == LocTypeEnum.TRAIN
								&& !intendedObCv.isGenericCv()) {
							allowTrainReroute = true;
						}
					}
				}
				// pos is read only to name the position in this message.
				if (ufv.isTransitStateAtLeast(UfvTransitStateEnum.S60_LOADED) && !allowTrainReroute) {
					bv = BizViolation.create(
							InventoryPropertyKeys.ROUTING__UNIT_ALREADY_BEEN_LOADED_TO_CV,
							bv, unit.getUnitId(), pos.getPosName());
				}
			}

			if (inChanges.hasFieldChange(InventoryField.UFV_INTENDED_OB_CV)) {
				// intendedObCv is null when the posted key is null, and verifyIfLineAllowed adds
				// no violation for a null visit.
				bv = verifyIfLineAllowed(unit.getUnitLineOperator(),intendedObCv, bv);
				// A posted category takes precedence over the stored one, so a change to THROUGH
				// in the same request is checked against the inbound visit.
				UnitCategoryEnum unitCategory = (inChanges.hasFieldChange(UnitField.UFV_CATEGORY)) ?
						(UnitCategoryEnum)inChanges.getFieldChange(UnitField.UFV_CATEGORY).getNewValue() : unit.getUnitCategory(); 
				if(UnitCategoryEnum.THROUGH.equals(unitCategory)){
					bv = assertIbObCvSameIfRestowOrStayOnboard(unit, intendedObCv, UnitField.UFV_INTENDED_OB_CV, bv);
				}
				CarrierVisit oldIntendObCv = ufv.getUfvIntendedObCv();
				// Moving away from an old intended visit is refused while
				// hasIncompleteWiForCarrierVisit reports work for it, given the PUT_COMPLETE and
				// COMPLETE stages.
				if(oldIntendObCv != null && intendedObCv != null  && !(intendedObCv.equals(oldIntendObCv))){
					boolean hasPlan = ufv.hasIncompleteWiForCarrierVisit(
								new WiMoveStageEnum[]{WiMoveStageEnum.PUT_COMPLETE, WiMoveStageEnum.COMPLETE},
								oldIntendObCv);
					if(hasPlan){
						throw BizViolation.create(InventoryPropertyKeys.ROUTING_UNIT_ALREADY_HAS_PLAN_TO_CV, bv, unit.getUnitId(), (Object)oldIntendObCv, (Object)intendedObCv);	
					}
				}
			}
			if (inChanges.hasFieldChange(UnitField.UFV_DECLARED_OB_CV)) {
				Serializable gkey = (Serializable) inChanges.getFieldChange(UnitField.UFV_DECLARED_OB_CV).getNewValue();
				CarrierVisit declaredObCv = (gkey == null) ? null : (CarrierVisit) HibernateApi.getInstance().load(CarrierVisit.class, gkey);
				if(declaredObCv != null){
					Facility newObCvFac = declaredObCv.getCvFacility();
			    	// A declared visit without facility counts as non-operational here, which
			    	// skips the line check for it.
			    	boolean isCvFacilityNonOp = newObCvFac != null ? newObCvFac.isFcyNonOperational() : true;
					// The line check is also skipped when the declared visit equals the intended
					// one posted in the same request, which was checked above.
					if (!isCvFacilityNonOp && !ObjectUtils.equals(intendedObCv, declaredObCv)) {
						bv = verifyIfLineAllowed(unit.getUnitLineOperator(),declaredObCv, bv);
					}
					// The old declared visit is taken from the visit's actual outbound visit.
					CarrierVisit oldDeclaredObCv = ufv.getUfvActualObCv();
					if(oldDeclaredObCv != null && !(declaredObCv.equals(oldDeclaredObCv))){
						boolean hasPlan = ufv.hasIncompleteWiForCarrierVisit(
								new WiMoveStageEnum[]{WiMoveStageEnum.PUT_COMPLETE, WiMoveStageEnum.COMPLETE},
								oldDeclaredObCv);
						if(hasPlan){
							throw BizViolation.create(InventoryPropertyKeys.ROUTING_UNIT_ALREADY_HAS_PLAN_TO_CV, bv, unit.getUnitId(), (Object)oldDeclaredObCv, (Object)declaredObCv);	
						}
					}
				}
			}
			if (bv != null) {
				throw bv;
			}

		}
	}
	
	
    /**
     * Get the new value for a metafield form value.  May return null if either the field value was not
     * supplied, or if it was explicitly set to null.
     */
    @Nullable
    private Object getNewValueForEnum(MetafieldId inFieldId, FieldChanges inFormValues) {

        // Returns the raw posted value; callers cast it to the enum type they expect.
        Object newValue = null;
        FieldChange fieldChange = inFormValues.getFieldChange(inFieldId);

        if (fieldChange != null) {
            newValue = fieldChange.getNewValue();
        }

        return newValue;
    }

	/**
	 * Null and generic visits pass without checks; otherwise the login facility and then the
	 * visit's facility must match the unit visit's facility, and the first mismatch throws.
	 */
	private void validateIntendedObCv(UnitFacilityVisit inActiveOrAdvisedUfv, CarrierVisit inIntendedObCv) throws BizViolation {
		if (inActiveOrAdvisedUfv == null) {
			return;
		}

		if ((inIntendedObCv != null) && (!inIntendedObCv.isGenericCv())) {
			// Assert that login facility is the same as the unit facility
			if (!ObjectUtils.equals(ContextHelper.getThreadFacility(), inActiveOrAdvisedUfv.getUfvFacility())) {
				throw BizViolation.create(InventoryPropertyKeys.ROUTING__LOGIN_FCY_NOT_SAME_AS_UNIT_FCY, null,
						inIntendedObCv.getCvId());
			}
			if (!ObjectUtils.equals(inIntendedObCv.getCvFacility(), inActiveOrAdvisedUfv.getUfvFacility())) {
				throw BizViolation.create(
						InventoryPropertyKeys.ROUTING__INTENDED_OB_CV_FCY_NOT_SAME_AS_CURRENT_FCY, null,
						inIntendedObCv.getCvId(), inActiveOrAdvisedUfv.getUfvFacility());
			}
		}
	}

	/**
	 * Only when validation throws nothing is inRouting set on the unit.
	 */
	public void updateRouting(Unit inUnit, Routing inRouting) throws BizViolation {
		validateRoutingChange(inUnit, inRouting);
		inUnit.setUnitRouting(inRouting);
	}

	/**
	 * POL, POD and declared-visit violations are chained into bv and thrown as one at the end, so
	 * a caller sees all of them; validateIbCv fails at once with BizFailure. updateDeclaredObCv
	 * and the trucking company update run during validation, before the final throw.
	 */
	private void validateRoutingChange(Unit inUnit, Routing inRouting) throws BizViolation {
		//we will collect all business exceptions together into the BvOrg
		BizViolation bv = null;
		validateIbCv(inUnit);

		CarrierVisit declaredObCv = inRouting.getRtgDeclaredCv();
		UnitFacilityVisit ufv = inUnit.getUnitActiveUfvNowActive();
		CarrierVisit intendedObCv;
		RoutingPoint thisFacilityPort;

		if (ufv == null) {
			// if no active ufv found, try the newest ufv at the login facility, or else a non-complete one
			Facility facility = ContextHelper.getThreadFacility();
			if (facility != null) {
				ufv = inUnit.getUfvForFacilityNewest(facility);
			} else {
				final Set<UnitFacilityVisit> ufvSet = inUnit.getUnitUfvSet();
				if (ufvSet != null) {
					// The first incomplete visit found in the set's iteration order is used.
					for (UnitFacilityVisit testUfv : ufvSet) {
						if (!testUfv.isComplete()) {
							ufv = testUfv;
							break;
						}
					}
				}
			}
		}

		// Without any visit, POL is checked against a null facility point and the intended-visit
		// checks are skipped.
		if (ufv == null) {
			thisFacilityPort = null;
		} else {
			Facility facility = ufv.getUfvFacility();
			thisFacilityPort = facility.getFcyRoutingPoint();

			intendedObCv = ufv.getUfvIntendedObCv();

			// The intended visit is checked only when it differs from the declared one, since the
			// declared visit is checked in updateDeclaredObCv.
			if (!ObjectUtils.equals(intendedObCv, declaredObCv)) {
				bv = verifyIfLineAllowed(inUnit.getUnitLineOperator(),intendedObCv, bv);

				bv = assertIbObCvSameIfRestowOrStayOnboard(inUnit, intendedObCv, UnitField.UFV_INTENDED_OB_CV, bv);
			}
		}
		// validateRoutingPOL throws instead of returning a chain, so its violation is caught and
		// joined with the ones collected before.
		try {
			validateRoutingPOL(inUnit, inRouting, thisFacilityPort);
		} catch (BizViolation inBv) {
			bv = inBv.appendToChain(bv);
		}
		bv = validateRoutingPOD(inUnit, inRouting, bv);
		if (declaredObCv != null) {
			try {
				updateDeclaredObCv(inUnit, declaredObCv);
			} catch (BizViolation inBv) {
				//append into our BvOrg
				bv = inBv.appendToChain(bv);
			}
		}
		// The trucking company is applied by key through the unit manager whenever the routing
		// names one, even if violations were already collected.
		ScopedBizUnit truckCo = inRouting.getRtgTruckingCompany();
		if (truckCo != null) {
			getMngr().updateTruckingCo(inUnit, truckCo.getBzuGkey());
		}
		//if we have any BvExceptions, convert the whole thing into a single BizViolation.
		if (bv != null) {
			throw bv;
		}
	}

	/**
	 * Only IMPORT units are checked; a missing declared inbound visit is a BizFailure, not a
	 * chained violation.
	 */
	private void validateIbCv(Unit inUnit) {
		if (!categoryImport(inUnit.getUnitCategory()))
			return;

		CarrierVisit declaredIbCv = inUnit.getUnitDeclaredIbCv();
		if (declaredIbCv == null) {
			throw BizFailure.create(
					"validateIbObCv: null declaredIbCv");
		}
	}

	private void validateRoutingPOL(Unit inUnit, Routing inRouting, RoutingPoint inThisFacilityPoint) throws BizViolation {
		RoutingPoint pol = inRouting.getRtgPOL();
		// Every non-STORAGE unit needs a POL; a missing one throws at once, before any later
		// check.
		if (!categoryStorage(inUnit.getUnitCategory()) && pol == null) {
			throw BizViolation.createFieldViolation(InventoryPropertyKeys.VALIDATION_REQUIRED_FIELD, null, UnitField.UNIT_RTG_POL);
		}

    	// handle the multiple different cases for Import/Restow/Stay Onboard/Transhipment,
    	// where POL should be derived from IB CV, or Export, where POL == facility RTgPoint (or maybe became the OB CV)
    	BizViolation bv = null;
    	UnitCategoryEnum unitCategory = inUnit.getUnitCategory();
    	
		CarrierVisit cv;
    	// For IMPORT, THROUGH and TRANSSHIP the checks use the declared inbound visit and POL must
    	// differ from this facility's point; other categories use the routing's declared outbound
    	// visit.
    	if (categoryImport(unitCategory) ||
    		categoryRestowOrStayOnboard(unitCategory) ||
    		categoryTransship(unitCategory)) {
    		cv = inUnit.getUnitDeclaredIbCv();
    		if (ObjectUtils.equals(inThisFacilityPoint, pol)) {
				bv = BizViolation.createFieldViolation(InventoryPropertyKeys.ROUTING__POL_CANT_BE_SAME_AS_CONTEXT_PORT,
						null, UnitField.UNIT_RTG_POL, inUnit.getUnitCategory()).appendToChain(bv);
			}
		} else {
			//for the other categories, e.g. EXPORT and STORAGE
			cv = inRouting.getRtgDeclaredCv();
		}
    	Facility cvFacility = (cv == null) ? null : cv.getCvFacility();
		RoutingPoint cvRoutingPoint = (cvFacility == null) ? null : cvFacility.getFcyRoutingPoint();

		// Example: an EXPORT unit at a facility with point A, POL B, and a declared visit calling
		// at a facility with point C fails; POL A or POL C passes. Without a facility point the
		// check is skipped.
		if ((inThisFacilityPoint != null) &&
			categoryExport(unitCategory) &&
			(!ObjectUtils.equals(inThisFacilityPoint, pol)) &&
			(!ObjectUtils.equals(cvRoutingPoint, pol))
			) {
			bv = BizViolation.createFieldViolation(InventoryPropertyKeys.ROUTING__POL_AND_CONTEXT_PORT_NOT_SAME,
					null, UnitField.UNIT_RTG_POL, unitCategory).appendToChain(bv);
		}

		// A null visit or one without facility counts as operational, so the itinerary check is
		// still called and passes null visits itself.
		if (isOperationalFacility(cv)) {
			// verify POL if in itinerary of dec IB cv/OB cv.
			bv = verifyIfPointInItinerary(UnitField.UNIT_RTG_POL, pol, cv, bv);

    	}

		if (bv != null) {
			throw bv;
		}
	}

	private BizViolation validateForwardDrayStatus(Unit inUnit, RoutingPoint inPol,
												   RoutingPoint inThisFacilityPoint, BizViolation inBv) {
		DrayStatusEnum drayStatusEnum = inUnit.getUnitDrayStatus();
		if (drayStatusEnum != DrayStatusEnum.FORWARD) {
			return inBv;
		}

		if (ObjectUtils.equals(inThisFacilityPoint, inPol)) {
			return BizViolation.createFieldViolation(InventoryPropertyKeys.ROUTING__DRAYSTATUS_FORWARD_POL_CANT_BE_CONTEXT_PORT, inBv, UnitField.UNIT_RTG_POL);
		}
		return inBv;
	}

	/**
	 * STORAGE units may omit POD1; any other unit without one returns only the required-field
	 * violation and skips the category checks. IMPORT and DOMESTIC share one validator, and every
	 * other category, STORAGE included, goes to the export-side one.
	 */
	private BizViolation validateRoutingPOD(Unit inUnit, Routing inRouting, BizViolation inBv) {
		RoutingPoint pod1 = inRouting.getRtgPOD1();
		if (!categoryStorage(inUnit.getUnitCategory()) && pod1 == null) {
			return BizViolation.createFieldViolation(InventoryPropertyKeys.VALIDATION_REQUIRED_FIELD, inBv, UnitField.UNIT_RTG_POD1);
		}
		UnitCategoryEnum unitCategory = inUnit.getUnitCategory();
		if (categoryImport(unitCategory)) {
			return validateImportOrDomesticPod(inUnit, inRouting, inBv);
		} else if (categoryDomestic(unitCategory)) {
			return validateImportOrDomesticPod(inUnit, inRouting, inBv);
		} else {
			return validateExportOrTransshipOrThroughPod(inUnit, inRouting, inBv);
		}
	}

	/**
	 * The outbound visit is the active visit's actual outbound visit, or the routing's declared
	 * visit when there is no active visit. A non-truck, non-generic outbound visit must list POD1
	 * in its itinerary; otherwise POD1 is checked against the inbound side.
	 */
	private BizViolation validateImportOrDomesticPod(Unit inUnit, Routing inRouting, BizViolation inBv) {
		BizViolation bv = inBv;
		CarrierVisit operationalObCv;
		if (inUnit.getUnitActiveUfv() == null) {
			operationalObCv = inUnit.getUnitRouting().getRtgDeclaredCv();
		} else {
			operationalObCv = inUnit.getUnitActiveUfv().getUfvActualObCv();
		}
		if (!LocTypeEnum.TRUCK.equals(operationalObCv.getCvCarrierMode()) && !operationalObCv.isGenericCv()) {
			// pickup by vessel or train
			bv = verifyIfPointInItinerary(UnitField.UNIT_RTG_POD1, inRouting.getRtgPOD1(), operationalObCv, bv);
		} else {
			CarrierVisit operationalIbCv;
			if (inUnit.getUnitActiveUfv() == null) {
				operationalIbCv = inUnit.getUnitDeclaredIbCv();
			} else {
				operationalIbCv = inUnit.getUnitActiveUfv().getUfvActualIbCv();
			}
			// A non-truck, non-generic inbound visit must list POD1 in its itinerary, and POD1
			// must equal that visit's facility routing point.
			if (!LocTypeEnum.TRUCK.equals(operationalIbCv.getCvCarrierMode()) && !operationalIbCv.isGenericCv()) {
				// inbound discharge@inbound train/vessel + pickup by truck
				bv = verifyIfPointInItinerary(UnitField.UNIT_RTG_POD1, inRouting.getRtgPOD1(), operationalIbCv, bv);

				bv = validateCarrierVisitPort(UnitField.UNIT_RTG_POD1, inRouting.getRtgPOD1(), operationalIbCv, bv);
			} else {
				// inbound denominated by pickup by truck
				CarrierVisit declaredIbCv = inUnit.getUnitDeclaredIbCv();

				// Here the itinerary check uses the operational inbound visit while the port check
				// uses the declared inbound visit.
				bv = verifyIfPointInItinerary(UnitField.UNIT_RTG_POD1, inRouting.getRtgPOD1(), operationalIbCv, bv);

				bv = validateCarrierVisitPort(UnitField.UNIT_RTG_POD1, inRouting.getRtgPOD1(), declaredIbCv, bv);
			}
		}
		return bv;
	}

	/**
	 * A non-truck, non-generic outbound visit is checked directly, including OPT1 to OPT3; a
	 * generic, truck or missing outbound visit is replaced by the routing's declared outbound
	 * visit for the same checks.
	 */
	private BizViolation validateExportOrTransshipOrThroughPod(Unit inUnit, Routing inRouting, BizViolation inBv) {
		BizViolation bv = inBv;
		CarrierVisit operationalObCv;
		if (inUnit.getUnitActiveUfv() == null) {
			operationalObCv = inUnit.getUnitRouting().getRtgDeclaredCv();
		} else {
			operationalObCv = inUnit.getUnitActiveUfv().getUfvActualObCv();
		}
		if (operationalObCv != null && !LocTypeEnum.TRUCK.equals(operationalObCv.getCvCarrierMode())) {
			if (!operationalObCv.isGenericCv()) {
				// Final destination - when vessel is known and non-generic
				bv = verifyIfPointInItinerary(UnitField.UNIT_RTG_POD1, inRouting.getRtgPOD1(), operationalObCv, bv);
				// also validate option pods if set
				bv = validateOPTFields(operationalObCv, inRouting, bv);
			} else {
				// generic OB cv, verify against the declared cv
				CarrierVisit declaredObCv = inUnit.getUnitRouting().getRtgDeclaredCv();
				bv = verifyIfPointInItinerary(UnitField.UNIT_RTG_POD1, inRouting.getRtgPOD1(), declaredObCv, bv);
				bv = validateOPTFields(declaredObCv, inRouting, bv);
			}
		} else {
			//when OB truck is available then validate POD from declared OB CV
			CarrierVisit declaredObCv = inUnit.getUnitRouting().getRtgDeclaredCv();
			bv = verifyIfPointInItinerary(UnitField.UNIT_RTG_POD1, inRouting.getRtgPOD1(), declaredObCv, bv);
			bv = validateOPTFields(declaredObCv, inRouting, bv);
		}
		return bv;
	}

	/**
	 * A visit without facility, or a facility without routing point, adds nothing; otherwise the
	 * point must equal that routing point.
	 */
	private BizViolation validateCarrierVisitPort(MetafieldId inFieldId, RoutingPoint inPoint, CarrierVisit inCv, BizViolation inBv) {
		BizViolation bv = inBv;

		Facility fcy = inCv.getCvFacility();
		RoutingPoint fcyPoint = null;
		if (fcy != null) {
			fcyPoint = fcy.getFcyRoutingPoint();
		}

		if (fcyPoint != null) {
			if (!ObjectUtils.equals(fcyPoint, inPoint)) {
				bv = BizViolation.createFieldViolation(InventoryPropertyKeys.ROUTING__IMPORT_POD_NOT_CARRIER_VISIT_PORT,
						bv, inFieldId, fcyPoint, inPoint, inCv);
			}
		}
		return bv;
	}

	/**
	 * Each optional port that is set must appear in the visit's itinerary; each failure is chained
	 * separately, so up to three violations can be added.
	 */
	private BizViolation validateOPTFields(CarrierVisit inCv, Routing inRouting, BizViolation inBv) {
		BizViolation bv = inBv;
		if (inRouting.getRtgOPT1() != null) {
			bv = verifyIfPointInItinerary(UnitField.UNIT_RTG_OPT1, inRouting.getRtgOPT1(), inCv, bv);
		}
		if (inRouting.getRtgOPT2() != null) {
			bv = verifyIfPointInItinerary(UnitField.UNIT_RTG_OPT2, inRouting.getRtgOPT2(), inCv, bv);
		}
		if (inRouting.getRtgOPT3() != null) {
			bv = verifyIfPointInItinerary(UnitField.UNIT_RTG_OPT3, inRouting.getRtgOPT3(), inCv, bv);
		}
		return bv;
	}


	
	/**
	 * All checks chain into bv, and the routing gets the new declared visit only when nothing was
	 * chained at the end.
	 */
	public void updateDeclaredObCv(Unit inUnit, CarrierVisit inNewObCv) throws BizViolation {
		BizViolation bv = null;
		try {
			validateDeclaredObCv(inNewObCv, inUnit);
		} catch (BizViolation inBv) {
			bv = inBv.appendToChain(bv);
		}
		bv = verifyIfLineAllowed(inUnit.getUnitLineOperator(),inNewObCv, bv);
		bv = assertIbObCvSameIfRestowOrStayOnboard(inUnit, inNewObCv, UnitField.UNIT_RTG_DECLARED_OB_CV, bv);
		bv = validateUnitVisitState(inUnit, bv);

		UnitFacilityVisit latestUfv = inUnit.getUnitActiveUfvNowActive();
		final CarrierVisit cv;
		
		// The visit to update is chosen in order: the active visit, then the most recent history
		// visit, then a live visit at the new visit's facility.
		if (latestUfv == null) {
			LOGGER.debug("no active UFV found, get the most recent one");
			latestUfv = inUnit.findMostRecentHistoryUfv();
		}
		
    	Facility newObCvFac = inNewObCv.getCvFacility();
    	boolean isCvFacilityNonOp = newObCvFac != null ? newObCvFac.isFcyNonOperational() : false;
    	if (latestUfv == null && newObCvFac != null) {
    		latestUfv = inUnit.getUfvForFacilityLiveOnly(newObCvFac);
    	}

		if (latestUfv == null) {
			LOGGER.error("latestUfv is null");
			// ignore request.
		} else if (latestUfv.isForFacility(newObCvFac)) {
			try {

				updateUfvIntendedObCv(latestUfv, inNewObCv);
			} catch (BizViolation inBv) {
				bv = inBv.appendToChain(bv);
			}
		} else if (!isCvFacilityNonOp) {
			// the new OB cv calls at another facility: update the future visit at the next facility instead
			cv =  latestUfv.getUfvIntendedObCv();
			// without a next facility on the intended OB cv, use the declared OB cv's facility if a relay to it exists
			Facility nextFacility = cv.getCvNextFacility();
			// Example: an intended visit at facility F1 has no next facility, the declared visit
			// calls at F2 and a relay from F1 to F2 exists, so F2 becomes the next facility;
			// without the relay it stays null and only warnings are logged.
			if (nextFacility == null) {
				CarrierVisit obcvFromFutureFacility = inUnit.getUnitRouting().getRtgDeclaredCv(); 
				Facility futureFacility = obcvFromFutureFacility.getCvFacility();
				Facility currentFacility = latestUfv.getUfvFacility(); 
				if (futureFacility != null && !futureFacility.equals(currentFacility)) {
					FacilityRelay facilityRelay = FacilityRelay.findFacilityRelayWithoutScoping(currentFacility, futureFacility);
					if (facilityRelay != null) {
						nextFacility = futureFacility;
					}
				}
			}
			LOGGER.debug("not able to update using the latest UFV, look for future UFVs");
			LOGGER.debug("IntendedObCv: " + cv);
			LOGGER.debug("Is next Facility set? " + (nextFacility != null));
			if (nextFacility == null) {
				// no next facility to move the unit to, so only log a warning
				LOGGER.warn("Since no next facility is set the Unit is supposed to leave the complex from\n" + 
							"the existing facility " + cv.getCvFacility() + " but the new declared outbound "
							+ "visit is calling at different facility " + inNewObCv.getCvFacility());
				if (inUnit.getUnitDrayStatus() == DrayStatusEnum.FORWARD) {
					LOGGER.warn("Dray status is set to FORWARD, so the loading port can't be the routing point\n" + 
								"associated to the existing facility, ");
					LOGGER.warn("allowing to update the declared " + "outbound visit. This needs to be confirmed though.");
				}
			}
			if (nextFacility != null) {
				UnitFacilityVisit foundUfv = null;
				final Set<UnitFacilityVisit> ufvSet = inUnit.getUnitUfvSet();
				if (ufvSet != null) {
					// If several future visits exist at the next facility, the last one found in
					// iteration is kept.
					for (UnitFacilityVisit ufv : ufvSet) {
						if (ufv.isForFacility(nextFacility) && ufv.isFuture()) {
							foundUfv = ufv;
						}
					}
				}

				UnitFacilityVisit futureUfv = foundUfv;
				// The future visit is updated only when it is also at the new visit's facility.
				if (futureUfv != null && futureUfv.isForFacility(inNewObCv.getCvFacility())) {
					try {
						updateUfvIntendedObCv(futureUfv, inNewObCv);
					} catch (BizViolation inBv) {
						bv = inBv.appendToChain(bv);
					}
				}
			}
		} 
		if (bv != null) {
			throw bv;
		}
		this.setRtgDeclaredCv(inUnit, inNewObCv);
	}

	/**
	 * Both checks throw BizFailure, for a null visit or one outside the unit's complex.
	 */
	private void validateDeclaredObCv(CarrierVisit inDeclaredObCv, Unit inUnit) throws BizViolation {
		if (inDeclaredObCv == null) {
			throw BizFailure.create("null inDeclaredObCv");
		}
		if (!ObjectUtils.equals(inDeclaredObCv.getCvComplex(), inUnit.getUnitComplex())) {
			throw BizFailure.create("inDeclaredObCv not to Unit's Complex");
		}
	}

	private void validateReturnDrayStatus(Unit inUnit, CarrierVisit inNewObCv) throws BizViolation {
		if (inUnit.getUnitDrayStatus() != DrayStatusEnum.RETURN) {
			// not return, we don't need check
			return;
		}

		Facility existingFcy = inUnit.getUnitDeclaredIbCv().getCvFacility();
		Facility newFcy = inNewObCv.getCvFacility();
		if (!ObjectUtils.equals(existingFcy, newFcy)) {
			throw BizViolation.createFieldViolation(InventoryPropertyKeys.ROUTING__DRAYSTATUS_RETURN_OB_CV_MUST_BE_CALLING_AT_EXISTING_FCY, null, UnitField.UNIT_DECLARED_OB_CV);
		}
	}

	/**
	 * ADVISED, ACTIVE and DEPARTED units pass; any other visit state adds a violation.
	 */
	private BizViolation validateUnitVisitState(Unit inUnit, BizViolation inBv) {
		BizViolation bv = inBv;
		UnitVisitStateEnum unitVisitStateEnum = inUnit.getUnitVisitState();
		if (unitVisitStateEnum != UnitVisitStateEnum.ADVISED &&
			unitVisitStateEnum != UnitVisitStateEnum.ACTIVE &&
			unitVisitStateEnum != UnitVisitStateEnum.DEPARTED) {

			bv = BizViolation.create(InventoryPropertyKeys.UNITS__WRONG_UNIT_STATE, inBv, inUnit.getUnitVisitState());
		}
		return bv;
	}

	/**
	 * Does nothing for a unit without an active visit; otherwise validation runs before the
	 * visit's intended outbound visit is updated.
	 */
	public void updateIntendedObCv(Unit inUnit, CarrierVisit inNewObCv) throws BizViolation {
		if (inUnit.getUnitActiveUfvNowActive() != null) {
			// validate
			validateIntendedObCv(inUnit.getUnitActiveUfvNowActive(), inNewObCv);

			// persist
			updateUfvIntendedObCv(inUnit.getUnitActiveUfvNowActive(), inNewObCv);
		}
	}

	/**
	 * Writes straight to the unit's current routing object.
	 */
	private void setRtgDeclaredCv(Unit inUnit, CarrierVisit inNewObCv) {
		Routing routing = inUnit.getUnitRouting();
		routing.setRtgDeclaredCv(inNewObCv);
	}

	private void assertIbObCvNotSameIfTranship(Unit inUnit, CarrierVisit inNewObCv) throws BizViolation {
		if (inUnit.getUnitCategory() != UnitCategoryEnum.TRANSSHIP) {
			return;
		}
		if (ObjectUtils.equals(inNewObCv, inUnit.getUnitDeclaredIbCv())) {
			throw BizViolation.createFieldViolation(InventoryPropertyKeys.ROUTING__OBCV_IBCV_MUST_NOT_BE_SAME_FOR_TRANSHIP, null,
					UnitField.UNIT_DECLARED_OB_CV, UnitField.UNIT_DECLARED_IB_CV, UnitCategoryEnum.TRANSSHIP);
		}
	}

	/**
	 * Only THROUGH units are checked. Example: a unit declared inbound on visit V passes with
	 * outbound V; with another visit it passes only if that visit is a train the rail manager
	 * reports as outbound direction.
	 */
	private BizViolation assertIbObCvSameIfRestowOrStayOnboard(Unit inUnit, CarrierVisit inNewObCv, MetafieldId inObCvField, BizViolation inBv) {
		if (inUnit.getUnitCategory() != UnitCategoryEnum.THROUGH) {
			return inBv;
		}
		BizViolation bv = inBv;
		if (!ObjectUtils.equals(inNewObCv, inUnit.getUnitDeclaredIbCv())) {
			if(!LocTypeEnum.TRAIN.equals(inNewObCv.getCvCarrierMode()) || !getRailManager().isOutboundDirectionTrainVisit(inNewObCv)) {
			bv = BizViolation.
						createFieldViolation(InventoryPropertyKeys.ROUTING__OBCV_IBCV_MUST_BE_SAME, inBv,
								inObCvField, UnitField.UNIT_DECLARED_IB_CV, inUnit.getUnitCategory());
			}
		}
		return bv;
	}

	/**
	 * A visit at S60_LOADED or later cannot get a new intended outbound visit; the message names
	 * the unit and its actual outbound visit.
	 */
	private void updateUfvIntendedObCv(UnitFacilityVisit inUfv, CarrierVisit inNewObCv) throws BizViolation {
		boolean isLoaded = inUfv.isTransitStateAtLeast(UfvTransitStateEnum.S60_LOADED);
		if (isLoaded) {
			Unit unit = inUfv.getUfvUnit();
			CarrierVisit cv = inUfv.getUfvActualObCv();
			throw BizViolation.create(
					InventoryPropertyKeys.ROUTING__UNIT_ALREADY_BEEN_LOADED_TO_CV,
					null, unit, cv);
		}
		inUfv.updateObCv(inNewObCv);
	}

	private BizViolation verifyIfPointInItinerary(MetafieldId inField,
												  RoutingPoint inPoint, CarrierVisit inCarrierVisit, BizViolation inBv) {
		// Only non-generic vessel visits are checked; other modes and null visits pass. A vessel
		// visit without details passes, and one without itinerary passes only at a non-operational
		// facility; at an operational one a missing itinerary adds a violation.
		if (inCarrierVisit != null && !inCarrierVisit.isGenericCv() && inCarrierVisit.getCvCarrierMode() == LocTypeEnum.VESSEL) {
			VisitDetails cvd = inCarrierVisit.getCvCvd();
			if (cvd == null) {
				return inBv;
			}

			if ((cvd.getCvdItinerary() == null) &&
				(!isOperationalFacility(inCarrierVisit))) {
				return inBv;
			}

			BizViolation bv = inBv;
			if (cvd.getCvdItinerary() == null ||
				!cvd.getCvdItinerary().isPointInItinerary(inPoint)) {
				bv = BizViolation.createFieldViolation(InventoryPropertyKeys.ROUTING__POINT_NOT_IN_ITINERARY, bv,
						inField, inPoint, inCarrierVisit);
			}
			return bv;
		}
		return inBv;
	}

	private BizViolation verifyIfLineAllowed(ScopedBizUnit inLineOperator, CarrierVisit inCarrierVisit, BizViolation inBv) {
		// passed value is null, means unit is not attached to a line opr, no validation needed.
		if (inLineOperator == null) {
			return inBv;
		}
		// The check covers only vessel visits with details and asks the vessel visit finder
		// whether the line may use that visit.
		if (inCarrierVisit != null && inCarrierVisit.getCvCarrierMode() == LocTypeEnum.VESSEL &&
			inCarrierVisit.getCvCvd() != null) {
			BizViolation bv = inBv;
			VesselVisitFinder vvFinder = (VesselVisitFinder) Roastery.getBean("vesselVisitFinder");
			if (!vvFinder.isLineAllowed(inCarrierVisit, inLineOperator)) {
				bv = BizViolation.create(InventoryPropertyKeys.ROUTING__LINE_NOT_IN_SHARED_LINES, inBv,
						inCarrierVisit, inLineOperator.getBzuId());
			}
			return bv;
		}
		return inBv;
	}

	private boolean canUpdateIsDirectIbToObMove(Unit inUnit, UnitFacilityVisit inUFV) {
		// Only EXPORT, IMPORT and DOMESTIC units in S10_ADVISED, S20_INBOUND, S30_ECIN or
		// S50_ECOUT may change the direct move flag; every other category or transit state is
		// refused.
		if((inUnit.getUnitCategory().equals(UnitCategoryEnum.EXPORT) ||
			inUnit.getUnitCategory().equals(UnitCategoryEnum.IMPORT) ||
			inUnit.getUnitCategory().equals(UnitCategoryEnum.DOMESTIC)) &&
			(inUFV.getUfvTransitState().equals(UfvTransitStateEnum.S20_INBOUND) ||
			 inUFV.getUfvTransitState().equals(UfvTransitStateEnum.S10_ADVISED)  ||
			 inUFV.getUfvTransitState().equals(UfvTransitStateEnum.S30_ECIN) ||
			 inUFV.getUfvTransitState().equals(UfvTransitStateEnum.S50_ECOUT))) {
			return true;
		}
		return false;
	}
	// Helpers for categories
	private boolean categoryRestowOrStayOnboard(UnitCategoryEnum inCategory) {
		return inCategory == UnitCategoryEnum.THROUGH;
	}

	private boolean categoryTransship(UnitCategoryEnum inCategory) {
		return inCategory == UnitCategoryEnum.TRANSSHIP;
	}

	private boolean categoryImport(UnitCategoryEnum inCategory) {
		return inCategory == UnitCategoryEnum.IMPORT;
	}
	
	private boolean categoryDomestic(UnitCategoryEnum inCategory) {
		return inCategory == UnitCategoryEnum.DOMESTIC;
	}

	private boolean categoryExport(UnitCategoryEnum inCategory) {
		return inCategory == UnitCategoryEnum.EXPORT;
	}

	private boolean categoryStorage(UnitCategoryEnum inCategory) {
		return inCategory == UnitCategoryEnum.STORAGE;
	}

	/**
	 * Beans are looked up by name on each call rather than cached.
	 */
	private static UnitManager getMngr() {
		return (UnitManager) Roastery.getBean("unitManager");
	}

	private static ArgoRailManager getRailManager() {
		return (ArgoRailManager)Roastery.getBean("argoRailManager");
	}
	
	/**
	 * Null visits and visits without facility count as operational.
	 */
	private static boolean isOperationalFacility(CarrierVisit inCv) {
		Facility cvFacility = (inCv != null) ? inCv.getCvFacility() : null;
		return (cvFacility == null || !cvFacility.isFcyNonOperational());
	}

	// The list of "what's already handled" in updateRouting. Anything not in the list is assumed to be a generic dirty
	// Field for the CHANGED_FIELDS output block.
	private static final Set EXPLICITLY_HANDLED_FIELDS = new HashSet();

	/*
	 * Bind fields to our explicit "how to handle these fields" calls above in updateRouting().     
	 */
	static {
		// These four are applied by dedicated code in updateRouting; UFV_IS_DIRECT_IB_TO_OB_MOVE
		// is set after the routing checks rather than through applyFieldChanges.
		EXPLICITLY_HANDLED_FIELDS.add(InventoryField.UFV_INTENDED_OB_CV);
		EXPLICITLY_HANDLED_FIELDS.add(UnitField.UFV_CATEGORY);
		EXPLICITLY_HANDLED_FIELDS.add(UnitField.UFV_DRAY_STATUS);
		EXPLICITLY_HANDLED_FIELDS.add(InventoryField.UFV_IS_DIRECT_IB_TO_OB_MOVE);
	}
	
	// fields that updateDetails separates out as routing changes
	private static final Set ROUTING_FIELDS = new HashSet();
	
	static {
		// updateDetails sends any of these to the reroute event instead of the property event;
		// UFV_IS_DIRECT_IB_TO_OB_MOVE is not listed, so updateDetails treats it as a property
		// change.
		ROUTING_FIELDS.add(InventoryField.UFV_INTENDED_OB_CV);
		ROUTING_FIELDS.add(UnitField.UFV_CATEGORY);
		ROUTING_FIELDS.add(UnitField.UFV_DRAY_STATUS);
		ROUTING_FIELDS.add(UnitField.UFV_ROUTING);
		ROUTING_FIELDS.add(InventoryField.UNIT_DRAY_STATUS);
		ROUTING_FIELDS.add(UnitField.UFV_POD);
		ROUTING_FIELDS.add(UnitField.UFV_POD2);		
		ROUTING_FIELDS.add(UnitField.UFV_GROUP);
		ROUTING_FIELDS.add(UnitField.UFV_DESTIN);		
	}
	
	private static final Logger LOGGER = Logger.getLogger(UnitReroutePosterPea.class);
	
}
