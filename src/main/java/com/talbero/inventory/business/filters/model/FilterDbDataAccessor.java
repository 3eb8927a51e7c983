/*
 * Loads an allocation filter by pkey into the in-memory PositionableFilter model through value
 * queries. The filter row is read first. Its base predicate gkey is then expanded by getPredicate
 * into a tree of PositionablePredicate nodes, and its gkey is used by getFilterItems to fetch the
 * item rows. When no row matches, a placeholder filter with a null gkey is returned instead of
 * throwing.
 */
package com.talbero.inventory.business.filters.model;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FilterDbDataAccessor implements IFilterDataAccessor {
    /**
     * getFilterItems reads ALFILTER_GKEY from the value holder built with this list, so that field
     * must stay in it.
     */
    private static final MetafieldIdList FILTER_METAFIELDS = new MetafieldIdList(
            new MetafieldId[]{InventoryField.ALFILTER_GKEY, InventoryField.ALFILTER_PKEY, InventoryField.ALFILTER_NAME, InventoryField.ALFILTER_YARD, InventoryField.ALFILTER_BASE_PREDICATE});
    /**
     * The item loop reads AF_ITEM_FIELD and AF_ITEM_VALUE from holders built with this list, so
     * both must stay in it.
     */
    private static final MetafieldIdList FILTER_ITEM_METAFIELDS = new MetafieldIdList(
            new MetafieldId[]{InventoryField.AFITEM_GKEY, InventoryField.AF_ITEM_XPS_TYPE, InventoryField.AF_ITEM_AF, InventoryField.AF_ITEM_METAFIELD_ID, InventoryField.AF_ITEM_FIELD, InventoryField.AF_ITEM_VALUE, InventoryField.AF_ITEM_YARD, InventoryField.AF_ITEM_PREDICATE});

    @NotNull
    @Override
    public PositionableFilter getPositionableFilterFromPkey(@NotNull Long inAllocationFilterPkey) { //Return DUMMY_FILTER if allocation filter cannot be hydrated as a fail over case
        DomainQuery afQuery = QueryUtils.createDomainQuery("AllocationFilter")
                .addDqPredicate(PredicateFactory.eq(UnitField.ALFILTER_PKEY, inAllocationFilterPkey))
                .addDqFields(FILTER_METAFIELDS);
        QueryResult afQueryResult = Roastery.getHibernateApi().findValuesByDomainQuery(afQuery);

        // Zero rows gives the DUMMY_FILTER placeholder: null gkey, no items and no predicate,
        // which PositionableFilter.isEmptyPosFilter reports as empty.
        if (afQueryResult.getTotalResultCount() < 1) {
            LOGGER.error("Cannot hydrate allocation filter from PKey" + inAllocationFilterPkey);
            return new PositionableFilter(null, "DUMMY_FILTER", Collections.emptyList(), null);
        }
        ValueHolder afVh = afQueryResult.getValueHolder(0); //PKey was passed with the assumption of it being unique - so process on the first result

        // A null base predicate gkey yields a null predicate rather than an error.
        PositionablePredicate predicate = getPredicate((Long) afVh.getFieldValue(InventoryField.ALFILTER_BASE_PREDICATE));
        List<PositionableFilterItem> filterItems = getFilterItems(afVh);

        return new PositionableFilter((Long) afVh.getFieldValue(InventoryField.ALFILTER_GKEY), (String) afVh.getFieldValue(InventoryField.ALFILTER_NAME), filterItems, predicate);
    }

    private static List<PositionableFilterItem> getFilterItems(ValueHolder inFilterVh) {
        DomainQuery afiQuery = QueryUtils.createDomainQuery("AllocationFilterItem")
                .addDqPredicate(PredicateFactory.eq(UnitField.AF_ITEM_AF, inFilterVh.getFieldValue(InventoryField.ALFILTER_GKEY)))
                .addDqFields(FILTER_ITEM_METAFIELDS);
        List<PositionableFilterItem> itemList = new ArrayList<>();
        QueryResult afiQueryResult = Roastery.getHibernateApi().findValuesByDomainQuery(afiQuery);

        // Rows with a null field are dropped, while a null value is kept; for example, three item
        // rows where one has no field give a list of two items.
        for (int i = 0; i < afiQueryResult.getTotalResultCount(); i++) {
            ValueHolder itemVh = afiQueryResult.getValueHolder(i);
            String field = (String) itemVh.getFieldValue(InventoryField.AF_ITEM_FIELD);
            if (field != null) {
                itemList.add(new PositionableFilterItem(field, (String) itemVh.getFieldValue(InventoryField.AF_ITEM_VALUE)));
            }
        }
        return itemList;
    }


    /**
     * Builds the node for one SavedPredicate and recurses into each child by its gkey, so the
     * result mirrors the saved tree; a null gkey or a gkey that loads nothing returns null. For a
     * root with two leaf children, the root gets a list of two nodes, and each leaf gets an empty,
     * non-null child list.
     */
    private static PositionablePredicate getPredicate(@Nullable Long inPredicateGkey) {
        if (inPredicateGkey == null) {
            return null;
        }

        SavedPredicate predicate = (SavedPredicate) Roastery.getHibernateApi().get(SavedPredicate.class, inPredicateGkey);
        PredicateIntf execPredicate = null;
        List<PositionablePredicate> posPredicateList = null;

        if (predicate != null) {
            execPredicate = predicate.getExecutablePredicate();
            posPredicateList = new ArrayList<>();

            List<SavedPredicate> childPredicates = predicate.getPrdctChildPrdctList();
            if (childPredicates != null) {
                for (Object childPredicateObj : childPredicates) {
                    SavedPredicate childPredicate = (SavedPredicate) childPredicateObj;
                    PositionablePredicate posPredicate = getPredicate(childPredicate.getPrdctGkey());
                    // A child that fails to load adds a null entry, so callers of
                    // getChildPredicateList can see nulls.
                    posPredicateList.add(posPredicate);
                }
            }

            return new PositionablePredicate(predicate.getPrdctGkey(), predicate.getMetafieldId(), posPredicateList, execPredicate);
        }

        return null;
    }

    private static final Logger LOGGER = Logger.getLogger(FilterDbDataAccessor.class);
}
