package com.talbero.framework.zk.view;

/** Stand-in for the host framework: the button (declared; its members are still to be written). */
public class ZButton {
}
