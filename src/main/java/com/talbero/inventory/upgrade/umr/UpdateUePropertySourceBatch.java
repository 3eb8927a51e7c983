/*
 * Last step of the update chain. When the context has a property source, it moves the DAMAGE-group
 * argo_property_source rows from the unit equipment to the row's gkey as a Unit. It returns no
 * next step.
 */
package com.talbero.inventory.upgrade.umr;

public class UpdateUePropertySourceBatch implements IEntityRowSql<IUeContext> {

    public void add(IUeContext inUeContext) {
        // A context without a property source queues nothing.
        if (inUeContext.hasPropertySource()) {
            UeRow ueRow = inUeContext.getUeRow();
            _updateArgoPropertySourcesBatch.add(ueRow.getGkey(), ueRow.getUeGkey());
        }
    }


    public IEntityRowSql<?> nextEntityRowSql() {
        return null;
    }


    public IBatch getBatch() {
        return _updateArgoPropertySourcesBatch;
    }

    private IBatchSql _updateArgoPropertySourcesBatch = new UpdateBatchSql(UPDATE_ARGO_PROPERTY_SOURCES_SQL);


    private static final String UPDATE_ARGO_PROPERTY_SOURCES_SQL = "UPDATE argo_property_source SET applied_to_entity='Unit', applied_to_gkey=? WHERE applied_to_entity='UnitEquipment' AND applied_to_gkey=? AND property_group='DAMAGE'";
}
