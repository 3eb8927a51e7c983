package com.talbero.framework.ulc.server.application.navigation;

/** Stand-in for the host framework: the id of a navigation node (a screen of the desktop client). */
public class NavigationId {
    private final String _id;

    private NavigationId(String inId) {
        _id = inId;
    }

    public static NavigationId getInstance(String inId) {
        return new NavigationId(inId);
    }

    public String getId() {
        return _id;
    }

    public boolean equals(Object inOther) {
        return inOther instanceof NavigationId && _id.equals(((NavigationId) inOther)._id);
    }

    public int hashCode() {
        return _id.hashCode();
    }
}
