package com.talbero.framework.ulc.server.application.controller;

/** Stand-in for the host framework: a module registering its desktop commands. */
public interface IUiEntityCommandProvider {
    void register(IUiEntityCommandRegistry inRegistry);
}
