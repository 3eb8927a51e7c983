package com.talbero.framework.ulc.server.application.controller.search;

/** Stand-in for the host framework: TODO. */
public class ExecuteFilterSearchEntityCommand extends com.talbero.framework.ulc.server.application.controller.AbstractEntityCommand {
}
