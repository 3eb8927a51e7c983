/*
 * Finds or writes dangerous-goods reference records keyed by UN number.
 * createOrUpdateHazardousGoods looks a record up with findHazardousGoods and creates one when none
 * matches. It then overwrites the descriptive fields and saves the record either way, so repeated
 * calls with one UN number reuse the record that is found.
 */
package com.talbero.inventory.business.imdg;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.atoms.HazardsNumberTypeEnum;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
 * Reference data of a dangerous good by UN number: proper shipping name, IMDG class and the placard it calls for.
 */
public class HazardousGoods extends HazardousGoodsHbr {

    /**
     * Loads by primary key through HibernateApi and casts the result.
     */
    public static HazardousGoods hydrate(Serializable inPrimaryKey) {
        return (HazardousGoods) HibernateApi.getInstance().load(HazardousGoods.class, inPrimaryKey);
    }

    public static HazardousGoods findHazardousGoods(String inUnNbr) {
        // Equality query on the UN number field; a null argument is passed into the predicate
        // unchanged.
        DomainQuery dq = QueryUtils.createDomainQuery("HazardousGoods").addDqPredicate(PredicateFactory.eq(InventoryField.HZGOODS_UN_NBR, inUnNbr));
        List found = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        // Returns null when nothing matches, and the first result when several records share the
        // number.
        return found.isEmpty() ? null : (HazardousGoods) found.get(0);
    }

    public static HazardousGoods createOrUpdateHazardousGoods(String inProperShippingName, String inUnNbr, ImdgClass inImdgClass,
                                                              Placard inPlacard, Boolean inIsPlacardOptional) {
        // Passes no number type, so an existing record keeps the type it has.
        return createOrUpdateHazardousGoods(inProperShippingName, inUnNbr, inImdgClass, inPlacard, inIsPlacardOptional, null);
    }

    public static HazardousGoods createOrUpdateHazardousGoods(String inProperShippingName, String inUnNbr, ImdgClass inImdgClass,
                                                              Placard inPlacard, Boolean inIsPlacardOptional,
                                                              HazardsNumberTypeEnum inNbrType) {
        HazardousGoods goods = findHazardousGoods(inUnNbr);
        if (goods == null) {
            // The UN number is written only for a new record, because a found record already
            // carries the number it was found by.
            goods = new HazardousGoods();
            goods.setHzgoodsUnNbr(inUnNbr);
        }
        // These four are overwritten on every call, nulls included, so a caller that passes null
        // clears the stored value.
        goods.setHzgoodsProperShippingName(inProperShippingName);
        goods.setHzgoodsImdgClass(inImdgClass);
        goods.setHzgoodsPlacard(inPlacard);
        goods.setHzgoodsIsPlacardOptional(inIsPlacardOptional);
        // The number type is replaced only when one is given.
        if (inNbrType != null) {
            goods.setHzgoodsNbrType(inNbrType);
        }
        // saveOrUpdate covers both the new and the found record.
        HibernateApi.getInstance().saveOrUpdate(goods);
        return goods;
    }

    public void updateHzgoodsSubsidiaryRisks(Set<SubsidiaryRisk> inRisks) {
        // Replaces the whole set rather than merging into it.
        setHzgoodsSubsidiaryRisks(inRisks);
    }
}
