package com.talbero.framework.ulc.server.extension;

/** Stand-in for the host framework: TODO. */
public class ULCLinkLabel extends com.ulcjava.base.application.ULCLabel {
}
