package com.talbero.framework.ulc.server.application.controller.search;

/** Stand-in for the host framework: TODO. */
public class ShowFilterInTableViewEntityCommand extends com.talbero.framework.ulc.server.application.controller.AbstractEntityCommand {
}
