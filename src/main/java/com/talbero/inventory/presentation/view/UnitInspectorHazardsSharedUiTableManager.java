/*
 * Supplies the rows of a hazard-item table for a unit. createQuery selects five hazard-item fields
 * and keeps only the items whose HZRDI_HAZARDS equals one hazards key. That key is resolved by a
 * chain of lookups from the table's source primary key: unit facility visit to unit, unit to
 * goods, and goods to hazards. Each getter calls the next, so every createQuery call makes three
 * getEntityFieldValue calls, in that order.
 */
package com.talbero.inventory.presentation.view;

import com.talbero.external.framework.beans.EBean;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;

public class UnitInspectorHazardsSharedUiTableManager extends DefaultSharedUiTableManager  implements EBean
{
    public UnitInspectorHazardsSharedUiTableManager()
    {
        super();
    }

    @Override
    public DataQuery createQuery()
    {
        // The predicate value is computed when the query is built, so the filter reflects the
        // source key that is current at that moment.
        final DomainQuery dq = QueryUtils.createDomainQuery("HazardItem")
                .addDqField(InventoryField.HZRDI_IMDG_CLASS)
                .addDqField(InventoryField.HZRDI_U_NNUM)
                .addDqField(InventoryField.HZRDI_PROPER_NAME)
                .addDqField(InventoryField.HZRDI_LTD_QTY)
                .addDqField(InventoryField.HZRDI_MARINE_POLLUTANTS)
                .addDqPredicate(PredicateFactory.eq(InventoryField.HZRDI_HAZARDS, getHazardsGkey()));
        return dq;
    }

    /**
     * Last link in the chain: reads GDS_HAZARDS from the GoodsBase entity whose key getGdsGkey
     * returns.
     */
    public Serializable getHazardsGkey(){
        return (Serializable)FrameworkPresentationUtils.getEntityFieldValue("GoodsBase",
                getGdsGkey(),
                InventoryField.GDS_HAZARDS);
    }

    /**
     * Middle link: reads UNIT_GOODS from the Unit entity whose key getUnitGkey returns.
     */
    public Serializable getGdsGkey(){
        return (Serializable)FrameworkPresentationUtils.getEntityFieldValue("Unit", getUnitGkey(),
                InventoryField.UNIT_GOODS);
    }

    /**
     * First link: treats getSourcePrimaryKey as a UnitFacilityVisit key and reads its
     * UFV_UNIT_GKEY.
     */
    public Serializable getUnitGkey(){
        return (Serializable)FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit", getSourcePrimaryKey(),
                UnitField.UFV_UNIT_GKEY);
    }

    /**
     * Returns the same entity name that createQuery queries.
     */
    protected String getEntityName()
    {
        return "HazardItem";
    }

    public String getDetailedDiagnostics()
    {
        return "UI Table Manager for the Unit Inspector Hazards";
    }
}
