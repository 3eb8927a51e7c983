package com.talbero.framework.presentation.form;

/** Stand-in for the host framework: TODO. */
public class ApiNameDeleteSubmitter {
}
