package com.talbero.inventory.business;

import com.talbero.argo.ArgoArchiveField;
import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.RestowTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.ArchiveVisitDetails;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.security.UserKeySet;
import com.talbero.argo.business.vessel.VesselUtils;
import com.talbero.argo.util.CarrierVisibilitySetting;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.internationalization.IMessageTranslatorProvider;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.InventoryCargoUtils;
import com.talbero.inventory.business.api.InventoryStatistics;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.MyUnitListMutator;
import com.talbero.inventory.business.units.TbdUnit;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class InventoryFacadeImpl extends BaseSessionPea implements InventoryFacade {

	private static final Logger LOGGER;

	// Used during Equipment Ufv Edit search screen. Gets more information about the equipment and uses it to populate
	// some of the fields on the screen.
	@Override
	public void getEquipmentProperties(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		// We're using a value object that will never get persisted to copy the safe weight and tare weight
		// Find existing equipment by equipment class and equipment id.
		EquipClassEnum eqClass = (EquipClassEnum) inRequest.getParameterValue(ArgoRefField.EQ_CLASS.getFieldId());
		String eqIdFull = (String) inRequest.getParameterValue(ArgoRefField.EQ_ID_FULL.getFieldId());
		// The check-digit result is computed before the lookup so both branches report it, even
		// when no equipment exists.
		boolean valid = Equipment.isCheckDigitCorrect(eqClass,eqIdFull);
        Equipment eq = null;
        if (eqClass != null && EquipClassEnum.ACCESSORY.equals(eqClass)) {
            eq = Accessory.findAccessory(eqIdFull);
        } else {
            eq = Equipment.findEquipment(eqIdFull);
        }
		// A unit found under a different class than the requested one is reported as nonexistent,
		// the same as a failed lookup. A null class skips this check and accepts any match.
		if (eq == null || (eqClass != null && !eqClass.equals(eq.getEqClass())))
		{
			// equipment nonexistent
			ValueObject vao = new ValueObject(null);
			vao.setFieldValue(ArgoBizMetafield.DOUBLE_BLIND_EXISTING_EQ_ID_FULL, null);
			vao.setFieldValue(ArgoBizMetafield.DOUBLE_BLIND_IS_ID_VALID, valid);
			inOutResponse.setResult(vao);
		}
		else
		{
			// equipment exists: use it
			MetafieldIdList fields = new MetafieldIdList();
			fields.add(ArgoRefField.EQ_EQUIP_TYPE);
			fields.add(ArgoRefField.EQ_TARE_WEIGHT_KG);
			fields.add(ArgoRefField.EQ_SAFE_WEIGHT_KG);
			ValueObject vao = eq.getValueObject(fields);
			// If no equipment type, don't propagate eq type data
			EquipType et = eq.getEqEquipType();
			// An unknown equipment type is cleared so the screen does not inherit placeholder type
			// data. Otherwise the type's own tare is sent alongside the equipment tare.
			if (et == null || et.isUnknownType()) {
				vao.setFieldValue(ArgoRefField.EQ_EQUIP_TYPE, null);
			}
			else {
				vao.setFieldValue(ArgoRefField.EQTYP_TARE_WEIGHT_KG, et.getTareWeightKg());
			}
			vao.setFieldValue(ArgoBizMetafield.DOUBLE_BLIND_EXISTING_EQ_ID_FULL, eq.getEqIdFull());
			vao.setFieldValue(ArgoBizMetafield.DOUBLE_BLIND_IS_ID_VALID, valid);
			// The client is told whether check-digit correction is on, so it can act on an invalid
			// id.
			vao.setFieldValue(ArgoBizMetafield.DOUBLE_BLIND_IS_CHECK_DIGIT_CORRECTION_ON,
							  ArgoConfig.CHECK_DIGIT_CORRECTION.isOn(ContextHelper.getThreadUserContext()));


			Long ownerGkey = null;
			String ownerId = null;
			Long operatorGkey = null;
			String operatorId = null;
			// Owner and operator come from the equipment state of the thread operator. With no
			// state, or no owner or operator, the four fields are sent as null.
			EquipmentState eqs = EquipmentState.findEquipmentState(eq,ContextHelper.getThreadOperator());
			if(eqs != null)
			{
				ScopedBizUnit bzu = eqs.getEqsEqOwner();
				if(bzu != null)
				{
					ownerGkey = bzu.getBzuGkey();
					ownerId = bzu.getBzuId();
				}

				bzu = eqs.getEqsEqOperator();
				if(bzu != null)
				{
					operatorGkey = bzu.getBzuGkey();
					operatorId = bzu.getBzuId();
				}
			}

			vao.setFieldValue(ArgoBizMetafield.EQUIPMENT_OWNER, ownerGkey);
			vao.setFieldValue(ArgoBizMetafield.EQUIPMENT_OWNER_ID, ownerId);

			vao.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, operatorGkey);
			vao.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR_ID, operatorId);

			inOutResponse.setResult(vao);
		}
	}

	@Override
	public void cloneTbdUnit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		LOGGER.info("cloneTbdUnit: inRequest = " + inRequest);
		// Only the first CRUD operation in the request is read, and only its first primary key is
		// cloned.
		CrudOperation crudOperation = (CrudOperation) inRequest.getCrudOperationIterator().next();
		Serializable[] primaryKeys = (Serializable[]) crudOperation.getPrimaryKeys();
		TbdUnit tbdUnit = TbdUnit.hydrate(primaryKeys[0]);
		// The lock check runs before any copy is made, so a locked outbound visit rejects the
		// whole request.
		validateVesselLock(tbdUnit.getTbduObCv());

		FieldChanges fieldChanges = crudOperation.getFieldChanges();
		if (fieldChanges.hasFieldChange(InventoryBizMetafield.TBD_UNIT_CLONE_COUNT)) {
			long copyCount = (Long) fieldChanges.getFieldChange(InventoryBizMetafield.TBD_UNIT_CLONE_COUNT).getNewValue();
			// The count must be between 1 and 1000 inclusive. It is checked before any clone is
			// made, so a bad count leaves nothing half-cloned.
			if (copyCount < 1 || copyCount > 1000) {
				throw BizViolation.create(InventoryPropertyKeys.TBD_UNIT_INVALID_NUMBER_OF_COPIES_MESSAGE, null, null);
			}
			for (int i = 0; i < copyCount; i++) {
				tbdUnit.cloneTbdUnit();
			}
		}
	}

	private static void validateVesselLock(@NotNull CarrierVisit inCv) throws BizViolation {
		inCv.validateCvLocked();
	}

    @Override
    public void createTbdUnits(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        CrudOperation crudOperation = (CrudOperation) inRequest.getCrudOperationIterator().next();
        FieldChanges fieldChanges = crudOperation.getFieldChanges();
        Long copyCount = (Long)InventoryCargoUtils.getFieldChangeNewValue(fieldChanges,InventoryBizMetafield.TBD_UNIT_CLONE_COUNT);
        Serializable lineGkey = (Serializable) InventoryCargoUtils.getFieldChangeNewValue(fieldChanges,InventoryField.TBDU_LINE_OPERATOR);
        // Each reference stays null when its field was not changed, and the manager receives that
        // null.
        ScopedBizUnit lineOp = (lineGkey != null) ? (ScopedBizUnit) HibernateApi.getInstance().get(ScopedBizUnit.class, lineGkey) : null;
        Serializable eqGkey = (Serializable) InventoryCargoUtils.getFieldChangeNewValue(fieldChanges,InventoryField.TBDU_EQUIP_TYPE);
        EquipType eqType = (eqGkey != null) ? (EquipType) HibernateApi.getInstance().get(EquipType.class,eqGkey) : null;
        Serializable carrierGkey = (Serializable) InventoryCargoUtils.getFieldChangeNewValue(fieldChanges,InventoryField.TBDU_OB_CV);
        CarrierVisit carrier = (carrierGkey != null) ? (CarrierVisit) HibernateApi.getInstance().get(CarrierVisit.class,carrierGkey) : null;
        if(carrier != null) {
            // The lock can be checked only when an outbound visit was given; units with no carrier
            // skip it.
            validateVesselLock(carrier);
        }
        Serializable portGkey = (Serializable) InventoryCargoUtils.getFieldChangeNewValue(fieldChanges,InventoryField.TBDU_P_O_D1);
        RoutingPoint port =  (portGkey != null) ? (RoutingPoint) HibernateApi.getInstance().get(RoutingPoint.class, portGkey) : null;
        String serialRanges = (String) InventoryCargoUtils.getFieldChangeNewValue(fieldChanges,InventoryField.TBDU_SERIAL_RANGES);
        RestowTypeEnum restowTypeEnum = null;
        if(fieldChanges.hasFieldChange(InventoryField.TBDU_RESTOW_TYPE)) {
            restowTypeEnum = (RestowTypeEnum)InventoryCargoUtils.getFieldChangeNewValue(fieldChanges,InventoryField.TBDU_RESTOW_TYPE);
        }
        UnitCategoryEnum tbdUnitCategory = (UnitCategoryEnum) InventoryCargoUtils.getFieldChangeNewValue(fieldChanges,InventoryField.TBDU_CATEGORY);
        String yardPosition = (String) InventoryCargoUtils.getFieldChangeNewValue(fieldChanges,InventoryField.TBDU_YARD_POSITION);
        FieldChanges tbdFieldChanges  = new FieldChanges();
        // Flex field values are collected here and applied after creation, because the manager
        // call does not take them.
        for(MetafieldId tbdFlexFiedlId : UnitField.TBDU_FLEX_FIELDS) {
            if(fieldChanges.hasFieldChange(tbdFlexFiedlId)) {
                tbdFieldChanges.setFieldChange (fieldChanges.getFieldChange(tbdFlexFiedlId));
            }
        }
        // The grade change is copied whether or not the request set it.
        tbdFieldChanges.setFieldChange(fieldChanges.getFieldChange(InventoryField.TBDU_GRADE_I_D));
        List<TbdUnit> tbdUnits =  getMngr().createTbdUnits(ContextHelper.getThreadFacility(),copyCount,carrier,eqType,
                lineOp,port,tbdUnitCategory,serialRanges,yardPosition,restowTypeEnum);
        for(TbdUnit tbdUnit : tbdUnits) {
            tbdUnit.applyFieldChanges(tbdFieldChanges);
        }

    }

    @Override
    public void updateTbdUnits(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        CrudOperation crudOperation = (CrudOperation) inRequest.getCrudOperationIterator().next();
        FieldChanges fieldChanges = crudOperation.getFieldChanges();
        // The lock is validated once for the new outbound visit, before any unit is touched.
        VesselUtils.validateCvLocked(fieldChanges, InventoryField.TBDU_OB_CV);
        Serializable[] primaryKeys = (Serializable[]) crudOperation.getPrimaryKeys();
        for(Serializable tbdUnitGkey : primaryKeys) {
            FieldChanges tbdUnitfieldChanges = new FieldChanges();
            TbdUnit tbdUnit = TbdUnit.hydrate(tbdUnitGkey);
            // The equipment type comes from the shared changes, so the lookup gives the same
            // result for every key.
            Serializable eqGkey = (Serializable) InventoryCargoUtils.getFieldChangeNewValue(fieldChanges,InventoryField.TBDU_EQUIP_TYPE);
            EquipType eqType = (eqGkey != null) ? (EquipType) HibernateApi.getInstance().get(EquipType.class,eqGkey) : null;
            if(eqType != null) {
                Double tareWt = eqType.getEqtypTareWeightKg();
                if(tareWt != null) {
                    // A type with a known tare seeds the goods-and-container weight with that
                    // tare.
                    tbdUnitfieldChanges.setFieldChange(InventoryField.TBDU_GOODS_AND_CTR_WT_KG,tareWt);
                }
            }
            // The weight change is merged into the shared request changes, and that full set is
            // applied to each unit.
            fieldChanges.addFieldChanges(tbdUnitfieldChanges);
            tbdUnit.applyFieldChanges(fieldChanges);
        }
    }

	// Looks up the most interesting ufv gkeys for the given equipment or break-bulk unit ids.
	@Override
	public void findUfvKeysForEqIds(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		String[] tokens = (String[]) inRequest.getParameterValue(UnitField.UNIT_ID.getFieldId());
		Serializable ufvGkey;
		List foundUfvGkeys = new ArrayList();
		// The loop below dereferences tokens, so callers must always pass an array.
		assert (tokens != null);


        for (int i = 0; i < tokens.length; i++) {
            String token = tokens[i];
            Equipment eq = Equipment.findEquipment(token);
            ufvGkey = null;
            // A token with no equipment record is tried as a break-bulk unit id. If that also
            // finds nothing, the token is skipped with no message.
            if (eq == null) {
                ufvGkey = findBreakBulkUnitIfAny(token);
                if (ufvGkey == null) {
                    continue;
                }
                foundUfvGkeys.add(ufvGkey);
            }
            // This is reached with a null key only when equipment was found, so the equipment path
            // never runs for break-bulk hits.
            if (ufvGkey == null) {
                findInterestedUfvUnitIfAny(foundUfvGkeys, eq);
            }
        }

        // Keys come back in token order. Repeated tokens yield repeated keys, since nothing
        // removes duplicates.
        inOutResponse.setReturnValue(foundUfvGkeys.toArray(new Serializable[foundUfvGkeys.size()]));
    }


    /**
     * Facility scope takes precedence over complex scope. With neither set, no break-bulk match is
     * possible.
     */
    private Serializable findBreakBulkUnitIfAny(String inToken) {
        if (ContextHelper.getThreadFacility() != null) {
            return getFndr().findMostInterestingBreakBulkUfv(ContextHelper.getThreadFacility(), inToken);
        } else if (ContextHelper.getThreadComplex() != null) {
            return getFndr().findMostInterestingBreakBulkUnit(ContextHelper.getThreadComplex(), inToken);
        } else {
            return null;
        }
    }


    /**
     * At a facility at most one key is added per equipment. At complex scope every visit of the
     * chosen unit is added, and with neither scope nothing is added.
     */
    private void findInterestedUfvUnitIfAny(List inFoundUfvGkeys, Equipment inEq) {
        if (ContextHelper.getThreadFacility() != null) {
            Serializable ufvGkey = getFndr().findMostInterestingUfvGkeyUsingEq(ContextHelper.getThreadFacility(), inEq);
            if (ufvGkey != null) {
                inFoundUfvGkeys.add(ufvGkey);
            }
        } else if (ContextHelper.getThreadComplex() != null) {
            Serializable[] ufvGkeys = getFndr().findAllUfvOfMostInterstingUnit(ContextHelper.getThreadComplex(),
                inEq);
            Collections.addAll(inFoundUfvGkeys, ufvGkeys);
        }
    }


    /**
     * Counts the units on board an archived carrier visit, grouped by line and length category.
     *
     * @param inRequest
     * @param inOutResponse
     * @throws BizViolation
     */
    @Override
    public void calcArchivedUnitsOnBoardCarrierByLineLengthCategory(BizRequest inRequest, BizResponse inOutResponse)
            throws BizViolation {
        Long arCvdGkey = (Long) inRequest.getParameterValue(ArgoArchiveField.AR_CVD_GKEY.getFieldId());
        ArchiveVisitDetails arCvd = (ArchiveVisitDetails) HibernateApi.getInstance().get(ArchiveVisitDetails.class, arCvdGkey);
        // The statistics are keyed by the archived visit's carrier visit gkey, not by the archive
        // details gkey.
        Serializable arCvGkey = arCvd.getArCvdCvGkey();
        InventoryStatistics stats = (InventoryStatistics) Roastery.getBean("inventoryStatistics");
        Map lineMap = stats.calcArchivedUnitsOnBoardCarrierByLineLengthCategory(arCvGkey);
        ValueObject vao = new ValueObject("");
        vao.setFieldValue(ArgoBizMetafield.STATISTIC, lineMap);
        inOutResponse.setResult(vao);
    }

	// Derives the unit category from the POL, POD and inbound carrier visit.
	@Override
	public void getDerivedUnitCategory(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		Long pol = (Long) inRequest.getParameterValue(UnitField.UNIT_RTG_POL.toString());
		Long pod = (Long) inRequest.getParameterValue(UnitField.UNIT_RTG_POD1.toString());
		Long carrierVisist = (Long) inRequest.getParameterValue(InventoryBizMetafield
				.UNIT_INBOUND_VESSEL.toString());
		VisitDetails vvd = null;
		if (carrierVisist != null) {
			vvd = (VisitDetails) HibernateApi.getInstance().get(VisitDetails.class, carrierVisist);
		}
		RoutingPoint rtgPOL = (RoutingPoint) HibernateApi.getInstance().load(RoutingPoint.class, pol);
		RoutingPoint rtgPOD = (RoutingPoint) HibernateApi.getInstance().load(RoutingPoint.class, pod);

		UnitCategoryEnum category = null;

		// The category stays null unless both routing points are available. The inbound visit is
		// optional and passed as null when absent.
		if (rtgPOD != null && rtgPOL != null) {
			CarrierVisit cv = null;
			if (vvd != null) {
				cv = vvd.getCvdCv();
			}
			// The thread facility's routing point is the local port for the derivation, so a
			// facility must be set on the thread.
			category = getMngr().deriveUnitCategory(rtgPOL
					, rtgPOD
					, ContextHelper.getThreadFacility().getFcyRoutingPoint()
					, null
					, cv);
		}

		ValueObject vao = new ValueObject("Unit");
		vao.setFieldValue(InventoryField.UNIT_CATEGORY, category);
		inOutResponse.setResult(vao);
	}

	/**
	 * inRequest does not have any parameters. We return the list of ufv gkeys of the user's my list
	 * in inOutResponse.setReturnValue(Object).
	 * @param inRequest
	 * @param inOutResponse
	 * @throws com.talbero.framework.util.BizViolation
	 */
	@Override
	public void getMyListUfvKeys(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		// Null filters return every stored key for the current user's UFV key set.
		Serializable[] existingKeys = UserKeySet.getKeys(null, null, UnitFacilityVisit.class.getSimpleName(), null);
		inOutResponse.setReturnValue(existingKeys);
	}

	private static Serializable[] preenDeadKeys(Serializable[] inExistingKeys) {
		DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit");
		dq.addDqPredicate(PredicateFactory.in(InventoryField.UFV_GKEY, inExistingKeys));
		Serializable[] goodKeys = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
		return goodKeys;
	}

	@Override
	public void updateMyListUfvKeys(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		Boolean adding = (Boolean) inRequest.getParameterValue("ADDING");
		Serializable[] changedKeysRaw = (Serializable[]) inRequest.getParameterValue("KEYS");


        // Only keys inside the horizon reach the list mutator. Keys outside it are reported, never
        // added.
        Serializable[] finalKeys = getFndr().findUfvGkeysWithinHorizon(changedKeysRaw);
        // warn about keys that fall outside the horizon and are therefore not added
        if (changedKeysRaw != null && finalKeys != null && finalKeys.length < changedKeysRaw.length) {
            List providedKeys = new ArrayList();
            List horizonUfvKeys = new ArrayList();
            Collections.addAll(providedKeys, changedKeysRaw);
            Collections.addAll(horizonUfvKeys, finalKeys);
            // The difference is taken by key equality. For example, with 120 keys sent and 100
            // inside the horizon, the 20 left here are the ones reported.
            providedKeys.removeAll(horizonUfvKeys);
            if (!providedKeys.isEmpty()) {
                String msgString = "";
                // Unit ids are looked up and listed only for up to 49 missed keys. At 50 or more,
                // a fixed text is shown instead of querying every id.
                if (providedKeys.size() < 50) {
                    List idMissedList = getFndr().findUnitIdList(providedKeys);
                    msgString = ArgoUtils.createStringFromSetValues(idMissedList, ",");
                } else {
                    msgString = "More Than 50 ";
                }

                inOutResponse.appendMessage(MessageLevel.WARNING, InventoryPropertyKeys.MY_LIST_NOT_ADDED,
                    null, new String[]{msgString});
            }
        }
        MyUnitListMutator myUnitListMutator = new MyUnitListMutator(adding, finalKeys);
        myUnitListMutator.updateMyList();
        // The return value tells the caller whether the mutator preened the list, not whether any
        // key changed.
        inOutResponse.setReturnValue(myUnitListMutator.isPreening());
	}

    @Override
    public void cancelAdvisedUfv(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        CrudOperation crudOperation = (CrudOperation) inRequest.getCrudOperationIterator().next();
        UnitFacilityVisit[] ufvs = InventoryCargoUtils.extractUfvList(crudOperation);

        for (int i = 0; i < ufvs.length; i++) {
            UnitFacilityVisit ufv = ufvs[i];
            Unit unit = ufv.getUfvUnit();
            Long ufvGkey= ufv.getUfvGkey();
            // Any transit state past S20_INBOUND means the unit has moved beyond advice, so the
            // whole request fails on the first such visit.
            if (ufv.isTransitStateBeyond(UfvTransitStateEnum.S20_INBOUND)) {
                IMessageTranslatorProvider translatorProvider = (IMessageTranslatorProvider) PortalApplicationContext.getBean("messageTranslatorProvider");
                // The action name is always translated in English, whatever the user's locale.
                MessageTranslator messageTranslator = translatorProvider.getMessageTranslator(Locale.ENGLISH);
                String actionName = messageTranslator.getMessage(InventoryPropertyKeys.UNIT_CANCEL_ADVISED);
                throw BizViolation.create(InventoryPropertyKeys.UNITS__WRONG_UNIT_STATE, null, unit.getUnitId(), actionName);
            }
            //With carrier visibility propagation on, advised units that are inbound or propagated downstream may not be cancelled
            if (CarrierVisibilitySetting.shouldPropagate() && ufv.getUfvVisitState().equals(UnitVisitStateEnum.ADVISED)
                    && (ufv.getUfvTransitState() == UfvTransitStateEnum.S20_INBOUND
                    || (ufv.getUfvTransitState() == UfvTransitStateEnum.S10_ADVISED && hasUfvInDownStreamPropagation(ufv)))) {
                IMessageTranslatorProvider translatorProvider = (IMessageTranslatorProvider) PortalApplicationContext.getBean("messageTranslatorProvider");
                MessageTranslator messageTranslator = translatorProvider.getMessageTranslator(Locale.ENGLISH);
                String actionName = messageTranslator.getMessage(InventoryPropertyKeys.UNIT_CANCEL_ADVISED);
                throw BizViolation.create(InventoryPropertyKeys.UNITS_NOT_ALLOWED_FOR_CANCEL_PREADVISED, null, unit.getUnitId(), actionName);
            }


			// Invoiced events block the cancel only when a billing service is configured.
			// Otherwise they are removed with a warning so the visit can still go.
			if (hasAnyInvoicedEvents(ufvGkey)) {
				// A billing URL made only of spaces counts as unset because of the trim, so
				// invoiced events are then deleted rather than blocking the cancel.
				if (!ArgoConfig.N4_WS_BILLING_URL.getSetting(UserContext.getThreadUserContext()).trim().isEmpty()) {
					throw BizViolation.create(InventoryPropertyKeys.BILLING_EVENT_CANNOT_DELETE_INVOICED, null, unit.getUnitId());
				} else {
					LOGGER.warn("Cancel Preadvise (Action) - deleted INVOICED CUE events related to " + ufv.getUfvUnit());
					deleteInvoicedCUEs(ufvGkey);
				}
			}

			deleteQueuedCancelledCUEs(ufvGkey);

			// Flushing here writes the event deletions to the session before the visit or unit
			// itself is removed.
			HibernateApi.getInstance().flush();

            //if this is the unit's only ufv, then delete the unit as well
            if (unit.getUnitUfvSet().size() == 1) {
                getMngr().purgeUnit(unit);
            } else {
                unit.deleteUfv(ufv);
            }
        }
    }
}
