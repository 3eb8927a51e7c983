package com.talbero.framework.zk.view;

import org.zkoss.zul.Button;

/** Stand-in for the host framework: the web button behind a form button. */
public class ZButton extends Button {
}
