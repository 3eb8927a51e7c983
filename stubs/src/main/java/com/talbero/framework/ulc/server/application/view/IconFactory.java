package com.talbero.framework.ulc.server.application.view;

/** Stand-in for the host framework: TODO. */
public class IconFactory {
}
