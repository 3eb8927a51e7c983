package com.talbero.framework.metafields;

/** Stand-in for the host framework: how a field shows in a table; only named by the module (no member is used). */
public class GuiTableEntry {
}
