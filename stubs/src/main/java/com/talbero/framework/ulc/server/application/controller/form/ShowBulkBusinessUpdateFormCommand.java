/*
 * Extends the business update form command with three things: a simple-form flag that is fixed at
 * true, a way to turn on one field's widget if the view has it, and access to the current request
 * context.
 */
package com.talbero.framework.ulc.server.application.controller.form;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;

/** Stand-in for the host framework: a business update form for several entities at once. */
public class ShowBulkBusinessUpdateFormCommand extends ShowBusinessUpdateFormCommand {
    public ShowBulkBusinessUpdateFormCommand(String inFormId, String inPostingApiName) {
        super(inFormId, inPostingApiName);
    }

    public ShowBulkBusinessUpdateFormCommand(String inFormId, String inPostingApiName, boolean inModal) {
        super(inFormId, inPostingApiName, inModal);
    }

    /** Whether the form is the simple one (all fields editable). */
    protected boolean applySimpleForm() {
        return true;
    }

    protected void permanentlyEnableField(MetafieldId inField, IMetafieldFormView inFormView) {
        IFormWidget widget = inFormView.getForm().getFormWidget(inField);
        if (widget != null) {
            widget.setEnabled(true);
        }
    }

    public UlcRequestContext getUlcRequestContext() {
        return UlcRequestContextFactory.currentUlcRequestContext();
    }
}
