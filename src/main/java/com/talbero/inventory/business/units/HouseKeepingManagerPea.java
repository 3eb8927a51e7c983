/*
 * Picks the unit facility visits in one block that are worth a housekeeping move. getHKContainers
 * queries the primary keys of the candidate visits. getHousekeepingListForBlock then loads each
 * visit and keeps it only if its current score exceeds its future score by at least
 * HOUSEKEEPING_THRESHOLD. A null block, or a null key array from the query, gives null rather than
 * an empty list.
 */
package com.talbero.inventory.business.units;

import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.IHousekeepingManager;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.spatial.business.model.block.AbstractBlock;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class HouseKeepingManagerPea extends BaseSessionPea implements IHousekeepingManager {


    public Collection<UnitFacilityVisit> getHousekeepingListForBlock(AbstractBlock inBlock) {
        if (inBlock == null) {
            return null;
        }
        Serializable blockGKey = inBlock.getPrimaryKey();
        Serializable[] hkCntrKeys =  getHKContainers(blockGKey);
        if (hkCntrKeys == null) {
            return null;
        }
        List<UnitFacilityVisit> hkList = new ArrayList<UnitFacilityVisit>();
        for (Serializable ufvGkey : hkCntrKeys) {
            UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, ufvGkey);
            if (ufv != null && ufv.getUfvHousekeepingCurrentScore() != null && ufv.getUfvHousekeepingFutureScore() != null) {
                // Both scores must be non-null to reach this test. For example, a current score of
                // 500 and a future score of 250 differ by 250, so the visit is kept; with a future
                // score of 350 the difference is 150 and the visit is dropped.
                if (ufv.getUfvHousekeepingCurrentScore() - ufv.getUfvHousekeepingFutureScore() >= HOUSEKEEPING_THRESHOLD) {
                    hkList.add(ufv);
                }
            }
        }
        return hkList;
    }

    private static Serializable[] getHKContainers(Serializable inBlockGkey) {
        // There are three conditions: a future housekeeping slot is set, the position's
        // grandparent bin is this block, and the position slot equals the recorded current
        // housekeeping slot. The last condition is a field-to-field comparison on the same row.
        DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit").
                addDqPredicate(PredicateFactory.isNotNull(InventoryField.UFV_HOUSEKEEPING_FUTURE_SLOT)).
                addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_GRANDPARENT_BIN, inBlockGkey)).
                addDqPredicate(PredicateFactory.eqProperty(UnitField.UFV_POS_SLOT,
                        InventoryField.UFV_HOUSEKEEPING_CURRENT_SLOT));

        return (Serializable[]) Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq);
    }


    /**
     * This is the minimum score drop, with the scores taken in the order current minus future.
     */
    private static final int HOUSEKEEPING_THRESHOLD = 200;
}
