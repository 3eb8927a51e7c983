package com.talbero.framework.presentation.lovs.list;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.lovs.value.AbstractLovValue;
import com.talbero.framework.presentation.metafields.MetafieldPresentationUtils;

/** Stand-in for the host framework: a list of fields, valued by field id and labelled by long name. */
public class MetafieldLongNameLov extends BasicLov {
    public MetafieldLongNameLov(MetafieldIdList inFields, boolean inSorted) {
        for (MetafieldId field : inFields) {
            addLovEntry(new AbstractLovValue(field.getFieldId(), MetafieldPresentationUtils.getFieldLongName(field)) {
            });
        }
    }
}
