package com.talbero.argo.presentation.controller;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.IPresentationHelper;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import org.apache.log4j.Logger;

/**
 * Stand-in for the host framework: a form entering a unit's digits and submitting them to an
 * API; its message line is logged (nothing is drawn).
 */
public abstract class AbstractShowUnitDigitsFormController extends ArgoDefaultFormController {
    private static final Logger LOGGER = Logger.getLogger(AbstractShowUnitDigitsFormController.class);

    protected AbstractShowUnitDigitsFormController() {
    }

    protected AbstractShowUnitDigitsFormController(RequestContext inRequestContext, IPresentationHelper inPresentationHelper) {
        super(inRequestContext, inPresentationHelper);
    }

    /** Shows the value in the field's widget. */
    public void assignField(MetafieldId inField, Object inValue) {
        ICarinaWidget widget = getFormWidget(inField);
        if (widget != null) {
            setWidgetValue(widget, inValue);
        }
    }

    /** Puts the focus on the field's widget; there is no focus without a screen. */
    public void focusOnField(MetafieldId inField) {
    }

    public void setSuccessMsg(String inMessage) {
        LOGGER.info(inMessage);
    }

    public void setErrorMsg(String inMessage) {
        LOGGER.warn(inMessage);
    }

    public String extractErrorMessage(BizResponse inResponse) {
        return FrameworkPresentationUtils.extractErrorMessage(inResponse);
    }

    public MetafieldId extractFailedField(BizResponse inResponse) {
        return FrameworkPresentationUtils.extractFailedField(inResponse);
    }
}
