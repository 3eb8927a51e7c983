package com.talbero.inventory.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.util.FieldChangeTracker;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BatchKeys;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.InventoryCargoUtils;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitStorageManager;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.GoodsBase;
import com.talbero.inventory.business.units.Routing;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class InventoryFacadeImpl extends BaseSessionPea implements InventoryFacade {

	private static final Set EXPLICITLY_HANDLED_FIELDS = new HashSet();
	private static final Set EXPLICITLY_HANDLED_FLEX_FIELDS;


	@Override
	public void getInvoiceReceiptUrl(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

		// Only the first CRUD operation in the request is read.
		FieldChanges fieldChanges = ((CrudOperation) inRequest.getCrudOperationIterator().next()).getFieldChanges();
		Long invoiceGkey = (Long) fieldChanges.getFieldChange(InventoryBizMetafield.INVOICE_GKEY).getNewValue();
		UnitStorageManager manager = (UnitStorageManager) Roastery.getBean("unitStorageManager");
		String paymentReceiptUrl = manager.getInvoiceReportUrl(invoiceGkey);
		inOutResponse.setReturnValue(paymentReceiptUrl);
	}

	@Override
	public void getPaymentReceiptUrl(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

		FieldChanges fieldChanges = ((CrudOperation) inRequest.getCrudOperationIterator().next()).getFieldChanges();
		Long paymentGkey = (Long) fieldChanges.getFieldChange(InventoryBizMetafield.PAYMENT_GKEY).getNewValue();
		Long invoiceGkey = (Long) fieldChanges.getFieldChange(InventoryBizMetafield.INVOICE_GKEY).getNewValue();
		UnitStorageManager manager = (UnitStorageManager) Roastery.getBean("unitStorageManager");
		String paymentReceiptUrl = manager.getPaymentReceiptUrl(paymentGkey, invoiceGkey);
		inOutResponse.setReturnValue(paymentReceiptUrl);

	}

	@Override
	public void applyFlagToInboundUnit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		ValueObject resultVao = new ValueObject(null);
		inOutResponse.setResult(resultVao);
		CrudOperation crudOperation = (CrudOperation) inRequest.getCrudOperationIterator().next();
		FieldChanges changes = crudOperation.getFieldChanges();

		VisitDetails vvd = (VisitDetails) HibernateApi.getInstance().get(VisitDetails.class, (Serializable)
				InventoryCargoUtils.getRequiredField(InventoryBizMetafield.UNIT_INBOUND_VESSEL, changes));
		CarrierVisit cv = vvd.getCvdCv();
		String ctrNbr = (String) InventoryCargoUtils.getRequiredField(InventoryField.UNIT_ID, changes);
		ScopedBizUnit line = null;
		// The line operator is optional. If it is missing, the violation is swallowed and the flag
		// is applied with a null line.
		try {
			line = (ScopedBizUnit) HibernateApi.getInstance().get(
					ScopedBizUnit.class, (Serializable)
					InventoryCargoUtils.getRequiredField(InventoryField.UNIT_LINE_OPERATOR, changes));
		} catch (BizViolation v) {
		}
		String flagTypeId = (String)
				InventoryCargoUtils.getRequiredField(InventoryBizMetafield.UNIT_FLAG_TYPE, changes);

		String refId = (String) InventoryCargoUtils.getOptionalField(InventoryBizMetafield.UNIT_FLAG_REFERENCE_ID, changes);
		String note = (String) InventoryCargoUtils.getOptionalField(InventoryBizMetafield.UNIT_FLAG_NOTE, changes);

		// The carrier visit id is returned, not the vessel visit key that came in.
		resultVao.setFieldValue(InventoryBizMetafield.UNIT_INBOUND_VESSEL, vvd.getCvdCv().getCvId());
		resultVao.setFieldValue(InventoryBizMetafield.UNIT_FLAG_TYPE, flagTypeId);

		Facility userFacility = ContextHelper.getThreadFacility();
		UnitFacilityVisit ufv = getMngr().applyFlagToCtrUnitByArrivalCarrier(ctrNbr, line, cv, flagTypeId, refId,
				note, userFacility);
		resultVao.setFieldValue(InventoryField.UNIT_ID, ufv.getUfvUnit().getUnitId());
		resultVao.setFieldValue(InventoryField.UFV_GKEY, ufv.getUfvGkey());
	}

	@Override
	public void recordYardMove(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		ValueObject resultVao = new ValueObject(null);
		inOutResponse.setResult(resultVao);
		CrudOperation crudOperation = (CrudOperation) inRequest.getCrudOperationIterator().next();
		FieldChanges changes = crudOperation.getFieldChanges();

		String digits = (String) InventoryCargoUtils.getRequiredField(InventoryBizMetafield.UNIT_DIGITS, changes);
		String yardSlot = (String) InventoryCargoUtils.getRequiredField(InventoryBizMetafield.UNIT_YARD_SLOT, changes);

		// The requested slot is echoed first, so the response has it even if the move fails. It is
		// replaced below with the position actually recorded.
		resultVao.setFieldValue(InventoryBizMetafield.UNIT_YARD_SLOT, yardSlot);


		UnitFacilityVisit ufv = InventoryCargoUtils.extractUfvFromRequest(digits, resultVao, false, 1);

		getMngr().recordUnitYardMove(ufv, yardSlot, null);

		// Send back the position the unit was moved to.
		resultVao.setFieldValue(InventoryBizMetafield.UNIT_YARD_SLOT, ufv.getUfvLastKnownPosition().getPosName());

	}

	/**
	 * Correct the position of a unit.
	 * Move the unit to the specified slot.
	 *
	 * @param inRequest     The default CRUD request containing a set of field-value pairs.
	 * @param inOutResponse The empty return response.
	 */
	@Override
	public void recordSlotCorrection(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		ValueObject resultVao = new ValueObject(null);
		inOutResponse.setResult(resultVao);
		CrudOperation crudOperation = (CrudOperation) inRequest.getCrudOperationIterator().next();
		FieldChanges changes = crudOperation.getFieldChanges();

		String digits = (String) InventoryCargoUtils.getRequiredField(InventoryBizMetafield.UNIT_DIGITS, changes);
		String slot = (String) InventoryCargoUtils.getRequiredField(InventoryBizMetafield.UNIT_SLOT, changes);
		String orientation = (String) InventoryCargoUtils.getOptionalField(InventoryBizMetafield.UNIT_ORIENTATION, changes);

		// Get the unit and populate the return vao as you go.
		UnitFacilityVisit ufv = InventoryCargoUtils.extractUfvFromRequest(digits, resultVao, false);
		getMngr().recordSlotCorrection(ufv, slot, orientation);
		// The full position string is returned here, whereas recordYardMove returns only the
		// position name.
		resultVao.setFieldValue(InventoryBizMetafield.UNIT_SLOT, ufv.getUfvLastKnownPosition().toString());
	}

	@Override
	public void sealUnit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		ValueObject resultVao = new ValueObject(null);
		inOutResponse.setResult(resultVao);
		CrudOperation crudOperation = (CrudOperation) inRequest.getCrudOperationIterator().next();
		FieldChanges changes = crudOperation.getFieldChanges();

		String digits = (String) InventoryCargoUtils.getRequiredField(InventoryBizMetafield.UNIT_DIGITS, changes);
		String seal1 = (String) InventoryCargoUtils.getRequiredField(InventoryField.UNIT_SEAL_NBR1, changes);
		String seal2 = (String) InventoryCargoUtils.getOptionalField(InventoryField.UNIT_SEAL_NBR2, changes);
		String seal3 = (String) InventoryCargoUtils.getOptionalField(InventoryField.UNIT_SEAL_NBR3, changes);
		String seal4 = (String) InventoryCargoUtils.getOptionalField(InventoryField.UNIT_SEAL_NBR4, changes);
		Boolean b = (Boolean) InventoryCargoUtils.getOptionalField(InventoryBizMetafield.UNIT_OVERWRITE_SEALS, changes);
		// Seals are only overwritten when the flag is explicitly true; a missing flag means false.
		boolean overwrite = (b != null && b);

		// Get the unit and populate the return vao as you go.
		UnitFacilityVisit ufv = InventoryCargoUtils.extractUfvFromRequest(digits, resultVao, false);
		getMngr().updateSeals(ufv, seal1, seal2, seal3, seal4, overwrite, true);
	}

	@Override
	public void setDlvryreq(final BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

		final ValueObject resultVao = new ValueObject(null);
		inOutResponse.setResult(resultVao);
		CrudOperation crudOperation = (CrudOperation) inRequest.getCrudOperationIterator().next();
		FieldChanges changes = crudOperation.getFieldChanges();

		final String entityName = crudOperation.getClassName();
		Unit unit = null;
		UnitFacilityVisit ufv = null;
		Long actUfvGKey = null;
		Long actUnitGKey = null;
		String oldPinNbr = null;

		if (changes.hasFieldChange(InventoryField.UFV_GKEY)) {
			actUfvGKey = (Long) changes.getFieldChange(InventoryField.UFV_GKEY).getNewValue();
		}

		if (changes.hasFieldChange(InventoryField.UNIT_GKEY)) {
			actUnitGKey = (Long) changes.getFieldChange(InventoryField.UNIT_GKEY).getNewValue();
			unit = (Unit) _hibernateApi.get(Unit.class, actUnitGKey);
			// The pin currently on the unit is read before any change is applied, so it can be
			// compared with the requested pin below. It is only known when a unit gkey is
			// supplied; otherwise it stays null.
			oldPinNbr = unit.getUnitRouting().getRtgPinNbr();
		}
		FieldChanges fcs = new FieldChanges(changes.getFieldChangeCount());

		MetafieldIdList mfidList = changes.getFieldIds();

		// The request's field ids are copied under names qualified by the entity, so the lookups
		// below match whether the request targets Unit or UnitFacilityVisit.
		for (Object aMfidList : mfidList) {
			MetafieldId mf = (MetafieldId) aMfidList;
			FieldChange fc = changes.getFieldChange(mf);
			fcs.setFieldChange(UnitField.getQualifiedField(mf, entityName), fc.getNewValue());
		}

		// Find specific field changes that need to be processed differently
		FieldChange destinationFieldChange = fcs.getFieldChange(UnitField.getQualifiedField(UnitField.UNIT_DESTIN, entityName));
		final boolean destinationHasChanged = destinationFieldChange != null;
		final String destinationValue = (destinationHasChanged ? ((String) destinationFieldChange.getNewValue()) : null);

		FieldChange returnToFieldChange = fcs.getFieldChange(UnitField.getQualifiedField(UnitField.UNIT_RTG_RETURN_TO_LOCATION, entityName));
		final boolean returnToHasChanged = returnToFieldChange != null;
		final String returnToValue = (returnToHasChanged ? ((String) returnToFieldChange.getNewValue()) : null);

		FieldChange pinNbrFieldChange = fcs.getFieldChange(UnitField.getQualifiedField(UnitField.UNIT_RTG_PIN_NBR, entityName));
		boolean isPinNbrUpdated = false;
		String pinNbr = "";
		// A requested pin counts as updated only if it differs from the current one. A null
		// requested pin is always treated as updated, even when the current pin is also null. With
		// no pin in the request, the value stays "" and the flag stays false.
		if (pinNbrFieldChange != null) {

			isPinNbrUpdated = true;
			pinNbr = (String) pinNbrFieldChange.getNewValue();
			if (pinNbr != null) {
				isPinNbrUpdated = !(pinNbr.equals(oldPinNbr));
			} else if (oldPinNbr != null) {
				isPinNbrUpdated = !(oldPinNbr.equals(pinNbr));
			}
		}
		final String pinNbrValue = pinNbr;
		final boolean pinNbrHasChanged = isPinNbrUpdated;

		final FieldChange truckingCoFieldChange = fcs.getFieldChange(UnitField.getQualifiedField(UnitField.UNIT_RTG_TRUCKING_COMPANY, entityName));
		final boolean truckingCoHasChanged = truckingCoFieldChange != null;

		FieldChange bondTrkCoGkeyFieldChange = fcs.getFieldChange(UnitField.getQualifiedField(UnitField.UNIT_RTG_BOND_TRUCKING_COMPANY, entityName));
		final boolean bondTrkCoGkeyHasChanged = bondTrkCoGkeyFieldChange != null;
		Serializable bondTrkCoGkeyValue = (bondTrkCoGkeyHasChanged ? (Serializable) bondTrkCoGkeyFieldChange.getNewValue() : null);
		// The bond trucking company is loaded once, outside the per-batch transactions. That same
		// instance is then assigned to every unit in every batch.
		final ScopedBizUnit bondTrkCo = (bondTrkCoGkeyValue == null ? null : (ScopedBizUnit) _hibernateApi.get(ScopedBizUnit.class, bondTrkCoGkeyValue));

		FieldChange isDirectedToObFieldChange = null;
		if (Unit.class.getSimpleName().equals(entityName)) {
			isDirectedToObFieldChange = fcs.getFieldChange(UnitField.getQualifiedField(UnitField.UNIT_IS_DIRECT_IB_TO_OB_MOVE, entityName));
		} else if (UnitFacilityVisit.class.getSimpleName().equals(entityName)) {
			// For a UnitFacilityVisit request, this flag is read from the raw changes under the
			// UFV field, not from the qualified copy.
			isDirectedToObFieldChange = changes.getFieldChange(InventoryField.UFV_IS_DIRECT_IB_TO_OB_MOVE);
		}
		final boolean isDirectedToObHasChanged = isDirectedToObFieldChange != null;
		// A missing flag becomes false. That false is only written on the single-unit path, where
		// every has-changed flag is forced true.
		final Boolean isDirectedToObValue = (isDirectedToObHasChanged ? (Boolean) isDirectedToObFieldChange.getNewValue() : false);

		//Apply flex changes as part of UFV
		FieldChanges flexChanges = new FieldChanges();

		//Apply remaining changes as part of Unit
		final FieldChanges genericChanges = new FieldChanges();

		// Each raw change goes to exactly one place. Flex fields are applied to the UFV,
		// explicitly handled fields are left to the dedicated setters in setValues, and everything
		// else is applied to the unit as is.
		for (Iterator<FieldChange> fcsIterator = changes.getIterator(); fcsIterator.hasNext(); ) {
			FieldChange fc = fcsIterator.next();
			MetafieldId metafieldId = fc.getMetafieldId();

			if (EXPLICITLY_HANDLED_FLEX_FIELDS.contains(metafieldId)) {
				flexChanges.setFieldChange(fc);
			} else if (!EXPLICITLY_HANDLED_FIELDS.contains(metafieldId)) {
				genericChanges.setFieldChange(fc);
			}
		}

		//By default, update all the changes selected
		Serializable[] keys = (Serializable[]) crudOperation.getPrimaryKeys();

		//if ufv key was passed then use it to identify unit else ufv key from keys

		if (Unit.class.getSimpleName().equals(entityName)) {
			// For a Unit request, the primary keys are ignored. Only a UFV gkey carried in the
			// changes selects the batch path; without one, the single-unit path below is used.
			if (actUfvGKey != null) {
				keys = new Serializable[]{actUfvGKey};
			} else {
				keys = null;
			}
		}

		if (keys == null) {
			FieldChange unitIdFieldChange = changes.getFieldChange(InventoryField.UNIT_ID);
			// The single-unit path needs a unit id so that any failure can name the unit.
			if (unitIdFieldChange == null) {
				throw BizViolation.create(InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_NO_ACTIVE_UNITS, null, "");
			}

			String unitId = (String) unitIdFieldChange.getNewValue();
			Long ufvGKey = (Long) InventoryCargoUtils.getRequiredField(InventoryField.UFV_GKEY, changes);
			Long unitGKey = (Long) InventoryCargoUtils.getRequiredField(UnitField.UNIT_GKEY, changes);

			if (ufvGKey != null) {
				DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit").addDqField(UnitField.UFV_GKEY).
					  addDqPredicate(PredicateFactory.eq(UnitField.UFV_GKEY, ufvGKey));
				UserContext userContext = ContextHelper.getThreadUserContext();
				// When this setting is on, the existence check below ignores instance security. A
				// UFV the user could not otherwise see still counts as found.
				boolean bypassInstanceSecurity = InventoryConfig.UNIT_UPDATE_DLRY_REQUIREMENTS.isOn(userContext);
				dq.setBypassInstanceSecurity(bypassInstanceSecurity);

				QueryResult qr = _hibernateApi.findValuesByDomainQuery(dq);
				int count = qr.getTotalResultCount();
				if (count == 0) {
					throw BizViolation.create(InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_NO_ACTIVE_UNITS, null, unitId);
				}

				ufv = (UnitFacilityVisit) _hibernateApi.get(UnitFacilityVisit.class, ufvGKey);
				unit = ufv.getUfvUnit();

			} else if (unitGKey != null) {
				unit = (Unit) _hibernateApi.get(Unit.class, unitGKey);
			}

			if (unit == null) {
				throw BizViolation.create(InventoryPropertyKeys.FORM_NO_CHANGES, null, unitId);
			}

			// Unlike the batch path, every has-changed flag is true here. Each tracked field is
			// written from its computed value: null for an absent destination or return-to, "" for
			// an absent pin, and a cleared trucking company when none was sent. Flex changes are
			// not applied on this path.
			setValues(unit, true, destinationValue, true, returnToValue, true, pinNbrValue,
					  true, truckingCoFieldChange, true, bondTrkCo, true, isDirectedToObValue, genericChanges);

			resultVao.setFieldValue(InventoryField.UNIT_ID, unit.getHumanReadableKey());

		} else {
			final MessageCollector errorCollector = MessageCollectorFactory.createMessageCollector();
			// Each batch of up to 10 UFV keys runs in its own transaction. For example, 25 keys
			// give three transactions of 10, 10 and 5, so earlier batches stay committed if a
			// later one fails.
			int batchSize = 10;
			BatchKeys br = new BatchKeys(keys, batchSize);
			for (Iterator iterator = (Iterator) br.getIterator(); iterator.hasNext(); ) {
				final Serializable[] ufvGkeys = (Serializable[]) iterator.next();
				MessageCollector msgCollector = new PersistenceTemplate(inRequest.getUserContext()).invoke(
					  new CarinaPersistenceCallback() {
						  protected void doInTransaction() {
							  for (Serializable ufvGKey : ufvGkeys) {

								  UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGKey);
								  Unit unit = ufv.getUfvUnit();

								  // only units in an allowed visit state and category get their delivery requirements updated
								  if (!isDeliveryUpdateAllowed(unit)) {
									  // A unit that is not eligible is reported and skipped; the
									  // rest of the batch still runs.
									  errorCollector.appendMessage(MessageLevel.SEVERE,
																   InventoryPropertyKeys.UNIT_DELIVERY_REQUIREMENTS_NO_UNITS, null, new Object[]{unit.getUnitId()});
								  } else {
									  try {
										  setValues(unit, destinationHasChanged, destinationValue,
													returnToHasChanged, returnToValue,
													pinNbrHasChanged, pinNbrValue,
													truckingCoHasChanged, truckingCoFieldChange,
													bondTrkCoGkeyHasChanged, bondTrkCo,
													isDirectedToObHasChanged, isDirectedToObValue,
													genericChanges);
										  setFlexValues(ufv, flexChanges);
									  } catch (BizViolation bv) {
										  // A BizViolation on one unit is collected instead of
										  // thrown, so the other units in the same transaction are
										  // still updated. Other exceptions are not caught here.
										  errorCollector.registerExceptions(bv);
									  }
								  }
							  }
						  }
					  });
				// Messages raised by each transaction are added as each batch finishes. The
				// per-unit errors collected across all batches are added once, after the loop.
				ArgoUtils.appendMessagesToBizResponse(inOutResponse, msgCollector.getMessages());
			}
			ArgoUtils.appendMessagesToBizResponse(inOutResponse, errorCollector.getMessages());
		}
	}

	private static boolean isDeliveryUpdateAllowed(Unit inUnit) {
		com.talbero.inventory.business.atoms.UnitVisitStateEnum visitState = inUnit.getUnitVisitState();
		UnitCategoryEnum category = inUnit.getUnitCategory();
		DrayStatusEnum drayStatus = inUnit.getUnitDrayStatus();
		// A unit is eligible only while ACTIVE or ADVISED, and only if it is import, transship or
		// domestic. Export units also qualify, but only when a dray status is set.
		return ((com.talbero.inventory.business.atoms.UnitVisitStateEnum.ACTIVE.equals(visitState) ||
				com.talbero.inventory.business.atoms.UnitVisitStateEnum.ADVISED.equals(visitState)) &&
				(UnitCategoryEnum.IMPORT.equals(category) || UnitCategoryEnum.TRANSSHIP.equals(category)
						|| UnitCategoryEnum.DOMESTIC.equals(category) ||
						(UnitCategoryEnum.EXPORT.equals(category) && drayStatus != null)));
	}

	/**
	 * An empty or null set of flex changes leaves the UFV untouched.
	 */
	private static void setFlexValues(UnitFacilityVisit inUfv, FieldChanges inFlexChanges) {
		if (inFlexChanges != null && inFlexChanges.getFieldChangeCount() > 0) {
			inUfv.applyFieldChanges(inFlexChanges);
		}
	}

	private static void setValues(Unit inUnit, boolean inDestinationHasChanged, String inDestinationValue,
								  boolean inReturnToHasChanged, String inReturnToValue,
								  boolean inPinNbrHasChanged, String inPinNbrValue,
								  boolean inTruckingCoHasChanged, FieldChange inTruckingCoFieldChange,
								  boolean inBondTrkCoGkeyHasChanged, ScopedBizUnit inBondTrkCo,
								  boolean inDirectedToObHasChanged, Boolean inDirectedToObValue,
								  FieldChanges inGenericChanges) throws BizViolation {

		// Set the changes
		FieldChangeTracker tracker = inUnit.createFieldChangeTracker();


		if (inPinNbrHasChanged) {
			getMngr().updatePinNbr(inUnit, inPinNbrValue);
		}
		if (inTruckingCoHasChanged) {
			// A null field change is turned into an explicit null value, which clears the trucking
			// company rather than skipping it.
			getMngr().updateTruckingCo(inUnit, (inTruckingCoFieldChange == null ? new FieldChange(
							UnitField.UNIT_RTG_TRUCKING_COMPANY, null)
									  : new FieldChange(UnitField.UNIT_RTG_TRUCKING_COMPANY,
														inTruckingCoFieldChange.getNewValue())));
		}

		if (inBondTrkCoGkeyHasChanged) {
			Routing routing = getUnitRouting(inUnit);
			routing.setRtgBondTruckingCompany(inBondTrkCo);
		}

		if (inReturnToHasChanged) {
			Routing routing = getUnitRouting(inUnit);
			routing.setRtgReturnToLocation(inReturnToValue);
		}

		if (inDestinationHasChanged) {
			GoodsBase goods = inUnit.ensureGoods();
			goods.setGoodsDestination(inDestinationValue);
		}

		if (inDirectedToObHasChanged) {
			inUnit.updateUfvIsDirectIbToObMove(inDirectedToObValue);
		}

		// Generic changes are applied after the dedicated setters. They never include the
		// explicitly handled fields, so the two never write the same field.
		if (inGenericChanges != null && inGenericChanges.getFieldChangeCount() > 0) {
			inUnit.applyFieldChanges(inGenericChanges);
		}

		// One UPDATE_DELIVERY_RQMNTS event is recorded per unit, even if none of the flags above
		// was set.
		inUnit.recordUnitEvent(EventEnum.UPDATE_DELIVERY_RQMNTS, tracker.getChanges(inUnit),
							   "Delivery Requirements Updated");

	}

}
