package com.talbero.argo.ulc.server.application.controller.form;

import com.talbero.community.ulc.server.application.view.SimpleInspectorPaneBuilder;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.ulc.server.application.view.panel.AbstractPanel;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.ulcjava.base.application.ULCComponent;

/**
 * Stand-in for the host framework: a tab of an inspector: the subclass builds its component on
 * first use and again on refresh; the flex field values given to it are added to a pane on request.
 */
public abstract class AbstractInspectorPanel extends AbstractPanel implements IInspectorPanel {
    private ValueHolder _flexFields;
    private PropertyKey _flexFieldGroup;

    protected abstract ULCComponent createComponent();

    public ULCComponent getComponent() {
        if (_component == null) {
            _component = createComponent();
        }
        return _component;
    }

    /** Builds the component again from fresh values. */
    public void refresh() {
        _component = getRefreshedComponent();
    }

    protected ULCComponent getRefreshedComponent() {
        return createComponent();
    }

    protected void setFlexFieldsByGroup(ValueHolder inFlexFields, PropertyKey inGroup) {
        _flexFields = inFlexFields;
        _flexFieldGroup = inGroup;
    }

    public void refreshFlexFields(ValueHolder inFlexFields) {
        _flexFields = inFlexFields;
    }

    /** Adds a row for each flex field value to the pane. */
    protected void setFlexFieldPane(SimpleInspectorPaneBuilder inPane) {
        if (_flexFields != null) {
            for (MetafieldId field : _flexFields.getFields()) {
                inPane.addFieldToPane(field, _flexFields);
            }
        }
    }
}
