package com.talbero.framework.ulc.server.application.ui;

/** Stand-in for the host framework: TODO. */
public class UlcForm {
}
