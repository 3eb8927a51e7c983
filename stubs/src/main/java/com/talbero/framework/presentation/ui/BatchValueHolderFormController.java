package com.talbero.framework.presentation.ui;

/** Stand-in for the host framework: TODO. */
public class BatchValueHolderFormController extends com.talbero.framework.presentation.ui.FormController {
}
