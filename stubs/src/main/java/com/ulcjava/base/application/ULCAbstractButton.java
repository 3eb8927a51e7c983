package com.ulcjava.base.application;

import com.ulcjava.base.application.enabler.IEnabler;
import com.ulcjava.base.application.event.IActionListener;
import com.ulcjava.base.application.util.ULCIcon;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for ULC: a button keeping text, icon, enabler and action listeners; nothing is drawn. */
public class ULCAbstractButton extends ULCComponent {
    private String _text;
    private ULCIcon _icon;
    private IEnabler _enabler;
    private final List<IActionListener> _actionListeners = new ArrayList<IActionListener>();

    public ULCAbstractButton() {
    }

    public ULCAbstractButton(String inText) {
        _text = inText;
    }

    public String getText() {
        return _text;
    }

    public void setText(String inText) {
        _text = inText;
    }

    public ULCIcon getIcon() {
        return _icon;
    }

    public void setIcon(ULCIcon inIcon) {
        _icon = inIcon;
    }

    /**
     * The enabler is only stored here; ULC instead sets the button's enabled state from it.
     */
    public void setEnabler(IEnabler inEnabler) {
        _enabler = inEnabler;
    }

    public void addActionListener(IActionListener inListener) {
        _actionListeners.add(inListener);
    }

    public void removeActionListener(IActionListener inListener) {
        _actionListeners.remove(inListener);
    }

    public IActionListener[] getActionListeners() {
        return _actionListeners.toArray(new IActionListener[_actionListeners.size()]);
    }
}
