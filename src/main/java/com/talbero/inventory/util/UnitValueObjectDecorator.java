/*
 * Wraps a value object or value holder so that a lookup of a field id it lacks falls back to a
 * unit-qualified form of that id. Both constructors copy the entity name, primary key, primary key
 * field and field values, and getFieldValue tries the id as given before qualifying it against the
 * entity class name.
 */
package com.talbero.inventory.util;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.cache.IEntityCache;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.business.api.UnitField;

/**
 * This ValueObject is for use in situations where the context entity does not have a unit field.  For instance, when
 * a unit field is part of a field list in a gate transaction.
 */
public class UnitValueObjectDecorator extends ValueObject {

    public UnitValueObjectDecorator(ValueObject inValueObject) {
        super(inValueObject.getEntityClassName());
        setEntityPrimaryKey(inValueObject.getEntityPrimaryKey());
        setPrimaryKeyField(inValueObject.getPrimaryKeyField());
        appendValueObject(inValueObject);
    }

    public UnitValueObjectDecorator(String inEntityName, ValueHolder inValueHolder) {
        super(inEntityName);
        setEntityPrimaryKey(inValueHolder.getEntityPrimaryKey());
        setPrimaryKeyField(inValueHolder.getPrimaryKeyField());
        for (MetafieldId id : inValueHolder.getFields()) {
            setFieldValue(id, inValueHolder.getFieldValue(id));
        }

    }

    @Override
    public Object getFieldValue(MetafieldId inMetaId) {
        boolean isFieldPresent = isFieldPresent(inMetaId);
        // The cache's most-recent-update field is always read directly, even when absent, so it is
        // never qualified.
        if (isFieldPresent || IEntityCache.MOST_RECENT_UPDATE_FOR_CACHED_ENTITY.equals(inMetaId)) {
            return super.getFieldValue(inMetaId);
        }
        return super.getFieldValue(UnitField.getQualifiedField(inMetaId, getEntityClassName()));
    }

    public Object getFieldValue(MetafieldId inMetaId, String inEntityOfField, Class inEntityClass) {
        // Always qualifies the id using the entity class name plus the given owning entity name
        // and class, without first trying the plain id.
        return super.getFieldValue(UnitField.getQualifiedField(inMetaId, getEntityClassName(), inEntityOfField, inEntityClass));
    }

}
