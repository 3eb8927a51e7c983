package com.talbero.framework.presentation.view;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.ValueHolder;

import java.util.List;

/** Stand-in for the host framework: gives the icons shown for a field of a row. */
public interface IIconGenerator {
    List<IconId> getIcons(MetafieldId inMetafieldId, ValueHolder inValues);
}
