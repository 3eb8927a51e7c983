package com.talbero.framework.presentation.variforms;

import com.talbero.framework.metafields.IMetafieldDictionary;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.metafields.FieldUsageImp;
import com.talbero.framework.presentation.util.DisplayMode;

/** Stand-in for the host framework: a field of a variform, with its display mode. */
public class FormFieldItem extends FieldUsageImp {
    public FormFieldItem(MetafieldId inMetafieldId, IMetafieldDictionary inDictionary, DisplayMode inDisplayMode) {
        super(inMetafieldId);
        setDisplayMode(inDisplayMode);
    }
}
