package com.talbero.argo.util;

import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.FieldChanges;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Stand-in for the host framework: notes an entity's property values (those with a getter and a setter) when created,
 * and answers, as field changes keyed by property path, the ones that differ later (arrays by their elements).
 */
public class FieldChangeTracker {

    private final Map<String, Object> _before;

    public FieldChangeTracker(HibernatingEntity inEntity) {
        _before = snapshot(inEntity);
    }

    public FieldChanges getChanges(HibernatingEntity inEntity) {
        FieldChanges changes = new FieldChanges();
        for (Map.Entry<String, Object> e : snapshot(inEntity).entrySet()) {
            Object prior = _before.get(e.getKey());
            if (!Objects.deepEquals(prior, e.getValue())) {
                changes.setFieldChange(MetafieldIdFactory.valueOf(e.getKey()), prior, e.getValue());
            }
        }
        return changes;
    }

    private static Map<String, Object> snapshot(Object inEntity) {
        Map<String, Object> values = new HashMap<String, Object>();
        try {
            for (PropertyDescriptor pd : Introspector.getBeanInfo(inEntity.getClass()).getPropertyDescriptors()) {
                if (pd.getReadMethod() != null && pd.getWriteMethod() != null) {
                    try {
                        values.put(pd.getName(), pd.getReadMethod().invoke(inEntity));
                    } catch (Exception e) {
                        // a property that cannot be read is not tracked
                    }
                }
            }
        } catch (IntrospectionException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }
}
