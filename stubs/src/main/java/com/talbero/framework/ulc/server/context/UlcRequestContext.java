package com.talbero.framework.ulc.server.context;

import com.talbero.framework.presentation.context.StandAloneTestPresentationRequestContext;
import com.talbero.framework.ulc.server.application.view.form.widget.factory.AbstractFormWidgetFactory;

/**
 * Stand-in for the host framework: the request context of the desktop client (see the stand-alone one); its widget factory
 * ("carinaWidgetFactory") makes the desktop widgets, so a form controller run on the desktop works on widgets its form view shows.
 */
public class UlcRequestContext extends StandAloneTestPresentationRequestContext {
    public Object getBean(String inBeanId) {
        return "carinaWidgetFactory".equals(inBeanId) ? new AbstractFormWidgetFactory() {
        } : super.getBean(inBeanId);
    }
}
