package com.talbero.framework.presentation.table;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.ValueHolder;

/** Stand-in for the host framework: shows cell values as they are. */
public class DefaultValueConverter implements IValueConverter {
    public Object convert(Object inValue, MetafieldId inColumn, ValueHolder inValueHolder) {
        return inValue;
    }
}
