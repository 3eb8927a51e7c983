package com.talbero.argo.ulc.server.application.view.component;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCComponent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the host framework: a widget editing the line items (rows) of an entity as one
 * value: a widget per field of a line item, laid out by the subclass's layout, with the buttons
 * posting a new row and deleting a row (nothing is drawn).
 */
public abstract class AbstractBatchingLineItemFormWidget extends AbstractFormWidget {
    private final Map<MetafieldId, IFormWidget> _itemWidgets = new LinkedHashMap<MetafieldId, IFormWidget>();
    private final ULCButton _postNewRowButton;
    private final ULCButton _deleteRowButton;

    protected AbstractBatchingLineItemFormWidget(FieldUsage inFieldUsage, String inItemEntityName, String inItemLabel,
                                                 String inAllItemsLabel, boolean inOpenInNewRowMode) {
        super(inFieldUsage);
        _postNewRowButton = new ULCButton(inItemLabel);
        _deleteRowButton = new ULCButton(inAllItemsLabel);
    }

    /** The fields of a line item. */
    protected abstract MetafieldIdList getFormFields();

    protected abstract ILayoutStrategy createLayout();

    protected IFormWidget createWidgetForField(MetafieldId inMetafieldId) {
        return ViewHelper.createDefaultWidget(inMetafieldId);
    }

    protected ULCComponent createComponent() {
        for (MetafieldId field : getFormFields()) {
            _itemWidgets.put(field, createWidgetForField(field));
        }
        ULCBoxPane pane = new ULCBoxPane(false);
        pane.add(ULCBoxPane.BOX_EXPAND_EXPAND, createLayout().layout(_itemWidgets));
        pane.add(ULCBoxPane.BOX_RIGHT_CENTER, _postNewRowButton);
        pane.add(ULCBoxPane.BOX_RIGHT_CENTER, _deleteRowButton);
        return pane;
    }

    protected IFormWidget getFormWidget(MetafieldId inField) {
        getComponent();
        return _itemWidgets.get(inField);
    }

    public void setEnabled(boolean inEnabled) {
        super.setEnabled(inEnabled);
        enableWidgets(inEnabled);
    }

    protected void enableWidgets(boolean inEnableWidgets) {
        for (IFormWidget widget : _itemWidgets.values()) {
            widget.setEnabled(inEnableWidgets);
        }
        _postNewRowButton.setEnabled(inEnableWidgets);
        _deleteRowButton.setEnabled(inEnableWidgets);
    }

    protected void disablePostNewRowButton() {
        _postNewRowButton.setEnabled(false);
    }

    protected void disableDeleteRowButton() {
        _deleteRowButton.setEnabled(false);
    }

    /** Tells this widget's value listeners of a change in a line item. */
    protected void notifyListeners(FormValueEvent inEvent) {
        fireValueChanged(inEvent.getOldValue());
    }
}
