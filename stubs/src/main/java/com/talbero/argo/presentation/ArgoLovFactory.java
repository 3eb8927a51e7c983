package com.talbero.argo.presentation;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.lovs.Lov;
import com.talbero.framework.presentation.lovs.LovFactory;
import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.lovs.list.BasicLov;
import com.talbero.framework.presentation.lovs.value.AbstractLovValue;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the host framework: the keys of the terminal's lists of values, the free-text lists,
 * and the request context's list factory (bean "lovFactory"), which asks the module's factory
 * (bean "inventoryLovFactory") first; a key no factory knows answers null.
 */
public class ArgoLovFactory implements LovFactory {
    public static final LovKey ACC_COMPONENT = LovKeyFactory.valueOf("argoLov.ACC_COMPONENT");
    public static final LovKey ACC_DAMAGE_TYPE = LovKeyFactory.valueOf("argoLov.ACC_DAMAGE_TYPE");
    public static final LovKey ACRY_EQUIP_TYPE = LovKeyFactory.valueOf("argoLov.ACRY_EQUIP_TYPE");
    public static final LovKey CHS_COMPONENT = LovKeyFactory.valueOf("argoLov.CHS_COMPONENT");
    public static final LovKey CHS_DAMAGE_TYPE = LovKeyFactory.valueOf("argoLov.CHS_DAMAGE_TYPE");
    public static final LovKey CHS_EQUIP_TYPE = LovKeyFactory.valueOf("argoLov.CHS_EQUIP_TYPE");
    public static final LovKey CTR_COMPONENT = LovKeyFactory.valueOf("argoLov.CTR_COMPONENT");
    public static final LovKey CTR_DAMAGE_TYPE = LovKeyFactory.valueOf("argoLov.CTR_DAMAGE_TYPE");
    public static final LovKey EMPTY_LOV = LovKeyFactory.valueOf("argoLov.EMPTY_LOV");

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
        return ((LovFactory) Roastery.getBean("inventoryLovFactory")).fetchLov(inLovKey, inRequestContext);
    }
}
