package com.talbero.framework.ulc.server.application.controller.listener;

/** Stand-in for the host framework: TODO. */
public abstract class AbstractCarinaFocusListener {
}
