package com.talbero.framework.ulc.server.application.controller;

/** Stand-in for the host framework: TODO. */
public abstract class AbstractUiEntityCommandFactory {
}
