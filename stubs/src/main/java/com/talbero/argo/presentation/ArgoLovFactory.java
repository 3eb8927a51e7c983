package com.talbero.argo.presentation;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.lovs.Lov;
import com.talbero.framework.presentation.lovs.LovFactory;
import com.talbero.framework.presentation.lovs.Style;
import com.talbero.framework.presentation.lovs.key.IDomainQueryLovKey;
import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.lovs.list.BasicLov;
import com.talbero.framework.presentation.lovs.list.DomainQueryLov;
import com.talbero.framework.presentation.lovs.value.AbstractLovValue;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the host framework: the keys of the terminal's lists of values, the free-text lists,
 * and the request context's list factory (bean "lovFactory"), which asks the module's factory
 * (bean "inventoryLovFactory") first, then answers a query key with the query's rows, EMPTY_LOV with
 * no entry, the damage types and components of an equipment class ("ID - description") and the
 * chassis and accessory types (by id), each valued by primary key; a key no factory knows answers null.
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
    public static final LovKey EMPTY_LOV = LovKeyFactory.valueOf("argoLov.EMPTY_LOV");

    /** Per key: the entity of its list, the prefix of that entity's fields, the equipment class listed. */
    private static final Object[][] CLASS_LOVS = {
            {CTR_DAMAGE_TYPE, "EquipDamageType", "eqdmgtyp", EquipClassEnum.CONTAINER}, {CHS_DAMAGE_TYPE, "EquipDamageType", "eqdmgtyp", EquipClassEnum.CHASSIS},
            {ACC_DAMAGE_TYPE, "EquipDamageType", "eqdmgtyp", EquipClassEnum.ACCESSORY}, {CTR_COMPONENT, "EqComponent", "eqcmp", EquipClassEnum.CONTAINER},
            {CHS_COMPONENT, "EqComponent", "eqcmp", EquipClassEnum.CHASSIS}, {ACC_COMPONENT, "EqComponent", "eqcmp", EquipClassEnum.ACCESSORY},
            {CHS_EQUIP_TYPE, "EquipType", "eqtyp", EquipClassEnum.CHASSIS}, {ACRY_EQUIP_TYPE, "EquipType", "eqtyp", EquipClassEnum.ACCESSORY}};

    /**
     * The values already entered in the field for the entities of that name within the user's
     * operator (the scope field), each once, in the order found.
     */
    public static Lov createFreeTextLov(MetafieldId inField, String inEntityName, MetafieldId inScopeField, RequestContext inContext) {
        DomainQuery dq = QueryUtils.createDomainQuery(inEntityName).addDqPredicate(PredicateFactory.eq(inScopeField, ContextHelper.getOperatorKey(inContext)));
        Set<String> texts = new LinkedHashSet<String>();
        for (Object entity : Roastery.getHibernateApi().findEntitiesByDomainQuery(dq)) {
            Object text = HibernatingEntity.readField(entity, inField);
            if (text != null) {
                texts.add(String.valueOf(text));
            }
        }
        BasicLov lov = new BasicLov();
        for (String text : texts) {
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
        return null;
    }

    /** The entities of the equipment class, by id: a damage type or component labelled "ID - description", a type by its id. */
    private static Lov classLov(String inEntityName, String inPrefix, EquipClassEnum inEqClass) {
        boolean eqType = "eqtyp".equals(inPrefix);
        DomainQuery dq = QueryUtils.createDomainQuery(inEntityName).addDqField(MetafieldIdFactory.valueOf(inPrefix + "Id"))
                .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf(inPrefix + (eqType ? "Class" : "EqClass")), inEqClass))
                .addDqOrdering(Ordering.asc(MetafieldIdFactory.valueOf(inPrefix + "Id")));
        return eqType ? new DomainQueryLov(dq, Style.LABEL_ONLY) : new DomainQueryLov(dq.addDqField(MetafieldIdFactory.valueOf(inPrefix + "Description")), Style.STYLE_DEFAULT);
    }
}
