package com.talbero.framework.presentation.table;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.metafields.entity.EntityId;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.util.UserAction;

/** Stand-in for the host framework: what a table shows: its entity and columns, and the actions it allows. */
public interface ITableDefinition {
    MetafieldIdList getColumns();

    MetafieldIdList getViewableFields(RequestContext inContext);

    MetafieldIdList getComplexQueryableFields(RequestContext inContext);

    EntityId getEntityId();

    boolean isAllowed(UserAction inAction);
}
