package com.talbero.framework.ulc.server.application.view.message;

/** Stand-in for the host framework: TODO. */
public class OptionDialog {
}
