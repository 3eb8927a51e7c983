package com.talbero.framework.ulc.server.application.help;

/** Stand-in for the host framework: TODO. */
public class HelpManager {
}
