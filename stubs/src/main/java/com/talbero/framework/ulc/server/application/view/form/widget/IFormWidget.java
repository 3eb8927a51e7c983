package com.talbero.framework.ulc.server.application.view.form.widget;

import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.event.IFormValueListener;
import com.talbero.framework.util.BizViolation;
import com.ulcjava.base.application.ULCComponent;

/** Stand-in for the host framework: a form widget of the desktop client (its component and label). */
public interface IFormWidget extends ICarinaWidget {
    ULCComponent getComponent();

    ULCComponent getLabel();

    void accept(AbstractFormWidgetVisitor inVisitor);

    void addFormValueListener(IFormValueListener inListener);

    void validate() throws BizViolation;

    void dispose();
}
