package com.talbero.framework.ulc.server.application.controller.table;

/** Stand-in for the host framework: the refresh table entity command (declared; its members are still to be written). */
public abstract class RefreshTableEntityCommand extends com.talbero.framework.ulc.server.application.controller.AbstractEntityCommand {
}
