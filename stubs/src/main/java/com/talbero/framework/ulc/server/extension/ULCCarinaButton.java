package com.talbero.framework.ulc.server.extension;

/** Stand-in for the host framework: TODO. */
public class ULCCarinaButton extends com.ulcjava.base.application.ULCButton {
}
