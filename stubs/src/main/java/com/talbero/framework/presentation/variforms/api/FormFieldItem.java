package com.talbero.framework.presentation.variforms.api;

/** Stand-in for the host framework: the form field item (declared; its members are still to be written). */
public class FormFieldItem {
}
