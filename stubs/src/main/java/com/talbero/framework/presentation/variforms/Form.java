package com.talbero.framework.presentation.variforms;

/** Stand-in for the host framework: TODO. */
public class Form {
}
