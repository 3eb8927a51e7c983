package com.talbero.framework.ulc.server.application.controller;

import com.talbero.framework.presentation.util.UserAction;

/** Stand-in for the host framework: the desktop commands by user action. */
public interface IUiEntityCommandRegistry {
    void put(UserAction inAction, AbstractUiEntityCommandFactory inFactory);

    IUiEntityCommand get(UserAction inAction);
}
