package com.talbero.framework.presentation.table;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.ValueHolder;

/** Stand-in for the host framework: passes cell values to another converter; subclasses change some. */
public class DelegatingValueConverter extends DefaultValueConverter {
    private final IValueConverter _delegate;

    public DelegatingValueConverter(IValueConverter inDelegate) {
        _delegate = inDelegate;
    }

    public Object convert(Object inValue, MetafieldId inColumn, ValueHolder inValueHolder) {
        return _delegate.convert(inValue, inColumn, inValueHolder);
    }
}
