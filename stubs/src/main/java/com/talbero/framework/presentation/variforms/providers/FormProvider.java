package com.talbero.framework.presentation.variforms.providers;

import com.talbero.framework.presentation.variforms.Form;

/**
 * Stand-in for the host framework: the registry of the form variforms by id (bean "Forms"). The
 * host reads them from its variform definitions, which do not ship here: no form is found.
 */
public class FormProvider {
    public Form findForm(String inVariformId) {
        return null;
    }
}
