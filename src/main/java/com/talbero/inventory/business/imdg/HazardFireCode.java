/*
 * Finds, creates and saves fire code records keyed by an IMDG class and a UN number. findOrCreate
 * combines the lookup with the create.
 */
package com.talbero.inventory.business.imdg;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.inventory.InventoryField;

import java.util.List;

/**
 * The fire fighting code of a dangerous good, by IMDG class and UN number.
 */
public class HazardFireCode extends HazardFireCodeHbr {

    public static HazardFireCode findByImdgClassAndUnNbr(ImdgClass inImdgClass, String inUnNbr) {
        // Adds one equality predicate for each of the two keys to a single domain query.
        DomainQuery dq = QueryUtils.createDomainQuery("HazardFireCode")
                .addDqPredicate(PredicateFactory.eq(InventoryField.FIRECODE_IMDG_CLASS, inImdgClass))
                .addDqPredicate(PredicateFactory.eq(InventoryField.FIRECODE_UN_NBR, inUnNbr));
        List found = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        // Returns null when nothing matches. When several rows match, it returns the first one in
        // the result list.
        return found.isEmpty() ? null : (HazardFireCode) found.get(0);
    }

    public static HazardFireCode create(ImdgClass inImdgClass, String inUnNbr, String inFireCode, String inFireCodeClass,
                                        String inDescription) {
        HazardFireCode code = new HazardFireCode();
        code.setFirecodeImdgClass(inImdgClass);
        code.setFirecodeUnNbr(inUnNbr);
        code.setFirecodeFireCode(inFireCode);
        code.setFirecodeFireCodeClass(inFireCodeClass);
        code.setFirecodeDescription(inDescription);
        // Saved at once, so the record is handed to the persistence layer before it is returned.
        HibernateApi.getInstance().save(code);
        return code;
    }

    public static HazardFireCode findOrCreate(ImdgClass inImdgClass, String inUnNbr, String inFireCode, String inFireCodeClass,
                                              String inDescription) {
        HazardFireCode code = findByImdgClassAndUnNbr(inImdgClass, inUnNbr);
        // When a record already exists, its stored fire code, class and description are kept and
        // the values passed in are ignored. Nothing is updated.
        return code != null ? code : create(inImdgClass, inUnNbr, inFireCode, inFireCodeClass, inDescription);
    }
}
