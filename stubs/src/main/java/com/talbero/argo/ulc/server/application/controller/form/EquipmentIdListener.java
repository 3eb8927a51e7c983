package com.talbero.argo.ulc.server.application.controller.form;

import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent;
import com.talbero.framework.util.ValueHolder;

/**
 * Stand-in for the host framework: listens to a desktop equipment id widget; when asked to, it
 * passes the values of the equipment of the entered id to populateAdditionalFields (see the
 * client-independent EquipmentIdListener).
 */
public class EquipmentIdListener extends AbstractCarinaFormValueListener {
    private final boolean _populateAdditionalFields;

    public EquipmentIdListener() {
        this(false, false);
    }

    public EquipmentIdListener(boolean inPopulateAdditionalFields, boolean inVerifyCheckDigit) {
        _populateAdditionalFields = inPopulateAdditionalFields;
    }

    protected void safeValueChanged(FormValueEvent inEvent) {
        ValueHolder values = com.talbero.argo.presentation.ui.event.listener.EquipmentIdListener.findEquipmentValues(
                inEvent.getFormWidgetSource().getValue());
        if (_populateAdditionalFields && values != null) {
            populateAdditionalFields(values);
        }
    }

    protected void populateAdditionalFields(ValueHolder inEquipmentValues) {
    }
}
