/*
 * Each unit context becomes one srv_event row. The operator is looked up from the row's complex
 * and the yard from its facility. The event type and related entity come from subclass hooks. The
 * gkey comes from the shared event sequence through InsertBatchSql, so all event writers draw from
 * one sequence.
 */
package com.talbero.inventory.upgrade.umr;

import com.talbero.argo.business.atoms.LogicalEntityEnum;

import java.util.Date;

/**
 * Event persistence logic is outside of unit row processor,
 * For every unit row to be persisted, corresponding event rows are persisted
 * with this class.
 *
 */
public abstract class InsertEvents implements IEntityRowSql<IUeContext> {

    protected abstract Object getEventTypeGkey(IUeContext inUeContext);

    protected abstract Object getRelatedEntityGkey(IUeContext inUeContext);

    protected abstract Object getRelatedEntityId(IUeContext inUeContext);

    protected abstract Object getRelatedEntityClass(IUeContext inUeContext);

    @Override
    public void add(IUeContext inUeContext) {
        UeRow ueRow = inUeContext.getUeRow();
        Object oprGkey = inUeContext.getOprGkey(ueRow.getComplexGkey());
        Object eventTypeGkey = getEventTypeGkey(inUeContext);
        getRelatedEntityGkey(inUeContext);
        getRelatedEntityId(inUeContext);
        getRelatedEntityClass(inUeContext);

        Object createTime = ueRow.getCreateTime();
        // A missing create time becomes the current time, and that value is used for both
        // PLACED_TIME and CREATED.
        if (createTime == null) {
            createTime = new Date();
        }
        Object yrdGkey = inUeContext.getYrdGkey(ueRow.getFcyGkey());
        // "GKEY" is a placeholder that InsertBatchSql replaces with the next event key. The
        // argument order must match the column order of INSERT_EVENT_SQL.
        getBatch().add("GKEY",
                oprGkey, //OPERATOR_GKEY
                ueRow.getComplexGkey(), //COMPLEX_GKEY
                ueRow.getFcyGkey(), //FACILITY_GKEY
                yrdGkey, //YARD_GKEY
                "user:-system-", //PLACED_BY
                createTime, //PLACED_TIME
                eventTypeGkey, //EVENT_TYPE_GKEY
                LogicalEntityEnum.UNIT.getKey(), //APPLIED_TO_CLASS
                ueRow.getGkey(), //APPLIED_TO_GKEY
                ueRow.getId(), //APPLIED_TO_NATURAL_KEY
                null, //NOTE
                getRelatedEntityGkey(inUeContext), //RELATED_ENTITY_GKEY
                getRelatedEntityId(inUeContext), //RELATED_ENTITY_ID
                getRelatedEntityClass(inUeContext), //RELATED_ENTITY_CLASS
                createTime, //CREATED
                "-system-"); //CREATOR
    }

    @Override
    public IEntityRowSql<UfvRow> nextEntityRowSql() {
        // No follow-on writer, so BundledBatch's chain walk stops after this batch.
        return null;
    }

    @Override
    public IBatch getBatch() {
        return _insertEventBatch;
    }

    /**
     * Built when the object is created, so initializeNextGkeys must already have run for the
     * sequence to be non-null.
     */
    private IBatchSql _insertEventBatch = new InsertBatchSql(INSERT_EVENT_SQL, EntitySequenceProvider.getInstance().getEventSeq());

    private static final String GKEY = "GKEY";

    /**
     * Seventeen columns and seventeen placeholders, matching the seventeen arguments passed in
     * add.
     */
    static final String INSERT_EVENT_SQL =
            "insert into srv_event (gkey, operator_gkey, complex_gkey, facility_gkey, yard_gkey, placed_by, placed_time," +
                    " event_type_gkey, applied_to_class, applied_to_gkey, applied_to_natural_key, note, related_entity_gkey," +
                    " related_entity_id, related_entity_class, created, creator)" +
                    " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
}
