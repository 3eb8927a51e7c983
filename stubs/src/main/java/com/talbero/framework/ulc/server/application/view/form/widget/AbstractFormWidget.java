package com.talbero.framework.ulc.server.application.view.form.widget;

import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.ui.CarinaWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent;
import com.talbero.framework.ulc.server.application.view.form.widget.event.IFormValueListener;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCLabel;
import com.ulcjava.base.application.ULCTextField;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host framework: a desktop form widget: the value and state of CarinaWidget,
 * a component (made once by createComponent) and a label; value listeners are told as there.
 */
public abstract class AbstractFormWidget extends CarinaWidget implements IFormWidget {
    private final List<IFormValueListener> _listeners = new ArrayList<IFormValueListener>();
    private ULCComponent _component;
    private ULCLabel _label;

    protected AbstractFormWidget(FieldUsage inFieldUsage) {
        super(inFieldUsage);
    }

    protected ULCComponent createComponent() {
        return new ULCTextField();
    }

    public ULCComponent getComponent() {
        if (_component == null) {
            _component = createComponent();
        }
        return _component;
    }

    public ULCComponent getLabel() {
        if (_label == null) {
            _label = new ULCLabel(getMetafieldId() == null ? null : getMetafieldId().getFieldId());
        }
        return _label;
    }

    public void setEnabled(boolean inEnabled) {
        super.setEnabled(inEnabled);
        getComponent().setEnabled(inEnabled);
    }

    public void setVisible(boolean inVisible) {
        super.setVisible(inVisible);
        getComponent().setVisible(inVisible);
    }

    public void accept(AbstractFormWidgetVisitor inVisitor) {
        inVisitor.visit(this);
    }

    public void addFormValueListener(IFormValueListener inListener) {
        _listeners.add(inListener);
    }

    protected void fireValueChanged(Object inOldValue) {
        super.fireValueChanged(inOldValue);
        for (IFormValueListener listener : new ArrayList<IFormValueListener>(_listeners)) {
            listener.valueChanged(new FormValueEvent(this, inOldValue));
        }
    }

    /** A required widget must have a value. */
    public void validate() throws BizViolation {
        Object value = getValue();
        if (isRequired() && (value == null || "".equals(value))) {
            throw BizViolation.createFieldViolation(PropertyKeyFactory.valueOf("VALIDATION__REQUIRED_FIELD"), null, getMetafieldId(), value);
        }
    }

    public void dispose() {
        _listeners.clear();
    }
}
