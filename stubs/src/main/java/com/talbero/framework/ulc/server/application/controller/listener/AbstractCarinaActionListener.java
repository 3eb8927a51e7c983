package com.talbero.framework.ulc.server.application.controller.listener;

/** Stand-in for the host framework: the carina action listener (declared; its members are still to be written). */
public abstract class AbstractCarinaActionListener {
}
