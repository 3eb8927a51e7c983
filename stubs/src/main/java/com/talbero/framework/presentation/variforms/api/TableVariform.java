package com.talbero.framework.presentation.variforms.api;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.metafields.entity.EntityId;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.variforms.FormAction;

/** Stand-in for the host framework: a table variform: its entity, columns and search field. */
public class TableVariform implements Variform {
    private final String _variformId;
    private final EntityId _entityId;
    private final String _entityName;
    private final MetafieldIdList _fields;
    private final MetafieldId _defaultSearchField;

    public TableVariform(String inVariformId, EntityId inEntityId, String inEntityName, MetafieldIdList inFields,
                         MetafieldId inDefaultSearchField) {
        _variformId = inVariformId;
        _entityId = inEntityId;
        _entityName = inEntityName;
        _fields = inFields;
        _defaultSearchField = inDefaultSearchField;
    }

    public String getVariformId() {
        return _variformId;
    }

    public EntityId getEntityId() {
        return _entityId;
    }

    public String getEntityName() {
        return _entityName;
    }

    public MetafieldIdList getMetafieldIdList(FormAction inAction) {
        return _fields;
    }

    public MetafieldId getDefaultSearchMetafieldId() {
        return _defaultSearchField;
    }

    public MetafieldIdList getQueryFields(RequestContext inContext) {
        return _fields;
    }

    public MetafieldIdList getViewableFields(RequestContext inContext) {
        return _fields;
    }

    public MetafieldIdList getVisibleFields(RequestContext inContext) {
        return _fields;
    }

    public MetafieldIdList getMandatoryQueryFields(RequestContext inContext) {
        return new MetafieldIdList();
    }
}
