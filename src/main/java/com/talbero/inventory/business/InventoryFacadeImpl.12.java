package com.talbero.inventory.business;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.util.FieldChangeTracker;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.FinderQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.InventoryCargoManager;
import com.talbero.inventory.business.api.InventoryCargoUtils;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.imdg.ObservedPlacard;
import com.talbero.inventory.business.moves.MoveEvent;
import com.talbero.inventory.business.units.AbstractUnitUpdate;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.inventory.business.units.UnitEventExtractManager;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.util.InventoryUtil;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.log4j.Logger;

@SuppressWarnings({"serial", "unchecked"})
public class InventoryFacadeImpl extends BaseSessionPea implements InventoryFacade {

	private static final Logger LOGGER = Logger.getLogger(InventoryFacadeImpl.class);


	// True only for a unit last seen at a vessel position whose inbound visit is in a visit
	// rotation but is not the first visit of that rotation.
	private boolean hasUfvInDownStreamPropagation(UnitFacilityVisit inUfv) {
		CarrierVisit ibCv = inUfv.getInboundCarrierVisit();
		return	inUfv.getUfvLastKnownPosition().isVesselPosition() && (ibCv != null) && ibCv.isInVisitRotation() && !ibCv.isFirstInVisitRotation();
	}

	// Deletes every chargeable event of the visit that is still QUEUED or CANCELLED. Events in any
	// other status stay.
	public void deleteQueuedCancelledCUEs(Long inUfvGkey) {
		List<ChargeableUnitEvent> cues = UnitEventExtractManager.findChargeableEventsForUfvAndStatuses(inUfvGkey, new String[]{"QUEUED", "CANCELLED"});
		for (ChargeableUnitEvent cue : cues) {
			HibernateApi.getInstance().delete(cue);
		}
	}

	// Deletes the visit's DRAFT, PARTIAL and INVOICED chargeable events, the same status set that
	// hasAnyInvoicedEvents tests.
	public void deleteInvoicedCUEs(Long inUfvGkey) {
		List<ChargeableUnitEvent> cues = UnitEventExtractManager.findChargeableEventsForUfvAndStatuses(inUfvGkey, new String[]{"DRAFT", "PARTIAL", "INVOICED"});
		for (ChargeableUnitEvent invCue : cues) {
			HibernateApi.getInstance().delete(invCue);
		}
	}


	// True when the visit has at least one DRAFT, PARTIAL or INVOICED chargeable event.
	private static boolean hasAnyInvoicedEvents(Long inUfvGkey) {
		List invoicedEvents = UnitEventExtractManager.findChargeableEventsForUfvAndStatuses(inUfvGkey, new String[]{"DRAFT", "PARTIAL", "INVOICED"});
		return !invoicedEvents.isEmpty();
	}

	@Override
	public void importDeliveryOrderAssign(BizRequest	inRequest,
										  BizResponse	inOutResponse
	) throws BizViolation {
		String unitId = (String)inRequest.getParameterValue(UnitField.UNIT_PRIMARY_EQ_ID_FULL.toString());
		Serializable idoGkey = inRequest.getParameterValue(InventoryField.IDO_GKEY.getFieldId());
		Serializable trkcGkey = inRequest.getParameterValue(InventoryBizMetafield.UNIT_RTG_TRUCKING_COMPANY.getFieldId());
		Serializable eqTypeGkey = inRequest.getParameterValue(UnitField.UNIT_PRIMARY_EQTYPE.toString());
		Date expiryDate = (Date)inRequest.getParameterValue(InventoryField.UNIT_IMPORT_DELIVERY_ORDER_EXPIRY_DATE.getFieldId());
		InventoryCargoManager inventoryCargoMgr = getInventoryCargoManager();
		inventoryCargoMgr.importDeliveryOrderAssign(unitId,idoGkey, trkcGkey,eqTypeGkey,expiryDate);

	}

	@Override
	public void importDeliveryOrderCancel(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		// Only the first CRUD operation of the request is read. Its primary keys are unit facility
		// visit gkeys.
		CrudOperation crudOperation = (CrudOperation) inRequest.getCrudOperationIterator().next();
		Serializable[] ufvGkeys = (Serializable[]) crudOperation.getPrimaryKeys();
		for (int i = 0; i < ufvGkeys.length; i++) {
			UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().get(UnitFacilityVisit.class, ufvGkeys[i]);
			Unit unit = ufv.getUfvUnit();
			// Passing null clears the import delivery order from the unit that owns each visit.
			unit.updateImportDeliveryOrder(null);
		}
	}

	@Override
	public void updateEqUseDetails(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		CrudOperation crud = (CrudOperation) (inRequest.getCrudOperationIterator().next());
		FieldChanges changes = crud.getFieldChanges();
		Serializable primaryKeys[] = (Serializable[]) crud.getPrimaryKeys();
		for (int i = 0; i < primaryKeys.length; i++) {
			Serializable ueGkey = primaryKeys[i];
			UnitEquipment ue = (UnitEquipment) HibernateApi.getInstance().load(Unit.class,ueGkey);

			// Prior values are read here, before applyFieldChanges below, so the event records old
			// and new values. Moving the apply above this loop would make each prior value equal
			// its new value.
			FieldChanges fcs = new FieldChanges();
			for(Iterator iterator = changes.getIterator() ; iterator.hasNext(); ) {
				FieldChange fc = (FieldChange) iterator.next();
				MetafieldId metafieldId = fc.getMetafieldId();
				FieldChange recordedFc = new FieldChange(metafieldId,ue.getFieldValue(metafieldId),fc.getNewValue());
				fcs.setFieldChange(recordedFc);
			}
			ue.applyFieldChanges(changes);
			ue.getUeUnit().recordUnitEvent(EventEnum.UNIT_PROPERTY_UPDATE, fcs, "Equipment Use Details updated");
		}
	}


	@Override
	public void isQuayCrane(BizRequest inRequest, BizResponse inOutResponse) {
		FinderQuery finderQuery = (FinderQuery) inRequest.getDataQuery();
		ValueObject resultVao = new ValueObject(null);
		boolean isQuayCrane = false;
		String craneId = (String) finderQuery.getQueryParameter(ArgoBizMetafield.CHE_SHORT_NAME.getFieldId());
		Che che =  InventoryCargoUtils.resolveCheByShortName(craneId);
		// A crane id that does not resolve is reported as not a quay crane rather than as an
		// error.
		if (che != null) {
			isQuayCrane = MoveEvent.isQuayCrane(che);
		}

		resultVao.setFieldValue(ArgoBizMetafield.IS_QUAY_CRANE, isQuayCrane);
		inOutResponse.setResult(resultVao);
	}


	@Override
	public void findOnBoardListByIbCarrierVisit(BizRequest inRequest, BizResponse	inOutResponse) throws BizViolation {
		FinderQuery finderQuery = (FinderQuery) inRequest.getDataQuery();
		String vesselVisitRef = (String) finderQuery.getQueryParameter(InventoryBizMetafield.UNIT_LOAD_VESSEL.getFieldId());
		String digits = (String) finderQuery.getQueryParameter(InventoryBizMetafield.UNIT_DIGITS.getFieldId());
		Facility currFacility = ContextHelper.getThreadFacility();
		CarrierVisit cv = CarrierVisit.findVesselVisit(currFacility, vesselVisitRef);
			Serializable cvGkey = cv.getCvGkey();

		// Lists units on board this vessel visit that are not retired and whose id ends with the
		// given digits. For example, digits "1234" gives the pattern "%1234".
		DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
				.addDqField(UnitField.UFV_UNIT_ID)
				.addDqField(UnitField.UFV_UNIT_GKEY)
				.addDqField(UnitField.UFV_UNIT_CATEGORY)
				.addDqField(UnitField.UFV_RESTOW_TYPE)
				.addDqField(InventoryField.UFV_IS_DIRECT_IB_TO_OB_MOVE)
				.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_TYPE, LocTypeEnum.VESSEL))
				.addDqPredicate(PredicateFactory.ne(UnitField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S99_RETIRED))
				.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_GKEY, cvGkey))
				.addDqPredicate(PredicateFactory.like(UnitField.UFV_UNIT_ID, "%" + digits));

		QueryResult qs = _hibernateApi.findValuesByDomainQuery(dq);
		inOutResponse.setQueryResult(qs);

	}

	@Override
	public void findLoadListByObCarrierVisit(BizRequest inRequest, BizResponse	inOutResponse) throws BizViolation {
		FinderQuery finderQuery = (FinderQuery) inRequest.getDataQuery();
		String vesselVisitRef = (String) finderQuery.getQueryParameter(InventoryBizMetafield.UNIT_LOAD_VESSEL.getFieldId());
		String digits = (String) finderQuery.getQueryParameter(InventoryBizMetafield.UNIT_DIGITS.getFieldId());
		Facility currFacility = ContextHelper.getThreadFacility();
		CarrierVisit cv = CarrierVisit.findVesselVisit(currFacility, vesselVisitRef);
		Serializable cvGkey = cv.getCvGkey();

		// Lists active units planned out on this visit that are not yet on it, meaning they are
		// either not at a vessel position or at another carrier's position.
		DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
				.addDqField(UnitField.UFV_UNIT_ID)
				.addDqField(UnitField.UFV_UNIT_GKEY)
				.addDqField(InventoryField.UFV_GKEY)
				.addDqField(InventoryField.UFV_IS_DIRECT_IB_TO_OB_MOVE)
				.addDqPredicate(PredicateFactory.eq(InventoryField.UFV_VISIT_STATE, UnitVisitStateEnum.ACTIVE))
				.addDqPredicate(PredicateFactory.eq(InventoryField.UFV_INTENDED_OB_CV, cvGkey))
				.addDqPredicate(PredicateFactory.like(UnitField.UFV_UNIT_ID, "%" + digits))
				.addDqPredicate(PredicateFactoryBase.disjunction()
						.add(PredicateFactory.ne(UnitField.UFV_POS_LOC_TYPE, LocTypeEnum.VESSEL))
						.add(PredicateFactory.ne(UnitField.UFV_POS_LOC_GKEY, cvGkey)));

		QueryResult qs = _hibernateApi.findValuesByDomainQuery(dq);
		inOutResponse.setQueryResult(qs);

	}

	@Override
	public void findOrCreateStowplanUnit(BizRequest inRequest, BizResponse	inOutResponse) throws BizViolation {
		FinderQuery finderQuery = (FinderQuery) inRequest.getDataQuery();
		String vesselVisitRef = (String) finderQuery.getQueryParameter(InventoryBizMetafield.UNIT_LOAD_VESSEL.getFieldId());
		String digits = (String) finderQuery.getQueryParameter(InventoryBizMetafield.UNIT_DIGITS.getFieldId());
		String stowPos = (String)finderQuery.getQueryParameter(InventoryBizMetafield.UNIT_STOW_POS.getFieldId());
		String isoCode = (String) finderQuery.getQueryParameter(ArgoRefField.EQ_EQUIP_TYPE.getFieldId());
		Facility currFacility = ContextHelper.getThreadFacility();
		CarrierVisit cv = CarrierVisit.findVesselVisit(currFacility, vesselVisitRef);
		// The container is found or created from the typed digits and ISO code, with an unknown
		// data source and later an unknown line operator. Owner data is not available from this
		// screen.
		Container orphanContainer = Container.findOrCreateContainer(digits, isoCode, DataSourceEnum.UNKNOWN);

		UnitFacilityVisit ufv = getMngr().findOrCreateStowplanUnit(orphanContainer, cv, LineOperator.getUnknownLineOperator(), null);
        if(null != ufv) {
            // The unit is received straight into the facility at the given stow slot and is then
            // set to import category and empty freight kind.
            LocPosition stowPosition = LocPosition.createVesselPosition(cv, stowPos, null);
            ufv.receiveIntoFacility(stowPosition);
            ufv.getUfvUnit().updateCategory(UnitCategoryEnum.IMPORT);
            ufv.getUfvUnit().updateFreightKind(FreightKindEnum.MTY);
        }

        ValueObject result = new ValueObject(null);
		// When no visit could be found or created, the result is an empty value object rather than
		// an error.
		if (null != ufv) {
		    result.setFieldValue(UnitField.UFV_GKEY, ufv.getUfvGkey());
		}

        inOutResponse.setResult(result);
	}

	@Override
	public void updateHatchClerkData(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		// "hatchClerk" is not a unit field. It is a marker that tells the private overload which
		// program sent the request.
		MetafieldId hatchClerkMetafield = MetafieldIdFactory.valueOf("hatchClerk");
		ValueObject resultVao = new ValueObject(null);
		inOutResponse.setResult(resultVao);
		CrudOperation crud = (CrudOperation) inRequest.getCrudOperationIterator().next();
		FieldChanges changes = crud.getFieldChanges();
		Map rdtVariformDataForCustomCode = (Map) inRequest.getParameterValue(InventoryBizMetafield.MOBILE_FORM_DATA.getFieldId());
		String rdtOperationForCustomCode = (String) inRequest.getParameterValue(InventoryBizMetafield.MOBILE_OPERATION_NAME.getFieldId());
		Serializable primaryKeys[] = (Serializable[]) crud.getPrimaryKeys();
		FieldChange hatchClerkFC  = changes.getFieldChange(hatchClerkMetafield);
		updateHatchClerkData(primaryKeys, changes, hatchClerkFC, rdtVariformDataForCustomCode, rdtOperationForCustomCode, resultVao);
	}

	private void updateHatchClerkData(Serializable[] inPrimaryKeys, FieldChanges inFieldChanges, FieldChange inHatchClerkFC, Map rdtVariformDataForCustomCode,
									  String rdtOperationForCustomCode, ValueObject resultVao) throws BizViolation {
		String hatchClerkProgram = "hatchClerkProgram";
		MetafieldId hatchClerkMetafield = MetafieldIdFactory.valueOf("hatchClerk");
		boolean isCallingProgramHatchClerk = false;
		// The marker is removed before any change is applied, so it is never written to a unit.
		if (inHatchClerkFC != null && inHatchClerkFC.getNewValue().equals(hatchClerkProgram)) {
			inFieldChanges.removeFieldChange(hatchClerkMetafield);
			isCallingProgramHatchClerk = true;
		}

		// Read once from the shared changes after the marker is removed. It applies to every unit
		// in the request.
		boolean ignoreCustomCode = InventoryCargoUtils.ignoreOverridableErrors(inFieldChanges);
		for (int i= 0; i < inPrimaryKeys.length; i++) {
			// figure out which fields actually differ from the unit's current values
			Serializable unitGkey = inPrimaryKeys[i];
			Unit unit = (Unit) HibernateApi.getInstance().load(Unit.class,unitGkey);
			// Captured before any change is applied, so the event can show the placards before and
			// after.
			String placardOldChanges = getOldPlacardText(unit);
			FieldChanges fcs = new FieldChanges();
			FieldChanges bundleChanges = new FieldChanges();
			for(Iterator iterator = inFieldChanges.getIterator() ; iterator.hasNext(); ) {
				FieldChange fc = (FieldChange) iterator.next();
				MetafieldId metafieldId = fc.getMetafieldId();
				FieldChange recordedFc = new FieldChange(metafieldId,unit.getFieldValue(metafieldId),fc.getNewValue());
				//Add all Bundle Changes to bundle field changes , we use this later
				if (InventoryCargoUtils.SLAVE_IDS.contains(fc.getMetafieldId())
						|| InventoryCargoUtils.SLAVE_DAMAGES.contains(fc.getMetafieldId())) {
				 bundleChanges.setFieldChange(fc);
				} else {
					Object priorValue = recordedFc.getPriorValue();
					Object newValue  = recordedFc.getNewValue();
					// Only values that really differ are kept. null to null and equal values are
					// dropped, so unchanged fields raise no event.
					if ( (newValue == null && priorValue != null) ||
							(newValue != null && !newValue.equals(priorValue)) ) {
						fcs.setFieldChange(recordedFc);
					}
				}
				if (InventoryField.UNIT_OBSERVED_PLACARDS.equals(fc.getMetafieldId())
						|| UnitField.UNIT_UE_PLACARDED.equals(fc.getMetafieldId())) {
					// Placard input is checked against the unit, and fcs is passed both as input
					// and as output.
					InventoryCargoUtils.validateAndRecordObservedPlacards(unit, fcs, fcs);
				}


			}
			if (fcs.hasFieldChange(InventoryField.UNIT_OBSERVED_PLACARDS)) {
				// An empty observed-placard set is dropped. It then neither updates the unit nor
				// forces the update event below.
				if (((Collection) fcs.getFieldChange(InventoryField.UNIT_OBSERVED_PLACARDS).getNewValue()).isEmpty()) {
					fcs.removeFieldChange(InventoryField.UNIT_OBSERVED_PLACARDS);
				}
			}

			// Now use a change tracker to flag what actually changed as a result of applying the current fcs.
			FieldChangeTracker tracker = unit.createFieldChangeTracker();
			final List<FieldChange> unitFlexFieldChanges = ArgoUtils.getFlexFieldChanges(fcs, "unitFlex");
			final List<FieldChange> ufvlexFieldChanges = ArgoUtils.getFlexFieldChanges(fcs, "ufvFlex");

			// Flex values are copied only to payload units in the combo. Visit flex values are
			// skipped for a unit without an active visit.
			unit.applyUpdateOnUnitCombo(new AbstractUnitUpdate() {
				@Override
				public void apply(Unit inUnit) throws BizViolation {
					if (inUnit.getUnitEqRole() != EqUnitRoleEnum.PAYLOAD) {
						return;
					}
					for (FieldChange flexFieldChange : unitFlexFieldChanges) {
						inUnit.setFieldValue(flexFieldChange.getMetafieldId(), flexFieldChange.getNewValue());
					}

					for (FieldChange flexFieldChange : ufvlexFieldChanges) {
						if (inUnit.getUnitActiveUfvNowActive() == null) {
							// No need to do anything as no active UFV.
						} else {
							inUnit.getUnitActiveUfvNowActive().setFieldValue(flexFieldChange.getMetafieldId(), flexFieldChange.getNewValue());
						}
					}
				}
			});

			unit.applyFieldChanges(fcs);
			FieldChanges finalFcs = tracker.getChanges(unit);
			if(finalFcs.hasFieldChange(InventoryField.UNIT_ARE_PLACARDS_MISMATCHED)) {
				FieldChange placarMisMatchFc = finalFcs.getFieldChange(InventoryField.UNIT_ARE_PLACARDS_MISMATCHED);
				// A mismatch flag going from unset to false is not a real change, so it is left
				// out of the event.
				if(placarMisMatchFc.getPriorValue() == null && Boolean.FALSE.equals(placarMisMatchFc.getNewValue())) {
					// remove field change from finalFcs
					finalFcs.removeFieldChange(InventoryField.UNIT_ARE_PLACARDS_MISMATCHED);
				}
			}
			// record an event when anything changed or observed placards were given
			if(finalFcs.getFieldChangeCount() != 0 || fcs.hasFieldChange(InventoryField.UNIT_OBSERVED_PLACARDS)) {
				String placardNewChanges = getNewPlacardText(fcs.getFieldChange(InventoryField.UNIT_OBSERVED_PLACARDS));
				// The new text is an empty string when no placards were observed. The old text
				// comes from before the apply.
				finalFcs.setFieldChange(UnitField.PLACARD_TEXT, placardOldChanges, placardNewChanges);
				String eventNote = "HC Inspection Data updated";
				InventoryCargoUtils.recordUnitUpdateEvent(unit, eventNote, finalFcs);
			}


			//Now we have to deal with bundle changes
			if (rdtOperationForCustomCode != null && !"L".equals(rdtOperationForCustomCode)) {
				InventoryCargoUtils.handleAttachEquipmentFields(unit,bundleChanges);
			}

			// Call custom code unless overridable errors are being ignored
			if (!ignoreCustomCode) {
				Map groovyMap = null;
				try {
					// Mobile form data and the operation name travel in fcs only for the custom
					// validation call. The finally block removes them even when validation throws.
					if (rdtVariformDataForCustomCode != null) {
						fcs.setFieldChange(InventoryBizMetafield.MOBILE_FORM_DATA, rdtVariformDataForCustomCode);
					}

					if (rdtOperationForCustomCode != null) {
						fcs.setFieldChange(InventoryBizMetafield.MOBILE_OPERATION_NAME, rdtOperationForCustomCode);
					}

					groovyMap = InventoryUtil.doCustomValidation(unit, fcs, hatchClerkProgram);
				} finally {
					fcs.removeFieldChange(InventoryBizMetafield.MOBILE_FORM_DATA);
					fcs.removeFieldChange(InventoryBizMetafield.MOBILE_OPERATION_NAME);
				}

				if (groovyMap == null || groovyMap.isEmpty()) {
					// Without a result from custom code there is nothing to report for this unit,
					// so processing goes on to the next one.
					continue;
				}

				Object isUnitReplanNeeded = groovyMap.get(InventoryBizMetafield.RDT_REPLAN_UNIT);
				// Only a Boolean true is copied. Once any unit asks for a replan, the flag stays
				// set for the whole response.
				if (isUnitReplanNeeded != null && isUnitReplanNeeded instanceof Boolean) {
					if ((Boolean) isUnitReplanNeeded) {
						resultVao.setFieldValue(InventoryBizMetafield.RDT_REPLAN_UNIT, isUnitReplanNeeded);
					}
				}
			} else {
				LOGGER.debug(String.format("skipping custom code call as force is set"));
			}

		}

	}

	// Returns the unit's current placard texts joined with commas, for example "A,B", or an empty
	// string when there are none.
	private String getOldPlacardText (Unit inUnit) {
		StringBuilder oldPlacardFc = new StringBuilder();
		if(inUnit.getUnitObservedPlacards() != null) {
			Iterator itr = inUnit.getUnitObservedPlacards().iterator();
			while (itr.hasNext()) {
				ObservedPlacard observedPlacard = (ObservedPlacard) itr.next();
				if (oldPlacardFc.length() > 0) {
					oldPlacardFc.append(",");
				}
				oldPlacardFc.append(observedPlacard.getObsplacardPlacard().getPlacardText());
			}
		}
		return oldPlacardFc.toString();
	}

	// Same format as getOldPlacardText, built from the new value of the change. It is empty for a
	// null change or an empty set.
	private String getNewPlacardText (FieldChange inFieldChange) {
		StringBuilder placardTexts = new StringBuilder();
		if(inFieldChange != null) {
			if (inFieldChange.getNewValue() != null && !((Set<ObservedPlacard>) inFieldChange.getNewValue()).isEmpty()) {
				Set<ObservedPlacard> valueSet = (Set<ObservedPlacard>) inFieldChange.getNewValue();
				for (Iterator<ObservedPlacard> iterator = valueSet.iterator(); iterator.hasNext(); ) {
					ObservedPlacard observedPlacard = iterator.next();
					if (placardTexts.length() > 0) {
						placardTexts.append(",");
					}
					placardTexts.append(observedPlacard.getObsplacardPlacard().getPlacardText());
				}
			}
		}
		return placardTexts.toString();
	}

}
