package com.talbero.framework.ulc.server.application.controller.navigation;

import com.talbero.framework.ulc.server.application.navigation.DynamicNavigation;

/** Stand-in for the host framework: opens panels in the desktop client's work area. */
public interface INavigator {
    void openPanel(DynamicNavigation inNavigation);
}
