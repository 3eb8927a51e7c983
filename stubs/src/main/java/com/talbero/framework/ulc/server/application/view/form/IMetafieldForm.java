package com.talbero.framework.ulc.server.application.view.form;

/** Stand-in for the host framework: TODO. */
public interface IMetafieldForm {
}
