package com.talbero.framework.ulc.server.application.view;

/** Stand-in for the host framework: icons of the framework screens. */
public class FrameworkIcons {
    public static final IconId APPLY_16x16_NORMAL = IconId.getInstance("icons/apply-16x16.png");
    public static final IconId CANCEL_16x16_NORMAL = IconId.getInstance("icons/cancel-16x16.png");
    public static final IconId CREATE_16x16_NORMAL = IconId.getInstance("icons/create-16x16.png");
    public static final IconId DELETE_16x16_NORMAL = IconId.getInstance("icons/delete-16x16.png");
    public static final IconId INSPECT_16x16_NORMAL = IconId.getInstance("icons/inspect-16x16.png");
    public static final IconId NOTE_ADD_16x16_NORMAL = IconId.getInstance("icons/note-add-16x16.png");
    public static final IconId OK_16x16_NORMAL = IconId.getInstance("icons/ok-16x16.png");
}
