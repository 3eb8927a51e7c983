package com.talbero.framework.ulc.server.application.view;

/** Stand-in for the host framework: a desktop icon by resource name. */
public class IconId extends com.talbero.framework.presentation.view.IconId {
    private IconId(String inName) {
        super(inName);
    }

    public static IconId getInstance(String inName) {
        return new IconId(inName);
    }
}
