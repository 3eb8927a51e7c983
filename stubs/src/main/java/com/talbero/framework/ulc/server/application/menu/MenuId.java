package com.talbero.framework.ulc.server.application.menu;

/** Stand-in for the host framework: the id of a menu node of the desktop client. */
public class MenuId {
    private final String _id;

    private MenuId(String inId) {
        _id = inId;
    }

    public static MenuId getInstance(String inId) {
        return new MenuId(inId);
    }

    public String getId() {
        return _id;
    }
}
