package com.talbero.framework.ulc.server.application.controller;

/** Stand-in for the host framework: TODO. */
public abstract class AbstractUiEntityCommand extends com.talbero.framework.ulc.server.application.controller.AbstractEntityCommand {
}
