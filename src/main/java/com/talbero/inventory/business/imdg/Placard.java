/*
 * Loads, finds and creates placards through HibernateApi. hydrate loads a placard by primary key.
 * findPlacard runs a domain query on the placard text and returns the first match, or null when
 * nothing matches. createPlacard fills in the three data fields and saves the new entity.
 */
package com.talbero.inventory.business.imdg;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.inventory.InventoryField;

import java.io.Serializable;
import java.util.List;

/**
 * A hazard placard (e.g. "2.1"), with its explanation and the weight of goods from which it must be shown.
 */
public class Placard extends PlacardHbr {

    public static Placard hydrate(Serializable inPrimaryKey) {
        return (Placard) HibernateApi.getInstance().load(Placard.class, inPrimaryKey);
    }

    public static Placard findPlacard(String inText) {
        DomainQuery dq = QueryUtils.createDomainQuery("Placard").addDqPredicate(PredicateFactory.eq(InventoryField.PLACARD_TEXT, inText));
        List found = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        // No ordering is set on the query, so if several placards share a text, the one returned
        // is whichever the query lists first.
        return found.isEmpty() ? null : (Placard) found.get(0);
    }

    public static Placard findPlacardProxy(String inText) {
        // Does exactly what findPlacard does and returns the entity found by the query.
        return findPlacard(inText);
    }

    /**
     * Leaves the key unset and passes the new placard straight to save; null arguments are stored
     * as they are.
     */
    public static Placard createPlacard(String inText, String inFurtherExplanation, Double inMinWtKg) {
        Placard placard = new Placard();
        placard.setPlacardText(inText);
        placard.setPlacardFurtherExplanation(inFurtherExplanation);
        placard.setPlacardMinWtKg(inMinWtKg);
        HibernateApi.getInstance().save(placard);
        return placard;
    }
}
