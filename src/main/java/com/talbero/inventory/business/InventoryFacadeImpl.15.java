package com.talbero.inventory.business;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.QuartzFrameworkPropertyKeys;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QuartzClusterUtil;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.quartz.QuartzHelper;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.BizWarning;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import com.talbero.framework.util.internationalization.TranslationUtils;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.ServicesMovesField;
import com.talbero.inventory.business.api.PoolManager;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.moves.MoveEvent;
import com.talbero.inventory.business.pools.Pool;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEventExtractManager;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.security.InventoryPrivs;
import com.talbero.inventory.upgrade.ArchiveUnitUpgradeJob;
import com.talbero.security.license.ILicenseManager;
import com.talbero.security.portal.SecurityBeanUtils;
import com.talbero.services.ServicesField;
import com.talbero.services.ServicesPropertyKeys;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventEffect;
import com.talbero.services.business.rules.EventType;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.log4j.Logger;
import org.quartz.JobExecutionContext;

/**
 * Inventory facade implementation. It holds request handlers for unit
 * events, chargeable extracts, pool purging, move counts, chassis checks and
 * related helpers.
 */
public class InventoryFacadeImpl extends BaseSessionPea implements InventoryFacade {

    /**
     * Purges every pool named by the primary keys of the first CRUD operation only. Any further
     * operations in the request are ignored.
     */
    public void purgePool(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        CrudOperation crudOperation = (CrudOperation)inRequest.getCrudOperationIterator().next();
        Serializable[] primaryKeys = (Serializable[]) crudOperation.getPrimaryKeys();

        // The array is sized by the key count, so an empty key list leaves it empty and reaches
        // the FAILURE__FIND_BY_PK check below.
        Pool[] pools = new Pool[primaryKeys.length];
        for (int i = 0; i < primaryKeys.length; i++) {
            pools[i] = (Pool)HibernateApi.getInstance().get(Pool.class, primaryKeys[i]);
        }

        if (pools.length == 0) {
            throw BizFailure.create(FrameworkPropertyKeys.FAILURE__FIND_BY_PK, null, "Pool", primaryKeys);
        }
        for (int i = 0; i < pools.length; i++) {
            Pool pool = pools[i];
            getPoolMngr().purgePool(pool);
        }
    }

    /**
     * Asks the manager for load positions of the given unit ids at one crane and vessel visit. The
     * raw result map is returned under HATCHCLERK_LOAD_POSITION_RESPONSE.
     */
    public void requestXPSForLoadPosition(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        String pow = (String) inRequest.getParameterValue(InventoryBizMetafield.VESSEL_CRANE.getFieldId());
        Long vesselVisitRefGkey = (Long) inRequest.getParameterValue(InventoryBizMetafield.UNIT_LOAD_VESSEL.getFieldId());
        String mode = (String) inRequest.getParameterValue(InventoryBizMetafield.HATCHCLERK_OPERATION_MODE.getFieldId());
        String[] unitIds = (String[]) inRequest.getParameterValue(InventoryBizMetafield.UNIT_DIGITS.getFieldId());

        VisitDetails vvd = (VisitDetails) HibernateApi.getInstance().get(VisitDetails.class, vesselVisitRefGkey);
        // An unknown vessel visit gkey stops the request before the manager is called.
        if (vvd == null) {
            throw BizFailure.create("Cannot discharge from vessel because vessel visit doesn't exist");
        }
        // The manager receives the carrier visit id, not the gkey that came in the request.
        String vesselVisitRef = vvd.getCvdCv().getCvId();
        Map<String, Object> resultFromXPS = getMngr().requestXPSForLoadPosition(unitIds, pow, vesselVisitRef, mode);
        ValueObject resultVao = new ValueObject(null);
        inOutResponse.setResult(resultVao);
        resultVao.setFieldValue(InventoryBizMetafield.HATCHCLERK_LOAD_POSITION_RESPONSE, resultFromXPS);
    }

    public void isLineOpOrdItemUnique(BizRequest inRequest, BizResponse inOutBizResponse) throws BizViolation {
        Serializable lineOp = inRequest.getParameterValue(UnitField.UFV_LINE_OPERATOR.getFieldId());
        LineOperator line = (LineOperator) HibernateApi.getInstance().load(LineOperator.class, lineOp);
        ValueObject resultVao = new ValueObject(null);
        inOutBizResponse.setResult(resultVao);
        resultVao.setFieldValue(ArgoRefField.LINEOP_ORDER_ITEM_NOT_UNIQUE, line.getLineopOrderItemNotUnique());
    }

    /**
     * Increments the move count of the active unit facility visit of the given move event,
     * when the move count privilege is licensed.
     *
     * @param inRequest
     * @param inBizResponse
     * @throws BizViolation
     */
    public void incUfvMoveCount(BizRequest inRequest, BizResponse inBizResponse) throws BizViolation {
        Serializable mveGkey = inRequest.getParameterValue("mveGkey");
        UserContext uc = ContextHelper.getThreadUserContext();
        ILicenseManager licenseManager = SecurityBeanUtils.getLicenseManager();
        // Without this licensed privilege the request does nothing and reports no error.
        boolean isLicensed = licenseManager.isPrivilegeLicensed(uc.getScopeCoordinate(), InventoryPrivs.VIEW_UFV_MOVE_COUNT.getPrivilegeId(), false);
        if (isLicensed) {
            MoveEvent mve = (MoveEvent) HibernateApi.getInstance().get(MoveEvent.class, mveGkey);
            if (mve != null) {
                UnitFacilityVisit ufv = mve.getMveUfv();
                // Only an ACTIVE visit is counted. A missing move event or a visit in another
                // state leaves all counts unchanged.
                if (ufv != null && ufv.getUfvVisitState().equals(UnitVisitStateEnum.ACTIVE)) {
                    ufv.incrementMoveCount();
                }
            }
        }

    }


    /**
     * Initialize UfvMoveCount for active units by finding existing movesEvents
     *
     * @param inRequest
     * @param inResponse
     * @throws BizViolation
     */
    public void invInitializeUfvMoveCount(BizRequest inRequest, BizResponse inResponse) throws BizViolation {
        // The compound ids reach from each MoveEvent to its unit facility visit. This lets the
        // recap group move events per ACTIVE visit gkey.
        MetafieldId unitGkey = MetafieldIdFactory.getCompoundMetafieldId(ServicesMovesField.MVE_UFV, UnitField.UFV_GKEY);
        MetafieldId unitVisitState = MetafieldIdFactory.getCompoundMetafieldId(ServicesMovesField.MVE_UFV, UnitField.UFV_VISIT_STATE);
        DomainQuery ufvDq = QueryUtils.createDomainQuery("MoveEvent").addDqField(unitGkey).addDqPredicate(PredicateFactory.eq(unitVisitState, UnitVisitStateEnum.ACTIVE));
        // The recap map holds visit gkey to number of move events. For example, {101: 3} sets
        // visit 101's move count to 3.
        Map moveCount = HibernateApi.getInstance().findRecapByDomainQuery(ufvDq);
        // Visits with no move events are not in the map, so their stored count is left as it was.
        if (!moveCount.isEmpty()) {
            Iterator it = moveCount.keySet().iterator();
            while (it.hasNext()) {
                Long ufvGkey = (Long) it.next();
                Long ufvMoveCount = (Long) moveCount.get(ufvGkey);
                updateMoveCount(ufvGkey, ufvMoveCount);
            }
        }

    }

    /**
     * Update UnitEvents
     *
     * @param inRequest
     * @param inOutBizResponse
     * @throws BizViolation
     */
    public void updateUnitEvent(BizRequest inRequest, BizResponse inOutBizResponse) throws BizViolation {
        CrudOperation crud = (CrudOperation) inRequest.getCrudOperationIterator().next();
        FieldChanges changes = crud.getFieldChanges();
        Serializable[] evntGkey = (Serializable[]) crud.getPrimaryKeys();

        // False unless the request explicitly changes EVENT_TYPE_IS_BILLABLE. This keeps the
        // auto-extract branch from running for unrelated edits.
        boolean isNowBillable = false;
        if (changes != null && changes.hasFieldChange(ArgoBizMetafield.EVENT_TYPE_IS_BILLABLE)) {
            isNowBillable = (Boolean) changes.getFieldChange(ArgoBizMetafield.EVENT_TYPE_IS_BILLABLE).getNewValue();
        }
        Event evnt = (Event) HibernateApi.getInstance().load(Event.class, evntGkey[0]);
        // Read before applyFieldChanges, so this holds the billable flag as it was. Later calls to
        // isEventTypeBillable() see the new value.
        boolean isBillable = evnt.isEventTypeBillable();
        evnt.applyFieldChanges(changes);
        Long unitGkey = (Long) evnt.getEvntAppliedToPrimaryKey();

        Unit unit = Unit.hydrate(unitGkey);
        UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
        // Falls back to the newest visit at the thread's facility when the unit has no active
        // visit. With neither, the event still takes the changes, but no extract check runs and no
        // unit event is recorded.
        ufv = (ufv != null) ? ufv : unit.getUfvForFacilityNewest(ContextHelper.getThreadFacility());
        if (ufv != null) {
            ChargeableUnitEvent cue = UnitEventExtractManager.findLatestByUfvGkeyAndSourceGkey(ufv.getUfvGkey(), evnt.getEvntGkey());
            String[] allowedStates = {"DRAFT", "GUARANTEED", "INVOICED", "PARTIAL"};
            // An existing extract on a previously billable event must follow the status rules
            // below.
            if ((cue != null) && isBillable) {
                // Turning billing off only marks the extract NOT BILLABLE, and clears its batch
                // id, when no extract for this event is in one of the allowed states.
                if (!evnt.isEventTypeBillable() && !(ChargeableUnitEvent.isCUEExistsByStatus(evnt.getEvntGkey(), evnt.getEventTypeId(), allowedStates))) {
                    cue.setFieldValue(ArgoExtractField.BEXU_STATUS, "NOT BILLABLE");
                    cue.setFieldValue(ArgoExtractField.BEXU_BATCH_ID, null);
                }
                // An event that stays billable may only be edited while its extract is still
                // QUEUED. The status is compared without regard to case.
                if (!cue.getBexuStatus().equalsIgnoreCase(QUEUED) && evnt.isEventTypeBillable()) {
                    throw BizViolation.create(ServicesPropertyKeys.CUE_NOT_QUEUED_STATUS_NOT_ALLOWED, null);
                }
                // Turning billing off is refused once an extract for this event is DRAFT,
                // GUARANTEED, INVOICED or PARTIAL.
                if (ChargeableUnitEvent.isCUEExistsByStatus(evnt.getEvntGkey(), evnt.getEventTypeId(), allowedStates) && !evnt.isEventTypeBillable()) {
                    throw BizViolation.create(ServicesPropertyKeys.CUE_STATUS_NOT_ALLOWED, null);
                }
            } else if (isNowBillable && evnt.getEvntEventType().isAutoExtractEvent()) {
                unit.extactPrePayEvent(evnt);
            }
            PropertyKey eventNotesKey = PropertyKeyFactory.valueOf(InventoryPropertyKeys.UNIT_EVENT_UPDATED, new String[]{evnt.getEvntEventType().getEvnttypeId()});
            String evntNotes = TranslationUtils.getTranslationContext(ContextHelper.getThreadUserContext()).getMessageTranslator().getMessage(eventNotesKey);
            unit.recordUnitEvent(EventEnum.UNIT_EVENT_PROPERTY_UPDATE, changes, evntNotes);
        }
    }

    /**
     * Add/Update unit attributes on the existing ChargeableUnitEvent
     *
     * @param inRequest
     * @param inOutResponse
     * @throws com.talbero.framework.util.BizViolation
     *
     */
    public void correctUnitAttributes(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        // Checks payee rules per extract before applying the same field changes to it. A violation
        // stops the loop at that extract.
        CrudOperation crud = (CrudOperation) inRequest.getCrudOperationIterator().next();
        FieldChanges fieldChanges = crud.getFieldChanges();
        Serializable[] primaryKeys = (Serializable[]) crud.getPrimaryKeys();
        if (primaryKeys != null) {
            if (primaryKeys.length > 0) {
                for (Serializable gkey : primaryKeys) {
                    ChargeableUnitEvent cue = (ChargeableUnitEvent) ChargeableUnitEvent.hydrate(gkey);
                    if (fieldChanges.hasFieldChange(ArgoExtractField.BEXU_PAYEE_CUSTOMER_ID)) {
                        String payeeId = (String) fieldChanges.getFieldChange(ArgoExtractField.BEXU_PAYEE_CUSTOMER_ID).getNewValue();
                        // The role already on the extract takes precedence. The requested role is
                        // used only when the extract has none.
                        BizRoleEnum bexuPayeeRole = cue.getBexuPayeeRole();
                        if (bexuPayeeRole == null && fieldChanges.hasFieldChange(ArgoExtractField.BEXU_PAYEE_ROLE)) {
                            bexuPayeeRole = (BizRoleEnum) fieldChanges.getFieldChange(ArgoExtractField.BEXU_PAYEE_ROLE).getNewValue();
                        }
                        // Payee id and payee role must be both set or both empty.
                        if (payeeId == null && bexuPayeeRole != null) {
                            throw BizViolation.create(ArgoPropertyKeys.NULL_PAYEE_ID_NOT_ALLOWED_WITH_PAYEE_ROLE, null);
                        } else if (payeeId != null && bexuPayeeRole == null) {
                            throw BizViolation.create(ArgoPropertyKeys.PAYEE_ID_NOT_ALLOWED_WITH_NULL_PAYEE_ROLE, null);
                        }
                    }
                    if (fieldChanges.hasFieldChange(ArgoExtractField.BEXU_PAYEE_ROLE)) {
                        BizRoleEnum payeeRole = (BizRoleEnum) fieldChanges.getFieldChange(ArgoExtractField.BEXU_PAYEE_ROLE).getNewValue();
                        String bexuPayeeCustomerId=null;
                        // When only the role changes, the extract's current customer id is checked
                        // against the new role.
                        FieldChange fieldChange=fieldChanges.getFieldChange(ArgoExtractField.BEXU_PAYEE_CUSTOMER_ID);
                        if(fieldChange==null) {
                            bexuPayeeCustomerId = cue.getBexuPayeeCustomerId();
                        }
                        else{
                            bexuPayeeCustomerId = (String) fieldChanges.getFieldChange(ArgoExtractField.BEXU_PAYEE_CUSTOMER_ID).getNewValue();
                        }
                        // The id must name a business unit holding that role. A null id or null
                        // role here is reported as a mismatch.
                        if (ScopedBizUnit.findScopedBizUnit(bexuPayeeCustomerId, payeeRole) == null) {
                            String payeeRoleName = payeeRole == null ? null : payeeRole.getKey();
                            throw BizViolation.create(ArgoPropertyKeys.PAYEE_ID_NOT_MATCH_WITH_PAYEE_ROLE, null, bexuPayeeCustomerId, payeeRole);
                        }
                    }
                    cue.applyFieldChanges(fieldChanges);
                }
            }
        }

    }


    public void scheduleArchiveUnitUpgradeJob(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        String node = QuartzClusterUtil.getClusterExecutionNode(inRequest);
        BizViolation bv = null;
        try {
            ArchiveUnitUpgradeJob.scheduleJob(node);
        } catch (BizFailure bf) {
            bv = BizViolation.create(QuartzFrameworkPropertyKeys.JOB_ALREADY_RUNNING,
                    BizViolation.create((PropertyKey) bf.getMessageKey(), bf.getCause(), (BizViolation) null, bf.getMetafieldId(), bf.getParms()),
                    "remove-outgates");
        }

        // Both outcomes are registered on the response rather than thrown, so the request itself
        // completes normally.
        if (bv == null) {
            BizViolation bw = BizWarning.create(InventoryPropertyKeys.UNIT_REFRESHER_LAUNCHED, null);
            inOutResponse.registerExceptions(bw);
        } else {
            inOutResponse.registerExceptions(bv);
        }
    }

    /**
     * True when at least one effect of the named event type is auto-update. An event type with no
     * effects yields false.
     */
    public void eventConatinsAnyAutoUpdateValue(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        boolean isAutoUpdate = false;
        String serviceEvent = (String) inRequest.getParameterValue(InventoryBizMetafield.MY_SERVICE_EVENT.getFieldId());
        EventType eventType = EventType.findEventType(serviceEvent);
        Set fieldRules = eventType.getEvnttypeEventEffects();
        if (fieldRules != null) {
            for (Object fieldRule1 : fieldRules) {
                EventEffect fieldRule = (EventEffect) fieldRule1;
                if (fieldRule.isAutoUpdate()) {
                    isAutoUpdate = true;
                }

            }
        }
        ValueObject resultVao = new ValueObject(null);
        inOutResponse.setResult(resultVao);
        resultVao.setFieldValue(ServicesField.EVNTEFF_IS_AUTO_UPDATED, isAutoUpdate);

    }

    /**
     * True when any field change differs according to isFieldChanged. Only the first primary key's
     * unit is compared.
     */
    public void eventConatinsAnyUpdateValue(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        boolean isFieldChange = false;
        CrudOperation crud = (CrudOperation) inRequest.getCrudOperationIterator().next();
        FieldChanges changes = crud.getFieldChanges();
        Serializable[] primaryKeys = (Serializable[]) crud.getPrimaryKeys();
        Unit unit = (Unit) HibernateApi.getInstance().load(Unit.class, primaryKeys[0]);
        int fcCount = changes.getFieldChangeCount();
        MetafieldIdList fieldList = changes.getFieldIds();
        for (int i = 0; i < fcCount; i++) {
            if (isFieldChanged(changes, fieldList.get(i), unit)) {
                isFieldChange = true;
            }

        }
        ValueObject resultVao = new ValueObject(null);
        inOutResponse.setResult(resultVao);
        resultVao.setFieldValue(ServicesField.EVNTEFF_IS_UPDATABLE, isFieldChange);
    }

    /**
     * Compares the change against the unit's current value. When the prior value is null, the unit
     * value stands in for it.
     */
    private static boolean isFieldChanged(FieldChanges inFieldChanges, MetafieldId inFieldId, Unit inUnit) {
        if (!inFieldChanges.hasFieldChange(inFieldId)) {
            return false;
        }
        Object unitValue = null;
        FieldChange fieldChange = inFieldChanges.getFieldChange(inFieldId);
        Object oldValue = fieldChange.getPriorValue();
        Object newValue = fieldChange.getNewValue();
        Object unitFieldValue = inUnit.getFieldValue(inFieldId);

        // Clearing a field that the unit still holds counts as a change.
        if (newValue == null && unitFieldValue != null) {
            return true;
        }
        if (oldValue == null && newValue == null) {
            return false;
        }
        // With no prior value, the new value is compared to the unit's value. For example, prior
        // null, new "A", unit "A" gives false.
        if (oldValue == null && unitFieldValue != null) {
            if (!unitFieldValue.equals(newValue)) {
                return true;
            } else {
                return false;
            }
        }
        // Setting a value on a field the unit has empty counts as a change.
        if (newValue != null && unitFieldValue == null) {
            return true;
        }
        // Otherwise prior and new values are compared. Prior "A" with new null reaches here and
        // yields true.
        if (!oldValue.equals(newValue)) {
            return true;
        }
        return false;
    }

    /**
     * update ufv MoveCount value
     *
     * @param inUfvGkey
     * @param inUfvMoveCount
     */

    private static void updateMoveCount(Long inUfvGkey, Long inUfvMoveCount) {
        // Overwrites the stored move count with the recap total. It does not add to it.
        UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance()
                .load(UnitFacilityVisit.class, inUfvGkey);
        if (ufv != null) {
            ufv.setFieldValue(UnitField.UFV_MOVE_COUNT, inUfvMoveCount);
            HibernateApi.getInstance().update(ufv);
        }
    }

    /*
     * Checks whether the unit event extract job is among the currently executing quartz jobs.
     */

    @SuppressWarnings("unchecked")
    private static boolean isExtractBillingJobRunning() {
        // Jobs are matched by a substring of the simple class name. Any running job whose class
        // name contains this name counts.
        final String jobName = InventoryUnitEventExtractJob.class.getSimpleName();
        List<JobExecutionContext> runningJobSet = (List) QuartzHelper.currentlyExecutingJobs();
        boolean usingJob = false;
        // A null or empty running-job list means no extract job is running.
        if (runningJobSet != null && !runningJobSet.isEmpty()) {
            for (JobExecutionContext context : runningJobSet) {
                LOGGER.warn("Number of running jobs : " + runningJobSet.size());
                String jobClassName = context.getJobInstance().getClass().getSimpleName();
                LOGGER.warn("Job Name : " + jobClassName);
                usingJob = jobClassName.contains(jobName);
                if (usingJob) {
                    break;
                }
            }
        }
        return usingJob;
    }

    //to make sure chassis Eq type fits unit Eq Type. must not be validated if either chassis Eq Type or unit Eq Type is null.
    private void validateChsTypeWithUnitEquipType(Unit inUnit, Chassis inChassis) throws BizViolation {
        boolean compatible = false;

        EquipType chsEqType = inChassis.getEqEquipType();
        // No check is made when either equipment type is unknown to the unit or chassis. A unit
        // without equipment counts as having no type.
        EquipType unitEqType = (inUnit.getUnitEquipment() != null) ? inUnit.getUnitEquipment().getEqEquipType() : null;
        if (chsEqType != null && unitEqType != null) {
            // A chassis of unknown type is rejected even before lengths are compared.
            if (chsEqType.isUnknownType()) {
                throw BizViolation.create(ArgoPropertyKeys.UNKNOWN_CHS_EQTYPE, null, chsEqType.getEqtypId());
            }
            // Equal nominal lengths are always compatible. Only differing lengths consult the
            // chassis fits flags.
            if (chsEqType.getEqtypNominalLength().equals(unitEqType.getEqtypNominalLength())) {
                compatible = true;
            } else {
                // Everything after the first three characters of the unit's nominal length key is
                // parsed as feet. A tail of "40" selects fits40(). A non-numeric tail throws
                // NumberFormatException.
                String unitNomLength = unitEqType.getEqtypNominalLength().getKey().substring(3);   //parsing the unit Nominal Length to Integer to check compatibility of chassis Type.
                int length = Integer.parseInt(unitNomLength);
                // Lengths not listed here leave compatible false, so the chassis is rejected.
                switch (length) {
                    case 20:
                        compatible = chsEqType.fits20();
                        break;

                    case 24:
                        compatible = chsEqType.fits24();
                        break;

                    case 30:
                        compatible = chsEqType.fits30();
                        break;

                    case 40:
                        compatible = chsEqType.fits40();
                        break;

                    case 45:
                        compatible = chsEqType.fits45();
                        break;

                    case 48:
                        compatible = chsEqType.fits48();
                        break;

                    case 53:
                        compatible = chsEqType.fits53();
                        break;
                }
            }

            if (!compatible) {
                throw BizViolation.create(InventoryPropertyKeys.CHS_TYPE_CANNOT_ACCOMMODATE_CTR, null,
                        chsEqType.getEqtypId(),
                        inUnit.getUnitId(),
                        unitEqType.getEqtypId());
            }
        }

    }

    //to make sure chassis and unit are from same line operator. must not be validated if either chassis line or unit line is null.
    private void validateChsLineWithUnitLine(Unit inUnit, Chassis inChassis) throws BizViolation {
        // Equipment use is checked through the pool manager for the thread's complex. It is
        // skipped when the chassis has no operator or the unit has no equipment.
        if (inChassis.getEquipmentOperator() != null) {
            if (inUnit.getUnitEquipment() != null) {
                getPoolMngr().eqUseAllowed(ContextHelper.getThreadComplex(), inChassis.getEquipmentOperator(), null, inUnit.getUnitEquipment());
            }

        }
    }

    /**
     * The bean is looked up on every call, not cached.
     */
    private static PoolManager getPoolMngr() {
        return (PoolManager) Roastery.getBean("poolManager");
    }

    private static final Set EXPLICITLY_HANDLED_FIELDS = new HashSet();
    private static final Set EXPLICITLY_HANDLED_FLEX_FIELDS;



    private static final Logger LOGGER;

    private static final String IMPORT_PRE_PAY = "IMPORT_PRE_PAY";
    private static final String EXPORT_PRE_PAY = "EXPORT_PRE_PAY";
    /**
     * Compared case-insensitively against the extract status in updateUnitEvent.
     */
    private static final String QUEUED = "QUEUED";
    private static final String NOT_BILLABLE = "NOT BILLABLE";
    private static final String MORE_THAN_50 = "More Than 50 ";
    private static final String LOAD_OPERATION = "L";
    private static final String REEXPORT_EVENT_NOTE = "Unit ReExported from Import";
    public static final String DATE_ONLY_FORMAT = "yyyy-MM-dd";
    public static final String DATE_WITH_TIME_FORMAT1 = "yyyy-MM-dd hh:mm:ss";
}
