package com.talbero.framework.presentation.util;

/** Stand-in for the host framework: the framework's user actions. */
public class FrameworkUserActions {
    public static final UserAction APPLY = UserAction.valueOf("APPLY");
    public static final UserAction CANCEL = UserAction.valueOf("CANCEL");
    public static final UserAction CLEAR = UserAction.valueOf("CLEAR");
    public static final UserAction CREATE = UserAction.valueOf("CREATE");
    public static final UserAction DELETE = UserAction.valueOf("DELETE");
    public static final UserAction EXECUTE = UserAction.valueOf("EXECUTE");
    public static final UserAction FILTER_SEARCH = UserAction.valueOf("FILTER_SEARCH");
    public static final UserAction HELP = UserAction.valueOf("HELP");
    public static final UserAction QUERY = UserAction.valueOf("QUERY");
    public static final UserAction SELECT_ACTION = UserAction.valueOf("SELECT_ACTION");
    public static final UserAction SELECT_DISPLAY = UserAction.valueOf("SELECT_DISPLAY");
    public static final UserAction UPDATE = UserAction.valueOf("UPDATE");
    public static final UserAction VIEW = UserAction.valueOf("VIEW");
}
