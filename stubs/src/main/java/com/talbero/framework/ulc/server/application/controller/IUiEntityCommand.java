package com.talbero.framework.ulc.server.application.controller;

import com.talbero.framework.presentation.command.IEntityCommand;

/** Stand-in for the host framework: a desktop command run on entities (menu entries, buttons). */
public interface IUiEntityCommand extends IEntityCommand {
}
