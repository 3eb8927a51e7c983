package com.talbero.framework.ulc.server.application.controller.table;

/** Stand-in for the host framework: the default table action descriptions (declared; its members are still to be written). */
public class DefaultTableActionDescriptions {
}
