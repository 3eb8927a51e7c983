package com.talbero.framework.ulc.server.application.controller;

/** Stand-in for the host framework: makes a new command each time one is asked for. */
public abstract class AbstractUiEntityCommandFactory {
    public abstract IUiEntityCommand create();
}
