package com.talbero.framework.ulc.server.application.navigation;

/** Stand-in for the host framework: a panel opened at run time: its id, title and controller. */
public class DynamicNavigation {
    private final NavigationId _id;
    private final String _title;
    private final Object _controller;

    private DynamicNavigation(NavigationId inId, String inTitle, Object inController) {
        _id = inId;
        _title = inTitle;
        _controller = inController;
    }

    public static DynamicNavigation create(NavigationId inId, String inTitle, Object inController) {
        return new DynamicNavigation(inId, inTitle, inController);
    }

    public Object getController() {
        return _controller;
    }
}
