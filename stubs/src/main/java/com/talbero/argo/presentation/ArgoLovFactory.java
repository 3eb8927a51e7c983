package com.talbero.argo.presentation;

import com.talbero.argo.ArgoCalendarField;
import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoServiceOrderManager;
import com.talbero.argo.business.api.IArgoEquipmentOrderManager;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HiberCache;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.lovs.Lov;
import com.talbero.framework.presentation.lovs.LovFactory;
import com.talbero.framework.presentation.lovs.Style;
import com.talbero.framework.presentation.lovs.factory.ParentDependentLovKey;
import com.talbero.framework.presentation.lovs.key.IDomainQueryLovKey;
import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.lovs.list.BasicLov;
import com.talbero.framework.presentation.lovs.list.DomainQueryLov;
import com.talbero.framework.presentation.lovs.list.FreeTextLov;
import com.talbero.framework.presentation.lovs.value.AbstractLovValue;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryField;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the host framework: the keys of the terminal's lists of values, the free-text lists,
 * and the request context's list factory (bean "lovFactory"), which asks the module's factory
 * (bean "inventoryLovFactory") first, then answers a query key with the query's rows, EMPTY_LOV with
 * no entry, the damage types and components of an equipment class or of every class ("ID - description") and the
 * container, chassis and accessory types (by id), each valued by primary key, the service orders the service order manager holds
 * (by number), the keys that depend on a parent
 * value, the keys that carry their values, a carrier visit's itinerary and, for the bonded trucking
 * company key, every trucking company (haulier), the relays from the user's facility and the lists the module's form-only
 * fields name (namedLov); a key no factory knows answers null.
 */
public class ArgoLovFactory implements LovFactory {
    public static final LovKey ACC_COMPONENT = LovKeyFactory.valueOf("argoLov.ACC_COMPONENT");
    public static final LovKey ACC_DAMAGE_TYPE = LovKeyFactory.valueOf("argoLov.ACC_DAMAGE_TYPE");
    public static final LovKey ACRY_EQUIP_TYPE = LovKeyFactory.valueOf("argoLov.acryEquipType");
    public static final LovKey CHS_COMPONENT = LovKeyFactory.valueOf("argoLov.CHS_COMPONENT");
    public static final LovKey CHS_DAMAGE_TYPE = LovKeyFactory.valueOf("argoLov.CHS_DAMAGE_TYPE");
    public static final LovKey CHS_EQUIP_TYPE = LovKeyFactory.valueOf("argoLov.CHS_EQUIP_TYPE");
    public static final LovKey CTR_COMPONENT = LovKeyFactory.valueOf("argoLov.CTR_COMPONENT");
    public static final LovKey CTR_DAMAGE_TYPE = LovKeyFactory.valueOf("argoLov.CTR_DAMAGE_TYPE");
    public static final LovKey DAMAGE_TYPE = LovKeyFactory.valueOf("argoLov.DAMAGE_TYPE");
    public static final LovKey COMPONENT = LovKeyFactory.valueOf("argoLov.COMPONENT");
    public static final LovKey EMPTY_LOV = LovKeyFactory.valueOf("argoLov.EMPTY_LOV");
    private static final LovKey SERVICE_ORDER_NBR = LovKeyFactory.valueOf("ordersLov.srvOrdrNbr");

    /** Per key: the entity of its list, the prefix of that entity's fields, the equipment class listed (none: every class). */
    private static final Object[][] CLASS_LOVS = {
            {CTR_DAMAGE_TYPE, "EquipDamageType", "eqdmgtyp", EquipClassEnum.CONTAINER}, {CHS_DAMAGE_TYPE, "EquipDamageType", "eqdmgtyp", EquipClassEnum.CHASSIS},
            {ACC_DAMAGE_TYPE, "EquipDamageType", "eqdmgtyp", EquipClassEnum.ACCESSORY}, {CTR_COMPONENT, "EqComponent", "eqcmp", EquipClassEnum.CONTAINER},
            {CHS_COMPONENT, "EqComponent", "eqcmp", EquipClassEnum.CHASSIS}, {ACC_COMPONENT, "EqComponent", "eqcmp", EquipClassEnum.ACCESSORY},
            {CHS_EQUIP_TYPE, "EquipType", "eqtyp", EquipClassEnum.CHASSIS}, {ACRY_EQUIP_TYPE, "EquipType", "eqtyp", EquipClassEnum.ACCESSORY},
            {LovKeyFactory.valueOf("argoLov.CTR_EQUIP_TYPE"), "EquipType", "eqtyp", EquipClassEnum.CONTAINER},
            {DAMAGE_TYPE, "EquipDamageType", "eqdmgtyp", null}, {COMPONENT, "EqComponent", "eqcmp", null}};

    /**
     * The values already entered in the field for the entities of that name within the user's
     * operator (the scope field), each once, in the order found.
     */
    public static Lov createFreeTextLov(MetafieldId inField, String inEntityName, MetafieldId inScopeField, RequestContext inContext) {
        DomainQuery dq = QueryUtils.createDomainQuery(inEntityName).addDqPredicate(PredicateFactory.eq(inScopeField, ContextHelper.getOperatorKey(inContext)));
        return textLov(dq, inField);
    }

    /** The values of the field in the entities the query finds, each once, in the order found. */
    private static Lov textLov(DomainQuery inQuery, MetafieldId inField) {
        Set<String> texts = new LinkedHashSet<String>();
        for (Object entity : Roastery.getHibernateApi().findEntitiesByDomainQuery(inQuery)) {
            Object text = HibernatingEntity.readField(entity, inField);
            if (text != null) {
                texts.add(String.valueOf(text));
            }
        }
        return textLov(texts);
    }

    /** An entry per text, valued and labelled by it. */
    private static Lov textLov(Collection<String> inTexts) {
        BasicLov lov = new BasicLov();
        for (String text : inTexts) {
            lov.addLovEntry(new AbstractLovValue(text, text) {
            });
        }
        return lov;
    }

    public Lov fetchLov(LovKey inLovKey, RequestContext inRequestContext) {
        Lov lov = ((LovFactory) Roastery.getBean("inventoryLovFactory")).fetchLov(inLovKey, inRequestContext);
        if (lov != null) {
            return lov;
        }
        if (inLovKey instanceof IDomainQueryLovKey && ((IDomainQueryLovKey) inLovKey).getDomainQuery() != null) {
            return new DomainQueryLov(((IDomainQueryLovKey) inLovKey).getDomainQuery(), ((IDomainQueryLovKey) inLovKey).getStyle());
        }
        if (EMPTY_LOV.equals(inLovKey)) {
            return new BasicLov();
        }
        for (Object[] classLov : CLASS_LOVS) {
            if (classLov[0].equals(inLovKey)) {
                return classLov((String) classLov[1], (String) classLov[2], (EquipClassEnum) classLov[3]);
            }
        }
        if (SERVICE_ORDER_NBR.equals(inLovKey)) {
            return textLov(ArgoServiceOrderManager.getServiceOrderNbrs());
        }
        if (inLovKey instanceof ParentDependentLovKey) {
            return parentDependentLov(inLovKey.getKey(), ((ParentDependentLovKey) inLovKey).getParentValue());
        }
        if (inLovKey instanceof CustomValuesLovKey) {
            return customValuesLov(inLovKey.getKey(), ((CustomValuesLovKey) inLovKey).getValues());
        }
        if (inLovKey instanceof ItineraryLovKey) {
            return itineraryLov(((ItineraryLovKey) inLovKey).getCvGkey());
        }
        if (inLovKey instanceof BlBondedTruckingCompanyLovKey) {
            return new DomainQueryLov(QueryUtils.createDomainQuery("ScopedBizUnit").addDqField(ArgoRefField.BZU_ID)
                    .addDqPredicate(PredicateFactory.eq(ArgoRefField.BZU_ROLE, BizRoleEnum.HAULIER)), Style.LABEL_ONLY);
        }
        if ("argoLov.facilityRelays".equals(inLovKey.getKey())) {
            // the relays from the user's facility, by the facility they lead to; picked, a relay gives its key
            return entityLov(QueryUtils.createDomainQuery("FacilityRelay").addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf(
                    "fcyrelayFromFacility.fcyGkey"), ContextHelper.getFacilityKey(inRequestContext.getUserContext()))),
                    MetafieldIdFactory.valueOf("fcyrelayToFacility.fcyId"), MetafieldIdFactory.valueOf("fcyrelayGkey"));
        }
        return namedLov(inLovKey.getKey());
    }

    /**
     * The lists the host's definitions of the module's form-only fields name (a variform field's lovKey): the equipment
     * receive orders by number, picked as their key's text (as the ERO forms and the facade read it); the vessel visits'
     * details by visit id, the business units (billing parties), the trucking companies (hauliers) and the line operators
     * by id, picked as their key; the flag types of units, picked as their id; null for another key.
     */
    private static Lov namedLov(String inKey) {
        if ("argoLov.equipReceiveOrders".equals(inKey)) {
            return entityLov(QueryUtils.createDomainQuery("EqBaseOrder").addDqPredicate(PredicateFactory.eq(InventoryField.EQBO_SUB_TYPE,
                    EquipmentOrderSubTypeEnum.ERO)), InventoryField.EQBO_NBR);
        }
        if ("argoLov.unitFlagTypes".equals(inKey)) {
            MetafieldId id = MetafieldIdFactory.valueOf("flgtypId");
            return new FreeTextLov(QueryUtils.createDomainQuery("FlagType").addDqField(id).addDqOrdering(Ordering.asc(id))
                    .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("flgtypAppliesTo"), LogicalEntityEnum.UNIT)), Style.LABEL_ONLY, id);
        }
        if ("argoLov.vesselVisits".equals(inKey)) {
            return entityLov(QueryUtils.createDomainQuery("VisitDetails").addDqPredicate(PredicateFactory.eq(
                    MetafieldIdFactory.getCompoundMetafieldId(ArgoField.CVD_CV, ArgoField.CV_CARRIER_MODE), LocTypeEnum.VESSEL)),
                    MetafieldIdFactory.getCompoundMetafieldId(ArgoField.CVD_CV, ArgoField.CV_ID), ArgoField.CVD_GKEY);
        }
        if ("argoLov.truckingCompanies".equals(inKey)) {
            return entityLov(QueryUtils.createDomainQuery("ScopedBizUnit").addDqPredicate(PredicateFactory.eq(ArgoRefField.BZU_ROLE,
                    BizRoleEnum.HAULIER)), ArgoRefField.BZU_ID, ArgoRefField.BZU_GKEY);
        }
        String entity = "argoLov.billingParties".equals(inKey) ? "ScopedBizUnit" : "argoLov.lineOperators".equals(inKey) ? "LineOperator" : null;
        return entity == null ? null : entityLov(QueryUtils.createDomainQuery(entity), ArgoRefField.BZU_ID, ArgoRefField.BZU_GKEY);
    }

    /** The query's rows by the first field, in its order; a row picked gives its key where the fields name its key field. */
    private static Lov entityLov(DomainQuery inQuery, MetafieldId... inFields) {
        for (MetafieldId field : inFields) {
            inQuery.addDqField(field);
        }
        return new DomainQueryLov(inQuery.addDqOrdering(Ordering.asc(inFields[0])), Style.LABEL_ONLY);
    }

    /**
     * The calendars of a calendar type, the chargeable events of a unit visit, the lines of the carriers
     * (their operators) of a location type, or the equipment receive orders of a line (by number, picked as their key's
     * text); null for another key.
     */
    private static Lov parentDependentLov(String inKey, Object inParentValue) {
        if ("argoLov.equipReceiveOrders".equals(inKey)) {
            return new DomainQueryLov(((IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager")).getEquipmentOrdersQueryForLineAndSubTypes(
                    (Serializable) inParentValue, new Serializable[]{EquipmentOrderSubTypeEnum.ERO}, null), Style.LABEL_ONLY);
        }
        if ("argoLov.calendars".equals(inKey)) {
            return new DomainQueryLov(QueryUtils.createDomainQuery("ArgoCalendar").addDqField(ArgoCalendarField.ARGOCAL_ID)
                    .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("argocalCalendarType"), inParentValue)), Style.LABEL_ONLY);
        }
        if ("argoExtractLov.ufvUnitEvent".equals(inKey)) {
            return new DomainQueryLov(QueryUtils.createDomainQuery("ChargeableUnitEvent").addDqField(ArgoExtractField.BEXU_EVENT_TYPE)
                    .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_UFV_GKEY, inParentValue)), Style.LABEL_ONLY);
        }
        if (ExtractLovFactory.CARRIER_IB_LINE.getKey().equals(inKey) || ExtractLovFactory.CARRIER_OB_LINE.getKey().equals(inKey)) {
            DomainQuery dq = QueryUtils.createDomainQuery("CarrierVisit")
                    .addDqPredicate(PredicateFactory.eq(ArgoField.CV_CARRIER_MODE, LocTypeEnum.getEnum((String) inParentValue)));
            return textLov(dq, MetafieldIdFactory.getCompoundMetafieldId(ArgoField.CV_OPERATOR, ArgoRefField.BZU_ID));
        }
        return null;
    }

    /** The entities of the equipment class (or of every class), by id: a damage type or component labelled "ID - description", a type by its id. */
    private static Lov classLov(String inEntityName, String inPrefix, EquipClassEnum inEqClass) {
        boolean eqType = "eqtyp".equals(inPrefix);
        DomainQuery dq = QueryUtils.createDomainQuery(inEntityName).addDqField(MetafieldIdFactory.valueOf(inPrefix + "Id"))
                .addDqOrdering(Ordering.asc(MetafieldIdFactory.valueOf(inPrefix + "Id")));
        if (inEqClass != null) {
            dq.addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf(inPrefix + (eqType ? "Class" : "EqClass")), inEqClass));
        }
        return eqType ? new DomainQueryLov(dq, Style.LABEL_ONLY) : new DomainQueryLov(dq.addDqField(MetafieldIdFactory.valueOf(inPrefix + "Description")), Style.STYLE_DEFAULT);
    }

    /**
     * An entry per value object: valued by its first field and labelled by its second ("...LabelAndLabel": by its
     * second and, in parentheses, its third), or by its first when it has no other; picked, it gives the value typed.
     */
    private static Lov customValuesLov(String inKey, ValueObject[] inValues) {
        BasicLov lov = new BasicLov();
        for (ValueObject vo : inValues) {
            if (vo != null) {
                Object[] fields = vo.getValueMapCopy().values().toArray();
                String label = fields.length > 2 && inKey.endsWith("LabelAndLabel") ? fields[1] + " (" + fields[2] + ")"
                        : String.valueOf(fields[fields.length > 1 ? 1 : 0]);
                lov.addLovEntry(new AbstractLovValue(String.valueOf(fields[0]), label) {
                    public Object getTypedValue() {
                        return typedValue(vo, fields[0]);
                    }
                });
            }
        }
        return lov;
    }

    /** The value as the value object's atom field of the same text has it (a role's name as the role), else the value itself. */
    private static Object typedValue(ValueObject inVo, Object inValue) {
        for (MetafieldId field : inVo.getFields()) {
            Class type = HiberCache.getFieldClass(field.getMfidRightMostNode().getFieldId());
            if (type != null && AtomizedEnum.class.isAssignableFrom(type) && inValue.equals(inVo.getFieldValue(field))) {
                return AtomizedEnum.getEnum(type, String.valueOf(inValue));
            }
        }
        return inValue;
    }

    /** The points of the itinerary of the carrier visit's details, valued by primary key and labelled by id; picked, a point gives its key. */
    private static Lov itineraryLov(Serializable inCvGkey) {
        BasicLov lov = new BasicLov();
        CarrierVisit cv = inCvGkey == null ? null : Roastery.getHibernateApi().get(CarrierVisit.class, inCvGkey);
        if (cv != null && cv.getCvCvd() != null && cv.getCvCvd().getCvdItinerary() != null) {
            for (Object point : cv.getCvCvd().getCvdItinerary().getItinPoints()) {
                lov.addLovEntry(new AbstractLovValue(String.valueOf(((RoutingPoint) point).getPrimaryKey()), ((RoutingPoint) point).getPointId()) {
                    public Object getTypedValue() {
                        return ((RoutingPoint) point).getPrimaryKey();
                    }
                });
            }
        }
        return lov;
    }
}
