package com.talbero.inventory.business;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.FacilityRelay;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.CrudResult;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BatchKeys;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.TranslationUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.InventoryCargoUtils;
import com.talbero.inventory.business.api.InventoryCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.XpsVisibilityEnum;
import com.talbero.inventory.business.units.JobRefreshUnits;
import com.talbero.inventory.business.units.Routing;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;

public class InventoryFacadeImpl extends BaseSessionPea implements InventoryFacade {

	private static Routing getUnitRouting(Unit inUnit) {
		Routing routing = inUnit.getUnitRouting();
		if (routing == null) {
			routing = new Routing();
			inUnit.setUnitRouting(routing);
		}

		return routing;
	}

	/**
	 * Transfers the selected unit facility visits to the facility given by the requested facility relay.
	 *
	 * @param inRequest - the unit facility visits to transfer and the target facility relay.
	 * @param inOutResponse - to hold appropriate messages.
	 */
	@Override
	public void performIft(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		// The empty result is set first, so the response already carries it when the method ends
		// with the failure below.
		ValueObject resultVao = new ValueObject(null);
		inOutResponse.setResult(resultVao);

		// Only the first crud operation of the request is read; any further ones are ignored.
		CrudOperation crudOperation = (CrudOperation)inRequest.getCrudOperationIterator().next();
		Object[] inPrimaryKeys = crudOperation.getPrimaryKeys();
		FieldChanges changes = crudOperation.getFieldChanges();

		Long fcyGKey = (Long)InventoryCargoUtils.getRequiredField(InventoryBizMetafield.TO_FACILITY, changes);

		// A null or negative key counts as no facility and ends in the failure at the else branch.
		if (fcyGKey != null && fcyGKey >= 0) {
			// The key names a facility relay, and the target is that relay's to-facility.
			FacilityRelay fr = (FacilityRelay)_hibernateApi.get(FacilityRelay.class, fcyGKey);
			final Facility nextFacility = fr.getFcyrelayToFacility();
			MessageCollector errorCollector = MessageCollectorFactory.createMessageCollector();

			// A batch size of 1 gives each visit key its own persistence transaction. With 3 keys
			// that is 3 transactions, so a failing visit does not hold back the others.
			int batchSize = 1;
			BatchKeys br = new BatchKeys(inPrimaryKeys, batchSize);
			for (BatchKeys iterator = br.getIterator(); iterator.hasNext();) {
				final Serializable[] ufvGKeys = (Serializable[])iterator.next();
				MessageCollector msgCollector = new PersistenceTemplate(inRequest.getUserContext()).invoke(new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						// Messages go to the collector bound to this transaction, which invoke
						// returns once the transaction ends.
						MessageCollector mc = TransactionParms.getBoundParms().getMessageCollector();
						for (Serializable ufvGKey : ufvGKeys) {
							UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGKey);
							// A key with no visit is reported as severe and the loop moves on to
							// the next key.
							if(ufv == null)   {
								mc.appendMessage(MessageLevel.SEVERE, InventoryPropertyKeys.UFV_NOT_FOUND_FOR_GKEY, null, new Object[]{ufvGKey});
							} else {
								try {
									transferUfvToFacility(ufv, nextFacility);
								} catch (BizViolation bv) {
									mc.appendMessage(MessageLevel.SEVERE, bv.getMessageKey(), null
											, new Object[]{ufv.getUfvUnit().getUnitId()});
								}
							}
						}
					}
				});

				// Messages are copied into the response after every batch, so those from earlier
				// batches stay even if a later one fails.
				ArgoUtils.appendMessagesToBizResponse(inOutResponse, msgCollector.getMessages());
			}

			ArgoUtils.appendMessagesToBizResponse(inOutResponse, errorCollector.getMessages());
		}  else {
			throw BizFailure.create(InventoryPropertyKeys.TRANSFER_OWNERSHIP_WITHOUT_FACILITY_DEFINED, null, null);
		}
	}

	private static void transferUfvToFacility(UnitFacilityVisit inUfv, Facility inNextFacility) throws BizViolation {
		UnitManager unitMgr = getMngr();
		unitMgr.transferUnitToFacility(inUfv, inNextFacility);
	}

	/**
	 * Renumber a unit from the old number to the new number.
	 */
	@Override
	public void renumber(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		ValueObject resultVao = new ValueObject(null);
		inOutResponse.setResult(resultVao);
		
		CrudOperation crudOperation = (CrudOperation)inRequest.getCrudOperationIterator().next();
		FieldChanges changes = crudOperation.getFieldChanges();
		// The old id is required, but the new id may be absent.
		String eqIdOld = (String)InventoryCargoUtils.getRequiredField(InventoryBizMetafield.UNIT_OLD_ID, changes);
		String eqIdNew = (String)InventoryCargoUtils.getOptionalField(InventoryBizMetafield.UNIT_NEW_ID, changes);


		// Both ids are echoed back. The old id may be replaced below when the call starts from a
		// visit.
		resultVao.setFieldValue(InventoryBizMetafield.UNIT_OLD_ID, eqIdOld);
		resultVao.setFieldValue(InventoryBizMetafield.UNIT_NEW_ID, eqIdNew);

		// An explicit PRIMARY_KEY parameter wins over the crud operation's keys. Only the first of
		// those keys is used.
		Serializable primaryKey = (Serializable)inRequest.getParameterValue("PRIMARY_KEY");
		if (primaryKey == null) {
			primaryKey = (Long)crudOperation.getPrimaryKeys()[0];
		}
		// ENTITY_NAME falls back to the crud operation's class name.
		Serializable entityName = (Serializable)inRequest.getParameterValue("ENTITY_NAME");
		if (entityName == null) {
			entityName = crudOperation.getClassName();
		}

		UnitEquipment ue;
		UnitFacilityVisit ufv;
		// If invoked from unit or ufv revision
		if (primaryKey != null) {
			// Get some objects in which we will need in order to do the renumber
			if ("Unit".equals(entityName)) {
				ue = (UnitEquipment)_hibernateApi.load(Unit.class, primaryKey);
				ufv = ue.getUeUnit().getUnitActiveUfvNowActive();
				// With no active visit, the most recent history visit is used. That may still be
				// null.
				if(ufv == null)  {
					ufv =  ue.getUeUnit().findMostRecentHistoryUfv();
				}
			} else {
				ufv = (UnitFacilityVisit)_hibernateApi.load(UnitFacilityVisit.class, primaryKey);
				// The old id is taken from the visit's unit, not from the request field.
				resultVao.setFieldValue(InventoryBizMetafield.UNIT_OLD_ID, ufv.getUfvUnit().getUnitId());
				ue = ufv.getUfvUnit().getUnitPrimaryUe();
			}
			// Else...invoked from unit find
		} else {
			// Get some objects in which we will need in order to do the renumber
			ufv = InventoryCargoUtils.findActiveUfv(eqIdOld, InventoryBizMetafield.UNIT_OLD_ID);
			ue = ufv.getUfvUnit().getUnitPrimaryUe();
		}

		// The visit key is returned only when a visit was found.
		if (ufv != null) {
			resultVao.setFieldValue(InventoryField.UFV_GKEY, ufv.getUfvGkey());
		}

		// A unit with no primary equipment is renumbered as break bulk through its unit.
		if (ue == null) 	{
			getMngr().renumberBreakBulkUnit(ufv.getUfvUnit(), eqIdOld, eqIdNew);
		} else {
			// Do the renumber work
			getMngr().renumberUnitEquipment(ue, eqIdOld, eqIdNew);
		}
	}

	/**
	 * Refresh Units.
	 *
	 * @param inRequest - a CRUD-format request containing the selected unit facility visits
	 * @param inOutResponse - The response is updated as we further process the request.
	 * @throws BizFailure If something goes wrong which was not planned for.
	 * @throws BizViolation If something goes wrong which was planned for.
	 */
	@Override
	public void refreshUnit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		CrudOperation crudOperation = (CrudOperation)inRequest.getCrudOperationIterator().next();

		// The unit keys are derived from the selected visits. The success count below is the
		// number of these keys.
		Serializable[] unitGkeys = InventoryCargoUtils.extractUfvUnitGkeys(crudOperation);

		JobRefreshUnits.refreshUnitList(unitGkeys, true, null);

		CrudResult result = new CrudResult(crudOperation.getKey());
		inOutResponse.addCrudResult(result);

		Object[] parms = new Object[]{new Long(unitGkeys.length)};
		inOutResponse.appendMessage(MessageLevel.INFO, InventoryPropertyKeys.UNIT_REFRESH_SUCCESS, "", parms);
	}



	@Override
	public void departUnit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		CrudOperation crudOperation = (CrudOperation)inRequest.getCrudOperationIterator().next();
		UnitFacilityVisit[] ufvs = InventoryCargoUtils.extractUfvList(crudOperation);

		for (int i = 0; i < ufvs.length; i++) {
			UnitFacilityVisit ufv = ufvs[i];

			// No exception is caught here, so a failure on one visit stops the loop and later
			// visits are not delivered.
			ufv.deliverOutOfFacility();
		}


		CrudResult result = new CrudResult(crudOperation.getKey());
		inOutResponse.addCrudResult(result);
		Object[] parms = new Object[]{(long) ufvs.length};
		inOutResponse.appendMessage(MessageLevel.INFO, InventoryPropertyKeys.UNIT_DEPART_SUCCESS, "", parms);
	}

	@Override
	public void deleteUnit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		CrudOperation crudOperation = (CrudOperation)inRequest.getCrudOperationIterator().next();
		Serializable[] primaryKeys = (Serializable[]) crudOperation.getPrimaryKeys();

		// Purge messages are copied into the response before the success check below reads them.
		ArgoUtils.appendMessagesToBizResponse(inOutResponse, getMngr().purgeUnitsByBatch(primaryKeys) );

		CrudResult result = new CrudResult(crudOperation.getKey());
		inOutResponse.addCrudResult(result);
		// The success message only appears when no error was recorded. It reports the number of
		// keys requested, not the number purged.
		if (!inOutResponse.hasError()) {
			Object[] parms = new Object[] { (long) primaryKeys.length };
			inOutResponse.appendMessage(MessageLevel.INFO, FrameworkUiPropertyKeys.LABEL__UPDATE_SUCCESSFUL, "", parms);
		}
	}

	/**
	 * The bean is looked up from Roastery on each call rather than held in a field.
	 */
	private static UnitFinder getFndr() {
		return (UnitFinder)Roastery.getBean("unitFinder");
	}

	private static UnitManager getMngr() {
		return (UnitManager)Roastery.getBean("unitManager");
	}
	
	/**
	 * Finds the UnitEquipment for the given equipment id, starting from the equipment, and returns its
	 * equipment type, line, category, freight kind, goods and routing attributes.
	 */
	@Override
	public void findUEAttributesByEqId(BizRequest inRequest, BizResponse inOutResponse) {
		String ctrNbr = (String) inRequest.getParameterValue(ArgoRefField.EQ_ID_FULL.getFieldId());
		// An unknown equipment id returns without setting any result.
		Equipment eq = Equipment.findEquipment(ctrNbr);

		if (eq == null) {
			return;
		}
		UnitEquipment matchingUe = null;

		UnitFinder uFinder = (UnitFinder) Roastery.getBean("unitFinder");
		Unit unit = uFinder.findAttachedUnit(ContextHelper.getThreadComplex(), eq);
		Set ueSet = unit.getUnitUeSet();

		if (ueSet == null) {
			return;
		}

		// The loop does not stop at the first match, so if several unit equipments match, the last
		// one iterated wins.
		for (Iterator ueItr = ueSet.iterator(); ueItr.hasNext();) {
			UnitEquipment ue = (UnitEquipment) ueItr.next();

			if (ue.getUeEquipment().equals(eq)) {
				matchingUe = ue;
				
			}
		}
		// No matching unit equipment means no result is set.
		if (matchingUe == null) {
			return;
		}
		MetafieldId[] mfds = {
				InventoryCompoundField.UE_EQUIP_TYPE,
				InventoryCompoundField.UE_UNIT_LINE_OP,
				InventoryCompoundField.UE_UNIT_CATEGORY,
				InventoryCompoundField.UE_UNIT_FRT,
				InventoryCompoundField.UE_UNIT_GOODS_WT_KG,
				InventoryCompoundField.UE_UNIT_RTG_DECLARED_CV,
				InventoryCompoundField.UE_UNIT_RTG_POL,
				InventoryCompoundField.UE_UNIT_GOODS_CMDY,
				InventoryCompoundField.UE_UNIT_GOODS_REEFREQMTS_TEMP_REQ,
				InventoryCompoundField.UE_UNIT_RTG_POD1
		};
		MetafieldIdList list = new MetafieldIdList(mfds);
		ValueObject vao = matchingUe.getValueObject(list);
		inOutResponse.setResult(vao);
	}

	private String getEventNotes(MessageTranslator inMessageTranslator, String inFacilityId) {
		// The event notes carry the facility id and the id of the current thread user.
		return inMessageTranslator.getMessage(ArgoPropertyKeys.VISIBILITY_IN_SPARCS_CHANGED, new Object[]{inFacilityId, ContextHelper.getThreadUserId()});
	}

	private MessageTranslator getMessageTranslator() {
		return TranslationUtils.getTranslationContext(ContextHelper.getThreadUserContext()).getMessageTranslator();
	}

	/**
	 * Update SPARCS visibility flag on UFV.
	 *
	 * @param inRequest - flag and UFVs
	 * @param inOutResponse - response
	 * @throws BizFailure If something goes wrong which was not planned for.
	 * @throws BizViolation If something goes wrong which was planned for.
	 */
	@Override
	public void updateSparcsVisibility(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		CrudOperation crudOperation = (CrudOperation)inRequest.getCrudOperationIterator().next();

		XpsVisibilityEnum visibleValue = (XpsVisibilityEnum)crudOperation.getFieldChanges().getFieldChange(InventoryBizMetafield.XPS_VISIBLE_IN_SPARCS).getNewValue();
		// Any value other than VISIBLE, including null, is treated as a request to hide.
		boolean isVisible = XpsVisibilityEnum.VISIBLE.equals(visibleValue);
		UnitFacilityVisit[] ufvs = InventoryCargoUtils.extractUfvList(crudOperation);
		MessageTranslator messageTranslator = getMessageTranslator();
		if (isVisible) {
			for (int i = 0; i < ufvs.length; i++) {
				UnitFacilityVisit ufv = ufvs[i];

				ufv.setFieldValue(UnitField.UFV_VISIBLE_IN_SPARCS, Boolean.TRUE);
				FieldChanges fcs = new FieldChanges();
				// The event always records false to true, whatever the previous value was.
				fcs.setFieldChange(UnitField.UFV_VISIBLE_IN_SPARCS, false, true);
				ufv.getUfvUnit().recordUnitEvent(EventEnum.UNIT_PROPERTY_UPDATE, fcs, getEventNotes(messageTranslator, ufv.getUfvFacility().getId()), ArgoUtils.timeNow());
			}
		} else {
			for (int i = 0; i < ufvs.length; i++) {
				UnitFacilityVisit ufv = ufvs[i];
				// An active visit cannot be hidden. The throw ends the whole request, and visits
				// earlier in the array have already been changed in this call by then.
				if (ufv.isActive()) {
					throw BizViolation.create(InventoryPropertyKeys.UNIT_ACTIVE_CANNOT_REMOVE_VISIBILITY, null, ufv.getUfvUnit());
				}
				// Do not allow if there is any work instruction for the visit
				if (InventoryCargoUtils.wiExists(ufv)) {
					throw BizViolation.create(InventoryPropertyKeys.UNIT_HAS_WI_CANNOT_REMOVE_VISIBILITY, null, ufv.getUfvUnit());
				}
				ufv.setFieldValue(UnitField.UFV_VISIBLE_IN_SPARCS, Boolean.FALSE);
				FieldChanges fcs = new FieldChanges();
				// The event always records true to false, whatever the previous value was.
				fcs.setFieldChange(UnitField.UFV_VISIBLE_IN_SPARCS, true, false);
				ufv.getUfvUnit().recordUnitEvent(EventEnum.UNIT_PROPERTY_UPDATE, fcs, getEventNotes(messageTranslator, ufv.getUfvFacility().getId()), ArgoUtils.timeNow());
			}
		}

		CrudResult result = new CrudResult(crudOperation.getKey());
		inOutResponse.addCrudResult(result);
		// The count is the number of visits selected.
		Object[] parms = new Object[]{new Long(ufvs.length)};
		if (isVisible) {
			inOutResponse.appendMessage(MessageLevel.INFO, InventoryPropertyKeys.UNIT_VISIBILITY_SUCCESS, "", parms);
		} else {
			inOutResponse.appendMessage(MessageLevel.INFO, InventoryPropertyKeys.UNIT_INVISIBILITY_SUCCESS, "", parms);
		}
	}


	/**
	 * Validates the selected list of units for define booking nbr validations
	 * 			 1. It needs to be non-null and not empty.
	 * 			 2. It needs to be same line, in case of multiple units selected
	 */
	@SuppressWarnings({"unchecked"})
	@Override
	public void validateUfvsForDefiningBkgNbr(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		// A null or empty key array falls to the else branch and reports that no units were
		// selected.
		Serializable[] gkeys = (Serializable[])inRequest.getParameterValue(InventoryBizMetafield.UNIT_FACILITY_VISIT_KEYS.getFieldId());

		if (gkeys != null && gkeys.length > 0) {
			// If unit list is non-zero, check if all the units have same line.
			MetafieldId lineMfid = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_UNIT, InventoryField.UNIT_LINE_OPERATOR);
			// One query fetches the line, equipment class, category and freight kind for all
			// selected visits.
			DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit").addDqPredicate(PredicateFactory.in(InventoryField.UFV_GKEY, gkeys))
					                                            .addDqField(lineMfid).addDqField(UnitField.UFV_PRIMARY_EQ_CLASS).addDqField(UnitField.UFV_CATEGORY).addDqField(UnitField.UFV_FREIGHT_KIND);
			QueryResult qr = _hibernateApi.findValuesByDomainQuery(dq);
			int resultCount = qr.getTotalResultCount();
			// There has to be units.. At least one is chosen.
			if (resultCount == 0) {
				BizViolation bv = BizViolation.create(InventoryPropertyKeys.DEFINE_BKG_NBR_NO_UNITS_SELECTED, null);
				// Violations are registered on the response instead of thrown, so the method
				// returns normally and sets no result.
				inOutResponse.registerExceptions(bv);
				return;
			}

			// The first row is the reference. Equipment class, category and freight kind are taken
			// only from it and are not compared across rows.
			Object firstLineKey = qr.getValue(0, lineMfid);
			Object firstEqClass = qr.getValue(0, UnitField.UFV_PRIMARY_EQ_CLASS);
			if(firstLineKey == null) {
				BizViolation bv = BizViolation.create(InventoryPropertyKeys.DEFINE_BKG_NBR_NO_LINE, null);
				inOutResponse.registerExceptions(bv);
				return;
			}
			Object category = qr.getValue(0, UnitField.UFV_CATEGORY);
			Object freightKind = qr.getValue(0, UnitField.UFV_FREIGHT_KIND);

			// as not all unit may be associated with the same line, hence loop through.
			for (int i = 1; i < resultCount; i++) {
				Object currentLineKey = qr.getValue(i, lineMfid);
				if (currentLineKey == null) {
					BizViolation bv = BizViolation.create(InventoryPropertyKeys.DEFINE_BKG_NBR_NO_LINE, null);
					inOutResponse.registerExceptions(bv);
					return;
				}
				if (!firstLineKey.equals(currentLineKey)) {
					// units with different lines are not allowed, so flag a business violation.
					BizViolation bv = BizViolation.create(InventoryPropertyKeys.DEFINE_BKG_NBR_NOT_SAME_LINE, null);
					inOutResponse.registerExceptions(bv);
					return;
				}
			}

			ValueObject vo = new ValueObject("LineKey");
			// The line key is used as a LineOperator primary key. If no operator is found, the
			// order-item flag is simply left out of the result.
			LineOperator lo = (LineOperator)_hibernateApi.get(LineOperator.class, (Serializable)firstLineKey);
			if (lo != null) {
				vo.setFieldValue(ArgoRefField.LINEOP_ORDER_ITEM_NOT_UNIQUE, lo.getLineopOrderItemNotUnique());
			}
			vo.setFieldValue(InventoryBizMetafield.LINE_OPERATOR_KEY, firstLineKey);
			vo.setFieldValue(UnitField.UFV_PRIMARY_EQ_CLASS, firstEqClass);
			vo.setFieldValue(UnitField.UFV_CATEGORY, category);
			vo.setFieldValue(UnitField.UFV_FREIGHT_KIND, freightKind);
			inOutResponse.setResult(vo);
		} else {
			BizViolation bv = BizViolation.create(InventoryPropertyKeys.DEFINE_BKG_NBR_NO_UNITS_SELECTED, null);
			inOutResponse.registerExceptions(bv);
			return;
		}
	}
}
