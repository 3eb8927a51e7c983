package com.talbero.framework.presentation.util;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/** Stand-in for the host framework: a named user action (one instance per name). */
public class UserAction implements Serializable {
    private static final ConcurrentMap<String, UserAction> ACTIONS = new ConcurrentHashMap<String, UserAction>();

    private final String _name;

    private UserAction(String inName) {
        _name = inName;
    }

    public static UserAction valueOf(String inName) {
        UserAction action = ACTIONS.get(inName);
        if (action == null) {
            ACTIONS.putIfAbsent(inName, new UserAction(inName));
            action = ACTIONS.get(inName);
        }
        return action;
    }

    public String getName() {
        return _name;
    }

    public String toString() {
        return _name;
    }
}
