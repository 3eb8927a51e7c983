/*
 * These helpers back the mobile yard-inspection and inventory screens. They read unit and
 * unit-visit records and finder results, copy record values into the program data, and turn what
 * the user typed back into field changes or damage value objects before saving. The program data
 * is a caller-owned map from variform id to FieldChanges, and several methods rewrite its entries
 * in place. A damage form can have a second "more damages" entry, keyed by the form id plus a
 * suffix, that is filled, swapped and cleared together with the main entry. The bundle screen also
 * keeps an unbundle flag and the old bundle changes in the user session, and
 * clearYardInspectionScreens removes both.
 */
package com.talbero.inventory.web;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.presentation.ArgoLovFactory;
import com.talbero.argo.web.DefaultMobileValueConvertor;
import com.talbero.argo.web.IMobileValueConvertor;
import com.talbero.framework.configuration.customfields.metafields.ICustomMetafield;
import com.talbero.framework.metafields.GuiWidgetEntry;
import com.talbero.framework.metafields.IMetafieldDictionary;
import com.talbero.framework.metafields.Metafield;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.mobile.configuration.N4Mobile;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.mobile.converters.MobileLov;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.FinderQuery;
import com.talbero.framework.portal.query.OuterQueryMetafieldId;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.lovs.Lov;
import com.talbero.framework.presentation.lovs.LovFactory;
import com.talbero.framework.presentation.lovs.LovValue;
import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.presentation.variforms.providers.FormProvider;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.query.presentation.QueryUtils;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.IErrorOverrides;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.web.JSFManager;
import com.talbero.framework.web.context.WebRequestContext;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.UnitUtils;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.block.AbstractSection;
import com.talbero.spatial.business.model.block.AbstractStack;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.Nullable;

/**
 * Holds only static members, and the private constructor below prevents any instance from being
 * made.
 */
public final class InventoryMobileUtil {

    private InventoryMobileUtil(){
    }

    public static void populateProgramDataFromDB(WebRequestContext inContext, Serializable inUfvGkey,
                                                 Map<String, FieldChanges> inOutProgramData) {
        // The populator is looked up by bean name on each call, and the cast throws
        // ClassCastException if that bean does not implement the interface.
        IInventoryMobileFormPopulator mobileFormPopulator = (IInventoryMobileFormPopulator)inContext.
                getBean("inventoryMobileFormPopulator");
        mobileFormPopulator.populateProgramDataFromDB(inContext, inUfvGkey, inOutProgramData);
    }

    @Nullable
    public static Serializable getUnitGkey(final WebRequestContext inContext, final Serializable inUfvGkey) {
        // Only the visit's unit reference is fetched, and a missing value object makes the method
        // return null instead of failing.
        ValueObject vao = CrudDelegate.retrieveValueObjectForEntity(inContext.getUserContext(), "UnitFacilityVisit", inUfvGkey,
                new String[]{UnitField.UFV_UNIT.getFieldId()});
        return (Serializable)(vao != null ? vao.getFieldValue(UnitField.UFV_UNIT) : null);
    }

    public static ValueObject getUnitVao(final WebRequestContext inContext, final Serializable inUnitGkey) {
       // Uses the yard-inspection field set as the default list of fields to load.
       return getUnitVao(inContext,inUnitGkey, UnitField.getMobileYardInspectionFields());
    }

    @Nullable
    public static ValueObject getUnitVao(final WebRequestContext inContext, final Serializable inUnitGkey, MetafieldIdList inMetafieldIdList) {
        return QueryUtils.retrieveValueObjectForEntity(inContext, "Unit", inUnitGkey, inMetafieldIdList);
    }

    //for Mobile
    public static ValueObject getUfvVao(final WebRequestContext inContext, final Serializable inUfvGkey, MetafieldIdList inMetafieldIdList) {
        return QueryUtils.retrieveValueObjectForEntity(inContext, "UnitFacilityVisit", inUfvGkey, inMetafieldIdList);
    }


    public static ValueHolder getUnitSlavesVao(final Serializable inUnitGkey, final WebRequestContext inContext) {
        // Runs the named finder with the unit gkey as its only parameter and returns the first
        // value holder of the result as the slave list.
        FinderQuery query = new FinderQuery();
        query.setFinderApiName("invObtainBundledEquipmentList");
        query.setQueryParameter(UnitField.UNIT_GKEY.getFieldId(), inUnitGkey);
        QueryResult qr = N4MobileUtil.getQueryResult(inContext, query);
        ValueHolder slavesVao = qr.getValueHolder(0);
        return slavesVao;
    }

    public static ValueHolder getUfvCurrentWIList(final Serializable inUfvGkey, final WebRequestContext inContext) throws BizViolation{
        // Same pattern as the slave lookup, but keyed by the visit gkey against the current
        // work-instruction finder.
        FinderQuery query = new FinderQuery();
        query.setFinderApiName("invObtainedCurrentWIList");
        query.setQueryParameter(UnitField.UFV_GKEY.getFieldId(), inUfvGkey);
        QueryResult qr = N4MobileUtil.getQueryResult(inContext, query);
        return qr.getValueHolder(0);
    }

    public static BizResponse reeferNeedsMonitoringNow(final Serializable inUfvGkey, final WebRequestContext inContext) {
        // The request is built from the user context held by FrameworkPresentationUtils, with the
        // visit gkey as its only parameter.
        BizRequest request = new BizRequest(FrameworkPresentationUtils.getUserContext());
        request.setParameter(InventoryField.UFV_GKEY.getFieldId(), inUfvGkey);
        return CrudDelegate.executeBizRequest(request, "invReeferNeedsMonitoringNow");
    }

    public static BizResponse overridesAwareBizTierInvoke(BizRequest inRequest, final String inApiName) {
        return overridesAwareBizTierInvoke(inRequest,inApiName,true);
    }

    public static BizResponse overridesAwareBizTierInvoke(BizRequest inRequest, final String inApiName, boolean inToClear) {
        // All errors are overridden only when the previous request left this overridable-failure
        // key among its overridable errors; otherwise the request carries overrides that override
        // nothing.
        PropertyKey overridablePropKey = ArgoPropertyKeys.GROOVY_OVERRIDABLE_FAILURE;
        IErrorOverrides lastResponseErrors = N4MobileUtil.getOverridableErrorsFromPreviousRequest();
        boolean shouldOverrideAll = false;
        if(nullSafeKeyContainsCheck(overridablePropKey, lastResponseErrors)) {
            shouldOverrideAll = true;
            if(inToClear) {
                // Emptying the previous request's key collection here means the next call finds no
                // key, so the blanket override applies to one request only; the two-argument
                // overload always clears.
                lastResponseErrors.getOverrideableErrorKeys().clear();
            }
        }
        IErrorOverrides overrides = MessageCollectorFactory.createErrorOverrides(shouldOverrideAll);
        inRequest.setErrorOverrides(overrides);
        return CrudDelegate.executeBizRequest(inRequest, inApiName);
    }

    public static boolean nullSafeKeyContainsCheck(PropertyKey inKey, IErrorOverrides inErrorOverrides) {
        // Returns true only when the overrides object and its key collection are both non-null and
        // the collection contains the key. A null object or an empty collection gives false.
        if(inErrorOverrides != null) {
            Collection<PropertyKey> errorPropKeys = inErrorOverrides.getOverrideableErrorKeys();
            if (errorPropKeys != null && !errorPropKeys.isEmpty() && errorPropKeys.contains(inKey)) {
                return true;
            }
        }

        return false;
    }

    public static List<String> getFieldsNotToPrepopulate(UserContext inUserContext) {
        // The list holds "ISO", then "SEALS", one for each config flag that is on for this user.
        // It is empty when neither flag is on, and it is a new list on every call.
        List<String> fieldsList = new ArrayList<String>();
        boolean stopPrepopulateISO = ArgoConfig.MOBILE_STOP_PREPOPULATE_ISO.isOn(inUserContext);
        if(stopPrepopulateISO) {
            fieldsList.add(DNP_ISO);
        }

        boolean stopPrepopulateSEALS = ArgoConfig.MOBILE_STOP_PREPOPULATE_SEALS.isOn(inUserContext);
        if(stopPrepopulateSEALS) {
            fieldsList.add(DNP_SEALS);
        }
        return fieldsList;
    }


    public static boolean damageCodesConfigured(WebRequestContext inContext){
        JSFManager jsfmanager = (JSFManager) inContext.getBean("JSFManager");
        // Reads the same shared-data key as CUSTOM_DAMAGE_CODE. The codes count as configured only
        // when that map exists and has at least one entry.
        Map damageTypeMapping = (Map) jsfmanager.getSharedData("cDamageCodes");
        return damageTypeMapping != null && damageTypeMapping.size() >= 1;
    }


    @Nullable
    public static MessageCollector validateNewDamageSet(WebRequestContext inContext, Map<String, FieldChanges>
        inProgramData, String inVariformId, MetafieldId[] inNewDamageFields ) {
       // Null means every non-empty damage code resolved. The first code that does not resolve
       // returns at once with a BizResponse holding INVALID_DAMAGE_CODE and that code, so any
       // later fields go unchecked.
       MessageCollector msgCollector = null;

        for (MetafieldId damageField : inNewDamageFields) {
            // Blank or null codes are skipped and are not errors. Only filled-in codes must
            // resolve through getOneContainerNewDamage.
            String dmgT1 = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData, inVariformId, damageField);
            if (dmgT1 != null && !dmgT1.isEmpty()) {
                ValueHolder vh = getOneContainerNewDamage(inContext, inProgramData, inVariformId, damageField);
                if (vh == null) {
                    //invalid damage type
                    msgCollector = new BizResponse();
                    msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.INVALID_DAMAGE_CODE, null, dmgT1));
                    return msgCollector;
                }
            }
        }

        // The same check is repeated on the more-damages page, whose id is the form id plus the
        // suffix, e.g. "X" becomes "X-1". Main-page errors are reported first.
        for (MetafieldId damageField : inNewDamageFields) {
            String dmgT1 = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData, inVariformId + MORE_PAGE_ID_SUFFIX, damageField);
            if (dmgT1 != null && !dmgT1.isEmpty()) {
                ValueHolder vh = getOneContainerNewDamage(inContext, inProgramData, inVariformId + MORE_PAGE_ID_SUFFIX, damageField);
                if (vh == null) {
                    //invalid damage type
                    msgCollector = new BizResponse();
                    msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.INVALID_DAMAGE_CODE, null, dmgT1));
                    return msgCollector;
                }
            }
        }
        return msgCollector;
    }


    @Nullable
    public static ValueHolder getOneContainerNewDamage(WebRequestContext inContext,  Map<String, FieldChanges> inProgramData, String inVariformId, MetafieldId inType) {
        // The LOVs come from the N4Mobile singleton's request context, not from inContext. The
        // damage-type LOV may be absent, which leaves its collection null and the type unresolved.
        RequestContext rc = N4Mobile.getInstance().getRequestContext();
        LovFactory lovFactory = rc.getLovFactory();
        Lov damageLocLov = lovFactory.fetchLov(ArgoLovFactory.CTR_COMPONENT, rc);
        Lov damageTypeLov = lovFactory.fetchLov(ArgoLovFactory.CTR_DAMAGE_TYPE, rc);
        Collection<LovValue> damageLocLovColl = damageLocLov.getCollection(rc, null);
        Collection<LovValue> damageTypeLovColl = damageTypeLov != null ? damageTypeLov.getCollection(rc, null) : null;

        Object dmgT1 = N4MobileUtil.getNewValueFromVarifom(inProgramData, inVariformId, inType);
        Object dmgS1 = null;
        Object dmgL1 = null;

        // The shared mapping gives the severity at index 0 and the component (location) id at
        // index 1. A code missing from the mapping leaves both null, so the method returns null
        // below.
        String[] sevLoc = getConvertedDamageValues(inContext, (String)dmgT1);
        if (sevLoc != null) {
            dmgS1 = sevLoc[0];
            dmgL1 = sevLoc[1];
        }

        Object severityGkey = AtomizedEnum.resolve(EqDamageSeverityEnum.class, (String)dmgS1);
        // Type and location ids are turned into gkeys by matching the id parsed from each LOV
        // entry's label, as done in convertLovIdToLovGkey.
        Long damageTypeGkey = convertLovIdToLovGkey(damageTypeLovColl, dmgT1);
        Long damageLocationGkey = convertLovIdToLovGkey(damageLocLovColl, dmgL1);

        // All three parts are needed. The check is on the raw severity string, so a string that
        // does not resolve to an enum still passes with a null severity value.
        if (damageTypeGkey == null || damageLocationGkey == null || dmgS1 == null) {
            return null;
        }

        ValueObject dmgvao = new ValueObject(StringUtils.EMPTY);
        // Each gkey is set under both the inventory damage-item field and the matching
        // reference-entity gkey field, so either field id can read it.
        dmgvao.setFieldValue(InventoryField.DMGITEM_TYPE, damageTypeGkey);
        dmgvao.setFieldValue(ArgoRefField.EQDMGTYP_GKEY, damageTypeGkey);
        dmgvao.setFieldValue(InventoryField.DMGITEM_COMPONENT, damageLocationGkey);
        dmgvao.setFieldValue(ArgoRefField.EQCMP_GKEY, damageLocationGkey);
        dmgvao.setFieldValue(InventoryField.DMGITEM_SEVERITY, severityGkey);
        return dmgvao;
    }

    @Nullable
    public static MessageCollector validateGensetDamages(ValueHolder[] inGensetDmg, String inGensetId) {
        // Null unless damages are given while no genset id is; a null or empty damage array never
        // produces an error.
        MessageCollector msgCollector = null;
        if (inGensetDmg != null && inGensetDmg.length > 0 && inGensetId == null) {
            msgCollector = new BizResponse();
            msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.GENSET_DAMAGE_BUT_NO_GENSET, null));
        }
        return msgCollector;
    }

    @Nullable
    private static String[] getConvertedDamageValues(WebRequestContext inContext, String inDamageType) {
        JSFManager jsfmanager = (JSFManager) inContext.getBean("JSFManager");
        // The map is keyed by damage code with String[] values. The method returns null when the
        // shared map is absent or has no entry for the code.
        Map damageTypeMapping = (Map) jsfmanager.getSharedData(CUSTOM_DAMAGE_CODE);
        if(damageTypeMapping != null) {
            String[] mapping = (String[]) damageTypeMapping.get(inDamageType);
            return mapping;
        }
        return null;
    }

    @Nullable
    private static Long convertLovIdToLovGkey(Collection<LovValue> inLocColl, Object inLovKeyValue) {
        if (inLocColl == null) {
            return null;
        }
        // Matches on the id taken from each entry's sort string, not on its value. The matching
        // entry's value must be numeric text, because Long.parseLong throws otherwise.
        for (LovValue lovValue : inLocColl) {
            String label = lovValue.getSortString();
            String id = N4MobileUtil.extractIdFromLovLabel(label);
            // The key is compared with String.equals, so a null or non-String key never matches
            // and the method returns null.
            if (id.equals(inLovKeyValue)) {
                String val = lovValue.getValue();
                return Long.parseLong(val);
            }
        }
        return null;
    }


    public static QueryResult getActiveYardUnits(String inDigits,
                                                 boolean inReefersOnly) {
        // Only active visits in the yard or in the ECOUT transit state are searched. The query
        // returns just the visit gkey column.
        Object[] states = {UfvTransitStateEnum.S40_YARD, UfvTransitStateEnum.S50_ECOUT};
        String searchDigits = inDigits;
        PredicateIntf filter = null;
        // When the input forms a full equipment id it is matched against the full primary id.
        // Otherwise it is cut down to the number-only form and matched against the number-only
        // column.
        String strFullCtr = UnitUtils.getEquipmentFullId(searchDigits, false);
        if (strFullCtr == null) {
            searchDigits = UnitUtils.getEquipmentIdNbrOnly(searchDigits);
            filter = PredicateFactory.like(UnitField.UFV_PRIMARY_EQ_ID_NBR, searchDigits);
        } else {
            searchDigits = strFullCtr;
            filter = PredicateFactory.like(UnitField.UFV_PRIMARY_EQ_ID_FULL, searchDigits);
        }

        DomainQuery dq = com.talbero.framework.portal.QueryUtils.createDomainQuery("UnitFacilityVisit")
                .addDqField(UnitField.UFV_GKEY)
                .addDqPredicate(PredicateFactory.eq(UnitField.UFV_VISIT_STATE, UnitVisitStateEnum.ACTIVE))
                .addDqPredicate(PredicateFactory.in(UnitField.UFV_TRANSIT_STATE, states))
                .addDqPredicate(filter);
        if (inReefersOnly) {
            // Restricts the search to units that require power, i.e. reefers.
            dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_REQUIRES_POWER, Boolean.TRUE));
        }
        return N4Mobile.getInstance().processQuery(dq);
    }

    public static QueryResult getActiveUnits(String inDigits, boolean inExactMatch) {

        String searchDigits = inDigits;
        PredicateIntf filter = null;
        // The full-id / number-only choice is made only for non-exact searches. An exact search
        // matches the input unchanged against the full equipment id.
        if (!inExactMatch) {
            String strFullCtr = UnitUtils.getEquipmentFullId(searchDigits, false);
            if (strFullCtr == null) {
                searchDigits = UnitUtils.getEquipmentIdNbrOnly(searchDigits);
                filter = PredicateFactory.like(UnitField.UE_EQ_ID_NBR_ONLY, searchDigits);
            } else {
                searchDigits = strFullCtr;
                filter = PredicateFactory.like(UnitField.UE_EQ_ID_FULL, searchDigits);
            }
        } else {
            filter = PredicateFactory.like(UnitField.UE_EQ_ID_FULL, searchDigits);
        }

        // A correlated sub-query ties each Unit row to the outer visit's unit gkey. A visit is
        // kept when its unit's equipment matches the filter.
        DomainQuery subQuery = com.talbero.framework.portal.QueryUtils.createDomainQuery("Unit")
                .addDqPredicate(filter)
                .addDqPredicate(PredicateFactory.eqProperty(UnitField.UE_UNIT, OuterQueryMetafieldId.valueOf(UnitField.UFV_UNIT_GKEY)));

        // Unlike the yard search, any active visit matches whatever its transit state. The rows
        // carry the visit gkey, the full primary id and the unit gkey.
        DomainQuery dq = com.talbero.framework.portal.QueryUtils.createDomainQuery("UnitFacilityVisit")
                .addDqField(UnitField.UFV_GKEY)
                .addDqField(UnitField.UFV_PRIMARY_EQ_ID_FULL)
                .addDqField(UnitField.UFV_UNIT_GKEY)
                .addDqPredicate(PredicateFactory.eq(UnitField.UFV_VISIT_STATE, UnitVisitStateEnum.ACTIVE))
                .addDqPredicate(PredicateFactoryBase.subQueryExists(subQuery));
        return N4Mobile.getInstance().processQuery(dq);
    }

    public static FieldChanges prepareFormFieldsForSaving(final WebRequestContext inContext, final String inForm, final Map<String, FieldChanges> inOutProgramData) {

        FieldChanges fields = new FieldChanges();

        IMetafieldDictionary mfd = inContext.getIMetafieldDictionary();
        // Fields come from the form's CREATE action. Fields with no entry in the program data are
        // left out of the result.
        MetafieldIdList flexMetaFieldIds = getMetafieldIdList(inContext, inForm);

        for (MetafieldId flexMetafieldId : flexMetaFieldIds) {
            FieldChange fieldChange = N4MobileUtil.getFieldChangeFromVarifom(inOutProgramData, inForm, flexMetafieldId);
            Metafield metaField = mfd.findMetafield(flexMetafieldId);
            // A field counts as a LOV only when it is a custom metafield with coded values.
            boolean isLov = metaField instanceof ICustomMetafield && ((ICustomMetafield) metaField).getCodedValues() != null;
            if (fieldChange != null) {
                Object flexField = fieldChange.getNewValue();
                boolean flexFieldIsNotEmpty = flexField != null && flexField instanceof String && !StringUtils.isEmpty((String) flexField);
                // On the tek_html browser, a non-empty coded custom value is sent as an id and
                // converted back through convertLovId. Other browsers send a MobileLov, whose gkey
                // is saved instead.
                if (isLov && N4MobileUtil.getBrowserUserAgent().contains("tek_html") && flexFieldIsNotEmpty) {
                    fields.setFieldChange(flexMetafieldId, N4MobileUtil.convertLovId(inContext, flexField, flexMetafieldId));
                } else if (flexField != null && flexField instanceof MobileLov) {
                    //Skip an empty lov value unless there was a prior value
                    if (((MobileLov) flexField).getGkey().isEmpty() && !fieldChange.isPriorValueKnown()) {
                        continue;
                    }
                    fields.setFieldChange(flexMetafieldId, ((MobileLov) flexField).getGkey());
                } else {
                    fields.setFieldChange(flexMetafieldId, flexField);
                }
            }
        }
        return fields;
    }


    public static void populateUnitFlexFieldForm(final WebRequestContext inContext, final Serializable inUnitGkey,
                                                 final String inFlexFieldForm, final Map<String, FieldChanges> inOutProgramData) {
        populateForm(inContext, "Unit",inUnitGkey, inFlexFieldForm, inOutProgramData);
    }

    /**
     * Loads the entity with just the form's fields. A missing entity gives every field a null
     * value, and only rendered fields are written into the form's entry in the program data.
     */
    public static void populateForm(final WebRequestContext inContext, final String inEntity, final Serializable inGkey,
                                    final String inForm, final Map<String, FieldChanges> inOutProgramData) {
        MetafieldIdList fields = getMetafieldIdList(inContext,inForm);
        ValueObject unitFlexFieldsValues = QueryUtils.retrieveValueObjectForEntity(inContext, inEntity, inGkey, fields);
        for (MetafieldId id : fields) {
            Object flexField = unitFlexFieldsValues != null ? unitFlexFieldsValues.getFieldValue(id) : null;
            if(N4MobileUtil.getRendered(inForm,id)) {
                N4MobileUtil.setFieldChangeIntoVarifom(inOutProgramData, inForm, id, flexField);
            }
        }
    }

    public static MetafieldIdList getMetafieldIdList(WebRequestContext inContext, String inForm) {
        // Returns a new empty list when the form is not found or its CREATE action has no fields.
        // This lets callers iterate the result without checking for null.
        FormProvider formProvider = inContext.getFormProvider();
        Form formDef = formProvider.findForm(inContext, inForm, formProvider);
        if(formDef == null) {
            return new MetafieldIdList();
        }
        MetafieldIdList fields = formDef.getMetafieldIdList(FormAction.CREATE);
        if(fields == null || fields.getSize() == 0) {
            return new MetafieldIdList();
        }
        return fields;
    }


    //for Mobile
    public static void populateUfvFlexFieldForm(final WebRequestContext inContext, final Serializable inUfvGkey, final String inFlexFieldForm, final Map<String, FieldChanges> inOutProgramData) {
            populateForm(inContext, "UnitFacilityVisit", inUfvGkey, inFlexFieldForm, inOutProgramData);
    }

    public static void populateFormFields(final WebRequestContext inContext, final String inVariformId,
                                          final Map<String, FieldChanges> inProgramData,
                                          final ValueHolder inUnitValues, final Map<MetafieldId,MetafieldId> inMetafieldMap) {
        FormProvider formProvider = inContext.getFormProvider();
        Form form = formProvider.findForm(inContext, inVariformId, formProvider);
        // Nothing is written when the form or its field changes are missing.
        FieldChanges fieldChanges = N4MobileUtil.getFieldChangesFromVarifom(inProgramData, inVariformId, true);
        if(form != null && fieldChanges != null) {
            MetafieldIdList fields = form.getMetafieldIdList(FormAction.CREATE);
            IMetafieldDictionary metafieldDictionary = inContext.getIMetafieldDictionary();
            IMobileValueConvertor valueConvertor = new DefaultMobileValueConvertor();
            for(MetafieldId mobileFieldId : fields) {
                FieldChange existing = fieldChanges.getFieldChange(mobileFieldId);
                // The mobile field is first mapped to a data field through inMetafieldMap; an
                // unmapped field reads as null.
                Object value = getFieldValue(mobileFieldId, inUnitValues, inMetafieldMap);
                // A null value keeps the prior value of an existing change and sets its new value
                // to null. If no change exists, nothing is added.
                if(value == null) {
                    if(existing != null) {
                        fieldChanges.setFieldChange(mobileFieldId, existing.getPriorValue(), value);
                    }
                    continue;
                }
                GuiWidgetEntry guiWidgetEntry = metafieldDictionary.findGuiWidgetEntry(mobileFieldId);
                LovKey lovKey = null;
                if(guiWidgetEntry != null) {
                    lovKey = guiWidgetEntry.getLovKey();
                }
                // A LOV key is checked first, so a numeric, date or enum field that has a LOV is
                // converted by LOV lookup and not by type.
                if(lovKey != null) {
                    value = convertValueForTekBrowser(inContext, value, lovKey, mobileFieldId.getFieldId());
                } else if(value instanceof Number) {
                    //Numbers are passed on as strings
                    if(value instanceof Float || value instanceof Double) {
                        // Float and Double values get exactly two decimals, e.g. 3.5 becomes
                        // "3.50". Other numbers use toString, e.g. 7 becomes "7".
                        DecimalFormat numFormat = new DecimalFormat("0.00");
                        value = numFormat.format(value);
                    } else {
                        value = value.toString();
                    }
                } else if(value instanceof Date) {
                    // A formatter is made per call, so a user with no time zone gets the
                    // default zone.
                    SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_TIME_FORMAT);
                    // The pattern gives a two-digit month followed by a two-digit year.
                    TimeZone tz = inContext.getUserContext().getTimeZone();
                    if(tz != null) {
                        dateFormat.setTimeZone(tz);
                    }
                    value = dateFormat.format(value);
                } else if(value instanceof AtomizedEnum) {
                    // Enums are sent by their key.
                    value = ((AtomizedEnum) value).getKey();
                } else {
                    // Any other value (e.g. a damage type) goes through the value convertor, as on the main page, so
                    // a referenced entity is sent by its id.
                    value = valueConvertor.convertValue(inContext, mobileFieldId, value);
                }

                // An existing change keeps its prior value, so the change is still measured
                // against what the screen started with.
                if(existing != null) {
                    fieldChanges.setFieldChange(mobileFieldId, existing.getPriorValue(), value);
                } else if (value != null){
                    //Null field can't be passed to setFieldChange
                    fieldChanges.setFieldChange(mobileFieldId, value);
                } else {
                    fieldChanges.removeFieldChange(mobileFieldId);
                }
                // The same FieldChanges object is stored on every pass. If every field was null,
                // this line is never reached.
                inProgramData.put(inVariformId, fieldChanges);
            }
        }
    }

    public static void setMoreDamagesFormFields(final WebRequestContext inContext, final Map<String, FieldChanges> inOutProgramData,
                                          final String inVariform, final ValueObject inDupUnitValues, final ValueHolder[] inCtrdmgvh, final Map<MetafieldId,MetafieldId> inMetafieldMap) {
        // Runs only with more than five damage holders, e.g. six holders split the damages over
        // two pages and five do not.
        if (inCtrdmgvh != null && inCtrdmgvh.length > 5) {
            // Page one is captured before populateFormFields rewrites the form's entry. Afterwards
            // the capture goes back under the form id, and the rewritten values go under the
            // more-damages id.
            FieldChanges damageInspFcPg1 = new FieldChanges(inOutProgramData.get(inVariform));
            populateFormFields(inContext, inVariform, inOutProgramData, inDupUnitValues, inMetafieldMap);
            FieldChanges damageInspFcPg2 = new FieldChanges(inOutProgramData.get(inVariform));
            inOutProgramData.put(inVariform, damageInspFcPg1);
            inOutProgramData.put(inVariform + MORE_PAGE_ID_SUFFIX, damageInspFcPg2);
        }
    }

    /**
     * Returns the zero based position of the section with the given row index, or -1 if none matches.
     */
    public static int findSectionIndexGivenSectionRowIndex(List<AbstractBin> inSectionsList, Long inSectionRowIndex) {
        // Each entry is downcast through Hibernate before its row index is read. The index counts
        // every entry passed, e.g. a match on the third entry returns 2.
        Iterator<AbstractBin> secItr = inSectionsList.iterator();
        int index = -1;
        while (secItr.hasNext()) {
            AbstractSection section = (AbstractSection) HibernateApi.getInstance().downcast(secItr.next(), AbstractSection.class);
            index++;
            if (inSectionRowIndex.equals(section.getAsnRowIndex())) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Returns the zero based position of the stack with the given column index, or -1 if none matches.
     */
    public static long findStackIndexGivenStackColIndex(List<AbstractBin> inStackList, Long inStackColIndex) {
        // Same scan as the section search, matching the column index. The int position is widened
        // to the long return type.
        Iterator<AbstractBin> secItr = inStackList.iterator();
        int index = -1;
        while (secItr.hasNext()) {
            AbstractStack stack = (AbstractStack) HibernateApi.getInstance().downcast(secItr.next(), AbstractStack.class);
            index++;
            if (inStackColIndex.equals(stack.getAstColIndex())) {
                return index;
            }
        }
        return -1;
    }

    public static void clearBundlesScreen(List<String> inVariformList, Map<String, FieldChanges> inProgramData) {
        // The work runs only while the bundle screen is among the given forms and the session
        // unbundle flag is unset. Once the flag is set it does not run again until
        // clearYardInspectionScreens removes the flag.
        if (inVariformList.contains("MYI009")) {
            Boolean unBundleAllFlag = (Boolean) N4MobileUtil.getLocalMapInUserSession(UNBUNDLE_ALL);
            if (unBundleAllFlag == null || !unBundleAllFlag) {
                FieldChanges slaveFcs = inProgramData.get("MYI009");
                FieldChanges newFcs = null;
                // The new screen keeps only the master (none before the screen is sent, which copies
                // it in), and an empty screen leaves the entry null.
                if (slaveFcs != null && slaveFcs.getFieldChangeCount() > 0) {
                    newFcs = new FieldChanges();
                    newFcs.setFieldChange(InventoryMobileGuiMetafield.MY_BUNDLE_MASTER, N4MobileUtil.getNewValueFromVarifom(inProgramData, "MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_MASTER));
                    // Each bundle id is reset to its prior value, or "" when it had no change, so
                    // the saved old bundle holds the ids the screen started with.
                    slaveFcs.setFieldChange(InventoryMobileGuiMetafield.MY_BUNDLE_I_D1, (slaveFcs.getFieldChange(InventoryMobileGuiMetafield.MY_BUNDLE_I_D1) != null ?
                            slaveFcs.getFieldChange(InventoryMobileGuiMetafield.MY_BUNDLE_I_D1).getPriorValue() : ""));
                    slaveFcs.setFieldChange(InventoryMobileGuiMetafield.MY_BUNDLE_I_D2, (slaveFcs.getFieldChange(InventoryMobileGuiMetafield.MY_BUNDLE_I_D2) != null ?
                            slaveFcs.getFieldChange(InventoryMobileGuiMetafield.MY_BUNDLE_I_D2).getPriorValue() : ""));
                    slaveFcs.setFieldChange(InventoryMobileGuiMetafield.MY_BUNDLE_I_D3, (slaveFcs.getFieldChange(InventoryMobileGuiMetafield.MY_BUNDLE_I_D3) != null ?
                            slaveFcs.getFieldChange(InventoryMobileGuiMetafield.MY_BUNDLE_I_D3).getPriorValue() : ""));
                    slaveFcs.setFieldChange(InventoryMobileGuiMetafield.MY_BUNDLE_I_D4, (slaveFcs.getFieldChange(InventoryMobileGuiMetafield.MY_BUNDLE_I_D4) != null ?
                            slaveFcs.getFieldChange(InventoryMobileGuiMetafield.MY_BUNDLE_I_D4).getPriorValue() : ""));
                    slaveFcs.setFieldChange(InventoryMobileGuiMetafield.MY_BUNDLE_I_D5, (slaveFcs.getFieldChange(InventoryMobileGuiMetafield.MY_BUNDLE_I_D5) != null ?
                            slaveFcs.getFieldChange(InventoryMobileGuiMetafield.MY_BUNDLE_I_D5).getPriorValue() : ""));
                    slaveFcs.setFieldChange(InventoryMobileGuiMetafield.MY_BUNDLE_I_D6, (slaveFcs.getFieldChange(InventoryMobileGuiMetafield.MY_BUNDLE_I_D6) != null ?
                            slaveFcs.getFieldChange(InventoryMobileGuiMetafield.MY_BUNDLE_I_D6).getPriorValue() : ""));
                    // The seventh id is reset only when the changes already contain it.
                    if (slaveFcs.getFieldIds().contains(InventoryMobileGuiMetafield.MY_BUNDLE_I_D7)) {
                        slaveFcs.setFieldChange(InventoryMobileGuiMetafield.MY_BUNDLE_I_D7, (slaveFcs.getFieldChange(InventoryMobileGuiMetafield.MY_BUNDLE_I_D7) != null ?
                                slaveFcs.getFieldChange(InventoryMobileGuiMetafield.MY_BUNDLE_I_D7).getPriorValue() : ""));
                    }
                }
                // The flag is set even when the screen was empty and OLD_BUNDLE ends up holding
                // null or empty changes.
                N4MobileUtil.setLocalMapInUserSession(UNBUNDLE_ALL, true);
                // Keep the entire bundle field changes in the user session.
                N4MobileUtil.setLocalMapInUserSession(OLD_BUNDLE, slaveFcs);
                inProgramData.put("MYI009", newFcs);
            }
        }
    }

    @Nullable
    private static Object getFieldValue(MetafieldId inMobileFieldId, ValueHolder inVao, Map<MetafieldId,MetafieldId> inMetafieldMap) {
        // Null when the mobile field has no mapped data field. A direct value on the holder wins
        // over the indexed fallback below.
        MetafieldId metafieldId = inMetafieldMap.get(inMobileFieldId);
        if(metafieldId == null) {
            return null;
        }
        Object value = inVao.getFieldValue(metafieldId);
        if(value != null) {
            return value;
        }
        // Fallback for fields backed by a list: the parent path must hold a ValueHolder array. For
        // a field id ending in 3, four holders give holder [2]'s right-most field, while two
        // holders give null.
        if(metafieldId.getMfidExcludeRightMostNode() != null) {
            value = inVao.getFieldValue(metafieldId.getMfidExcludeRightMostNode());
            if(value instanceof ValueHolder[]) {
                ValueHolder[] vaos = (ValueHolder[])value;
                try {
                    //We are assuming the nested vao's are index based.
                    int vaoIndex = Integer.parseInt(inMobileFieldId.getFieldId().substring(inMobileFieldId.getFieldId().length() - 1));
                    //MobileFieldId is 1 based, and the list it's pointing to is 0 based. Therefore we need to subtract
                    //1 from the vaoIndex in order to get the correct entry in the list.
                    if (vaoIndex <= vaos.length) {
                        ValueHolder vao = vaos[vaoIndex - 1];
                        value = vao.getFieldValue(metafieldId.getMfidRightMostNode());
                    } else {
                        //No vao at vaoIndex.
                        //Return null as the value of the field ID, so it creates a blank field.
                        value = null;
                    }
                } catch (NumberFormatException e) {
                    //The last character of the fieldID was not an integer.
                    value = null;
                }
            }
        }
        return value;

    }

    private static Object convertValueForTekBrowser(WebRequestContext inContext, Object inValue, LovKey inLovKey,
                                                    String inMetafieldId) {
        // Looks up the LOV entry whose value matches, and returns the value unchanged when none
        // matches.
        Collection<LovValue> lovValues = N4Mobile.getInstance().getLovValues(inLovKey.getKey(), inMetafieldId);
        LovValue lovValue = lovValue(lovValues, inValue);
        if(lovValue != null) {
            //tek_html gets the id from the lov label, other browsers a MobileLov
            if(N4MobileUtil.getBrowserUserAgent().contains("tek_html")) {
                // The id parsed from the label here is the same id form that
                // prepareFormFieldsForSaving turns back with convertLovId.
                inValue = N4MobileUtil.extractIdFromLovLabel(lovValue.getLabel(inContext));
            } else {
                inValue = new MobileLov(lovValue.getValue(), lovValue.getLabel(inContext));
            }
        }

        return inValue;
    }

    @Nullable
    private static LovValue lovValue(Collection<LovValue> inLovValues, Object inValue) {
        // Null input gives null. Enums are compared by key, other values by toString, and the
        // first entry with an equal value wins.
        if(inValue == null) {
            return null;
        }
        String value;
        if(inValue instanceof AtomizedEnum) {
            value = ((AtomizedEnum)inValue).getKey();
        } else {
            value = inValue.toString();
        }

        for(LovValue lovVal : inLovValues) {
            if(lovVal.getValue().equals(value)) {
                return lovVal;
            }
        }
        return null;
    }

    public static void exchangeDamages(String inVariformId, Map<String, FieldChanges> inProgramData) {

        // Swaps the main and more-damages entries. A missing more-damages entry becomes an empty
        // FieldChanges on the main page, and the more-damages key takes whatever the main key
        // held, null included.
        String copy = getMoreDamagesVariformId(inVariformId);
        FieldChanges previousData = inProgramData.get(copy);
        if(previousData == null) {
                //the map may not have an entry for the more-damages copy yet
                previousData = new FieldChanges();
        }
        FieldChanges activeData = inProgramData.get(inVariformId);
        inProgramData.put(inVariformId, previousData);
        inProgramData.put(copy, activeData);
    }

    public static String getMoreDamagesVariformId(String inDamageDetailsFormId) {
        // E.g. "X" gives "X-1".
        return inDamageDetailsFormId + MORE_PAGE_ID_SUFFIX;
    }


    public static boolean isInteger(String inInput){
        // Returns true only for text Integer.parseInt accepts: an optional sign and digits within
        // int range. "12" gives true, while "1.5", "2147483648" and null give false.
        try{
            Integer.parseInt(inInput);
            return true;
        } catch(NumberFormatException e){
            return false;
        }
    }

    /**
     * The forms reset by clearYardInspectionScreens, filled once when the class loads. The bundle
     * screen "MYI009" is among them.
     */
    public final static ArrayList<String> INSPECTION_VARIFORM_LIST = new ArrayList<String>();

    static {
        INSPECTION_VARIFORM_LIST.add("MYI002");
        INSPECTION_VARIFORM_LIST.add("MYIFlexfields");
        INSPECTION_VARIFORM_LIST.add("MYI003");
        INSPECTION_VARIFORM_LIST.add("MYI004");
        INSPECTION_VARIFORM_LIST.add("MYI005");
        INSPECTION_VARIFORM_LIST.add("MYI006");
        INSPECTION_VARIFORM_LIST.add("MYI007");
        INSPECTION_VARIFORM_LIST.add("MYI008");
        INSPECTION_VARIFORM_LIST.add("MYI009");
        INSPECTION_VARIFORM_LIST.add("MYI010");
        INSPECTION_VARIFORM_LIST.add("MYI011");
        INSPECTION_VARIFORM_LIST.add("MYI012");
        INSPECTION_VARIFORM_LIST.add("MYI014");
        INSPECTION_VARIFORM_LIST.add("MYI015");
        INSPECTION_VARIFORM_LIST.add("MYI016");
        INSPECTION_VARIFORM_LIST.add("MYI017");
        INSPECTION_VARIFORM_LIST.add("MYI018");
        INSPECTION_VARIFORM_LIST.add("MYI019");
        INSPECTION_VARIFORM_LIST.add("MYI020");
        INSPECTION_VARIFORM_LIST.add("MYI021");
    }

    /** Name of the inventory mobile program */
    public static final String RAIL_INVENTORY_PROGRAM_NAME = "railInventoryProgram";
    /**
     * Program names held as string constants, one per mobile program.
     */
    public static final String RAIL_INSPECTION_PROGRAM_NAME = "RailInspectionProgram";
    public static final String YARD_INSPECTION_PROGRAM_NAME = "YardInspectionProgram";
    public static final String YARD_INVENTORY_PROGRAM_NAME = "YardInventoryProgram";
    public static final String REEFER_MONITORING_PROGRAM_NAME = "reeferMonitoringProgram";
    public static final String HATCH_CLERK_PROGRAM_NAME = "hatchClerkProgram";
    public static final String RAIL_OR_YARD_INSPECTION_PROGRAM_NAME = "RailOrYardInspectionProgram";
    /**
     * Session key of the flag that stops clearBundlesScreen from running twice;
     * clearYardInspectionScreens removes it.
     */
    public static final String UNBUNDLE_ALL = "unBundleAll";
    /**
     * Session key under which clearBundlesScreen keeps the bundle changes with their ids reset.
     */
    public static final String OLD_BUNDLE  = "oldBundle";
    /**
     * Shared-data key of the damage-code mapping, the same text damageCodesConfigured reads.
     */
    private static final String CUSTOM_DAMAGE_CODE = "cDamageCodes";
    /**
     * Added to a form id to name its more-damages page.
     */
    private static final String MORE_PAGE_ID_SUFFIX = "-1";
    /**
     * Month then two-digit year, used for Date fields in populateFormFields.
     */
    private static final String DATE_TIME_FORMAT = "MMyy";

    /**
     * Values returned by getFieldsNotToPrepopulate when the matching config flag is on.
     */
    public static final String DNP_SEALS = "SEALS";
    public static final String DNP_ISO = "ISO";

    /**
     * Clears the current inspection value maps
     * @param inProgramData current inspection values
     */
    public static void clearYardInspectionScreens(Map<String, FieldChanges> inProgramData) {
        for(String variformId:INSPECTION_VARIFORM_LIST){
            // Keys are mapped to null rather than removed, so each listed form stays present with
            // no values; its more-damages page of the unit inspected before goes.
            inProgramData.put(variformId, null);
            inProgramData.remove(getMoreDamagesVariformId(variformId));
        }
        // The bundle damage pages of the unit inspected before go too, and the session's bundle map that names them is
        // emptied.
        Map<String, String> bundleDamages = (Map<String, String>) N4MobileUtil.getLocalMapInUserSession("BUNDLE_DAMAGE_MAP");
        // The map's values are form ids; it is emptied in place so the same session object stays.
        if (bundleDamages != null) {
            for (String variformId : bundleDamages.values()) {
                inProgramData.remove(variformId);
                inProgramData.remove(getMoreDamagesVariformId(variformId));
            }
            bundleDamages.clear();
        }
        // A Clear of the bundle page left uncommitted goes too, so its ids are not taken as the next unit's bundle ids.
        N4MobileUtil.removeLocalMapInUserSession(UNBUNDLE_ALL);
        // The saved old bundle goes with the flag, so the next unit's bundle screen starts from
        // its own data.
        N4MobileUtil.removeLocalMapInUserSession(OLD_BUNDLE);
    }

}
