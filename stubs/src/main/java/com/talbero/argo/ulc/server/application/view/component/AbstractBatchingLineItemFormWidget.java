package com.talbero.argo.ulc.server.application.view.component;

import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidget;

/** Stand-in for the host framework: a widget editing the line items (rows) of an entity as one value. */
public abstract class AbstractBatchingLineItemFormWidget extends AbstractFormWidget {
    private final String _itemEntityName;

    protected AbstractBatchingLineItemFormWidget(FieldUsage inFieldUsage, String inItemEntityName, String inItemLabel,
                                                 String inAllItemsLabel, boolean inOpenInNewRowMode) {
        super(inFieldUsage);
        _itemEntityName = inItemEntityName;
    }
}
