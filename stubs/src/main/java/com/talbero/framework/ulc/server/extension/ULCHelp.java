package com.talbero.framework.ulc.server.extension;

import com.ulcjava.base.application.ULCButton;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the host framework: online help; it keeps which help topic each button opens. */
public class ULCHelp {
    private final Map<ULCButton, String> _topics = new HashMap<ULCButton, String>();

    public void enableHelpOnButton(ULCButton inButton, String inHelpId) {
        _topics.put(inButton, inHelpId);
    }
}
