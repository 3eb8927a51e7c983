package com.talbero.framework.presentation.lovs.list;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HiberCache;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.lovs.LovValue;
import com.talbero.framework.presentation.lovs.Style;
import com.talbero.framework.util.AtomizedEnum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the host framework: the list of the entities a query finds in the stand-in store,
 * valued by primary key and labelled by the query's first field, followed by its second (where it has
 * one) in parentheses in the LABEL1_PAREN_LABEL2 style and after " - " in the default style; an atom is shown by its code and
 * description. Picked, an entry gives its key's text, or its key itself (a Long) where the query names the entity's primary-key field.
 */
public class DomainQueryLov extends BasicLov {
    private final DomainQuery _query;
    private final Style _style;

    public DomainQueryLov(DomainQuery inQuery, Style inStyle) {
        _query = inQuery;
        _style = inStyle;
    }

    public Collection<LovValue> getCollection(RequestContext inContext, Object inParentValue) {
        List<LovValue> values = new ArrayList<LovValue>();
        MetafieldId labelField = _query.getDqFields().getSize() > 0 ? _query.getDqFields().get(0) : null;
        MetafieldId secondField = _query.getDqFields().getSize() > 1 && (_style == Style.LABEL1_PAREN_LABEL2 || _style == Style.STYLE_DEFAULT)
                ? _query.getDqFields().get(1) : null;
        for (Object entity : Roastery.getHibernateApi().findEntitiesByDomainQuery(_query)) {
            Object label = shown(labelField == null ? null : HibernatingEntity.readField(entity, labelField));
            Object second = shown(secondField == null ? null : HibernatingEntity.readField(entity, secondField));
            label = second == null ? label : _style == Style.LABEL1_PAREN_LABEL2 ? label + " (" + second + ")" : label + " - " + second;
            values.add(createValue(((HibernatingEntity) entity).getPrimaryKey(), label, entity));
        }
        return values;
    }

    /** A part of a label as shown: an atom by its code and description, another value as it is. */
    private static Object shown(Object inValue) {
        return inValue instanceof AtomizedEnum ? ((AtomizedEnum) inValue).getCodeAndDescription() : inValue;
    }

    /** Whether the query names the entity's primary-key field: a field of the entity's own whose value is its key. */
    private boolean namesKeyField(HibernatingEntity inEntity) {
        for (int i = 0; i < _query.getDqFields().getSize(); i++) {
            MetafieldId field = _query.getDqFields().get(i);
            if (field.getFieldId().indexOf('.') < 0 && HiberCache.isEntityField(inEntity.getEntityName(), field)
                    && inEntity.getPrimaryKey().equals(HibernatingEntity.readField(inEntity, field))) {
                return true;
            }
        }
        return false;
    }

    protected LovValue createValue(final Object inKey, final Object inLabel, Object inEntity) {
        final boolean typed = inKey != null && inKey.equals(((HibernatingEntity) inEntity).getPrimaryKey()) && namesKeyField((HibernatingEntity) inEntity);
        return new LovValue() {
            public String getValue() {
                return inKey == null ? null : String.valueOf(inKey);
            }

            public String getSortString() {
                return inLabel == null ? null : String.valueOf(inLabel);
            }

            public Object getTypedValue() {
                return typed ? inKey : getValue();
            }
        };
    }
}
