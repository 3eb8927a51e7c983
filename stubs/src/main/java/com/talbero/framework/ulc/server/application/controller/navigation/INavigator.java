package com.talbero.framework.ulc.server.application.controller.navigation;

/** Stand-in for the host framework: TODO. */
public interface INavigator {
}
