/*
 * Keeps the document-provided audit fields of an import delivery order in step with its checkbox.
 * configure attaches a value listener to the is-doc-provided widget. Each change then stamps or
 * clears who provided the document and when.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.inventory.InventoryField;

import java.util.Date;

public class ImportDeliveryOrderFormController extends FormController {

    @Override
    protected void configure() {
        super.configure();
        ICarinaWidget isDocProvidedFormWidget = getFormWidget(InventoryField.IDO_IS_DOC_PROVIDED);
        if (isDocProvidedFormWidget != null) {
            isDocProvidedFormWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                protected void safeValueChanged(CarinaFormValueEvent inEvent) {
                    // The widgets are looked up again on every change rather than captured when
                    // configure runs. Any widget the form lacks is skipped.
                    ICarinaWidget isDocProvidedFormWidget = getFormWidget(InventoryField.IDO_IS_DOC_PROVIDED);
                    if (isDocProvidedFormWidget != null) {
                        Boolean isDocProvided = (Boolean) isDocProvidedFormWidget.getValue();
                        ICarinaWidget docProvidedByFormWidget = getFormWidget(InventoryField.IDO_DOC_PROVIDED_BY);
                        ICarinaWidget docProvidedDateFormWidget = getFormWidget(InventoryField.IDO_DOC_PROVIDED_DATE);
                        // The Boolean is unboxed here, so the checkbox value must be non-null
                        // whenever the listener fires.
                        if (isDocProvided) {
                            if (docProvidedByFormWidget != null) {
                                // Checking the box records the current user's id and the current
                                // time. Unchecking it clears both fields. Both widgets are set
                                // with true as the second argument.
                                docProvidedByFormWidget.setValue(FrameworkPresentationUtils.getUserContext().getUserId(), true);
                            }
                            if (docProvidedDateFormWidget != null) {
                                docProvidedDateFormWidget.setValue(new Date(), true);
                            }
                        } else {
                            if (docProvidedByFormWidget != null) {
                                docProvidedByFormWidget.setValue(null, true);
                            }
                            if (docProvidedDateFormWidget != null) {
                                docProvidedDateFormWidget.setValue(null, true);
                            }
                        }
                    }
                }
            });
        }
    }

}
