package com.talbero.framework.ulc.server.extension;

import com.ulcjava.base.application.ULCDialog;

/** Stand-in for the host framework: the desktop client's dialog (a ULC dialog). */
public class ULCCarinaDialog extends ULCDialog {
}
