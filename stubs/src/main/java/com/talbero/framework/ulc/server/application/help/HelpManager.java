package com.talbero.framework.ulc.server.application.help;

import com.talbero.framework.ulc.server.extension.ULCHelp;

/** Stand-in for the host framework: the online help of the desktop client. */
public class HelpManager {
    private static final ULCHelp HELP = new ULCHelp();

    public static ULCHelp getHelp() {
        return HELP;
    }
}
