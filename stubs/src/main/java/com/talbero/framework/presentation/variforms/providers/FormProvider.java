package com.talbero.framework.presentation.variforms.providers;

/** Stand-in for the host framework: TODO. */
public class FormProvider {
}
