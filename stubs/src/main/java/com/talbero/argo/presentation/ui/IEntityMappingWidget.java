package com.talbero.argo.presentation.ui;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.util.internationalization.PropertyKey;

/** Stand-in for the host framework: a widget editing rules that map predicate fields to value fields. */
public interface IEntityMappingWidget {
    /** The widget as a mapping widget, or null when it is none. */
    static IEntityMappingWidget castToMappingWidget(ICarinaWidget inWidget) {
        return inWidget instanceof IEntityMappingWidget ? (IEntityMappingWidget) inWidget : null;
    }

    void setMetafields(MetafieldIdList inPredicateFields, boolean inShowPredicates, MetafieldIdList inValueFields, PropertyKey inTitle);

    void setViewOnly(boolean inViewOnly);

    void setShowApplyButton(boolean inShow);

    /** The widget of that field in the rule dialog, or null. */
    ICarinaWidget getMetafieldFormWidget(MetafieldId inField);
}
