package com.talbero.framework.presentation.variforms.providers;

import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.variforms.Form;

/**
 * Stand-in for the host framework: the registry of the form variforms by id (bean "Forms"). The
 * host reads them from its variform definitions, which do not ship here: no form is found.
 */
public class FormProvider {
    /** The form of that id; a form including others finds them through the provider given. */
    public Form findForm(RequestContext inContext, String inVariformId, FormProvider inProvider) {
        return null;
    }
}
