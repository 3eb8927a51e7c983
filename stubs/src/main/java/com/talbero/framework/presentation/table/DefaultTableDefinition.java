package com.talbero.framework.presentation.table;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.metafields.entity.EntityId;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.presentation.variforms.api.TableVariform;

/** Stand-in for the host framework: the columns of a table variform; its actions are allowed as security allows them. */
public class DefaultTableDefinition implements ITableDefinition {
    private final TableVariform _table;

    public DefaultTableDefinition(TableVariform inTable) {
        _table = inTable;
    }

    public MetafieldIdList getColumns() {
        return _table.getVisibleFields(PresentationContextUtils.getRequestContext());
    }

    public MetafieldIdList getViewableFields(RequestContext inContext) {
        return _table.getViewableFields(inContext);
    }

    public MetafieldIdList getComplexQueryableFields(RequestContext inContext) {
        return _table.getQueryFields(inContext);
    }

    public EntityId getEntityId() {
        return _table.getEntityId();
    }

    public boolean isAllowed(UserAction inAction) {
        return FrameworkPresentationUtils.isGrantedBySecurity(inAction, _table);
    }
}
