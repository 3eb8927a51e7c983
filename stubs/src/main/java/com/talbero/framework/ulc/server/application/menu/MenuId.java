package com.talbero.framework.ulc.server.application.menu;

/** Stand-in for the host framework: TODO. */
public class MenuId {
}
