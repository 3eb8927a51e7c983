package com.talbero.framework.web.context;

import com.talbero.framework.presentation.context.StandAloneTestPresentationRequestContext;
import com.talbero.framework.presentation.variforms.providers.FormProvider;

/** Stand-in for the host framework: the context of a mobile web request: a request context (thread's user, beans of the wiring) with the form provider. */
public class WebRequestContext extends StandAloneTestPresentationRequestContext {

  public FormProvider getFormProvider() {
    return (FormProvider) getBean("formProvider");
  }
}
