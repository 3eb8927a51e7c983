package com.talbero.framework.ulc.server.application.ui;

/** Stand-in for the host framework: the ulc form (declared; its members are still to be written). */
public class UlcForm {
}
