package com.talbero.framework.presentation.lovs.list;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.lovs.LovValue;
import com.talbero.framework.presentation.lovs.Style;

/** Stand-in for the host framework: suggestions for a free text field: the values of a field the query finds. */
public class FreeTextLov extends DomainQueryLov {
    private final MetafieldId _valueField;

    public FreeTextLov(DomainQuery inQuery, Style inStyle, MetafieldId inValueField) {
        super(inQuery, inStyle);
        _valueField = inValueField;
    }

    protected LovValue createValue(Object inKey, Object inLabel, Object inEntity) {
        Object value = HibernatingEntity.readField(inEntity, _valueField);
        return super.createValue(value, value, inEntity);
    }
}
