package com.talbero.framework.presentation.ui;

/** Stand-in for the host framework: TODO. */
public class FormButtonPlacementEnum {
}
