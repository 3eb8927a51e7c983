package com.talbero.argo.presentation;

import com.talbero.argo.presentation.ui.IEntityMappingWidget;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.util.internationalization.PropertyKey;

import java.io.Serializable;

/** Stand-in for the host framework: a form holding a rule (entity mapping) widget, which it configures from what it names. */
public interface IEntityMappingWidgetAware {
    Serializable getEntityGkey();

    MetafieldIdList getPredicateFields();

    MetafieldIdList getValueFields();

    IEntityMappingWidget getEntityMappingWidget();

    PropertyKey getDialogTitle();

    boolean canShowApplyButton();

    /** Gives the mapping widget its predicate and value fields, title and apply button. */
    default void setMetafields() {
        IEntityMappingWidget widget = getEntityMappingWidget();
        if (widget != null) {
            widget.setMetafields(getPredicateFields(), true, getValueFields(), getDialogTitle());
            widget.setShowApplyButton(canShowApplyButton());
        }
    }
}
