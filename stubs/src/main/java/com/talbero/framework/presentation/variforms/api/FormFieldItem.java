package com.talbero.framework.presentation.variforms.api;

import com.talbero.framework.metafields.IMetafieldDictionary;
import com.talbero.framework.metafields.LovExtraEntry;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.metafields.FieldUsageImp;
import com.talbero.framework.presentation.util.DisplayMode;

/** Stand-in for the host framework: a field of a variform, with its display mode and the extra entry its list offers. */
public class FormFieldItem extends FieldUsageImp {
    private LovExtraEntry _lovExtraEntry;

    public FormFieldItem(MetafieldId inMetafieldId, IMetafieldDictionary inDictionary, DisplayMode inDisplayMode) {
        super(inMetafieldId);
        setDisplayMode(inDisplayMode);
    }

    public void setLovExtraEntry(LovExtraEntry inLovExtraEntry) {
        _lovExtraEntry = inLovExtraEntry;
    }
}
