package com.talbero.framework.ulc.server.extension;

import com.ulcjava.base.application.ULCLabel;
import com.ulcjava.base.application.event.IActionListener;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the host framework: a label acting as a link; it keeps its action listeners. */
public class ULCLinkLabel extends ULCLabel {
    private final List<IActionListener> _listeners = new ArrayList<IActionListener>();

    public ULCLinkLabel(String inText) {
        super(inText);
    }

    public void addActionListener(IActionListener inListener) {
        _listeners.add(inListener);
    }
}
