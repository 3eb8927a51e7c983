package com.talbero.framework.presentation.variforms.providers;

import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.VariformDefinitions;

/** Stand-in for the host framework: the registry of the form variforms by id (bean "Forms"), read from the module's variform definitions. */
public class FormProvider {
    /** The form of that id; a form including others finds them through the provider given. */
    public Form findForm(RequestContext inContext, String inVariformId, FormProvider inProvider) {
        return VariformDefinitions.findForm(inVariformId);
    }
}
