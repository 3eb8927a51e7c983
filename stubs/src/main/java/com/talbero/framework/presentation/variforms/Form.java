package com.talbero.framework.presentation.variforms;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.metafields.entity.EntityId;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.variforms.api.Variform;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the host framework: a form variform: its id, entity and field usages. */
public class Form implements Variform {
    private final String _variformId;
    private final EntityId _entityId;
    private final List<FieldUsage> _fieldUsages = new ArrayList<FieldUsage>();

    public Form(String inVariformId, EntityId inEntityId) {
        _variformId = inVariformId;
        _entityId = inEntityId;
    }

    public String getVariformId() {
        return _variformId;
    }

    public EntityId getEntityId() {
        return _entityId;
    }

    public void addFieldUsage(FieldUsage inFieldUsage) {
        _fieldUsages.add(inFieldUsage);
    }

    public List<FieldUsage> getFieldUsages() {
        return _fieldUsages;
    }

    /** The fields of the form; every action uses all of them here. */
    public MetafieldIdList getMetafieldIdList(FormAction inAction) {
        MetafieldIdList fields = new MetafieldIdList();
        for (FieldUsage usage : _fieldUsages) {
            fields.add(usage.getMetafieldId());
        }
        return fields;
    }
}
