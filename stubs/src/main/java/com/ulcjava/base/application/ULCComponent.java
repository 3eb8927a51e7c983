package com.ulcjava.base.application;

import com.ulcjava.base.application.border.ULCAbstractBorder;
import com.ulcjava.base.application.event.FocusEvent;
import com.ulcjava.base.application.event.IFocusListener;
import com.ulcjava.base.application.util.Color;
import com.ulcjava.base.application.util.Dimension;
import com.ulcjava.base.application.util.Font;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for ULC: a component that keeps its state (name, enabled, visible, look) headless; nothing is drawn. */
public class ULCComponent {
    private String _name;
    private boolean _enabled = true;
    private boolean _visible = true;
    private boolean _opaque = true;
    private Dimension _preferredSize;
    private Font _font;
    private Color _foreground;
    private ULCAbstractBorder _border;
    private String _toolTipText;
    private final List<IFocusListener> _focusListeners = new ArrayList<IFocusListener>();

    public String getName() {
        return _name;
    }

    public void setName(String inName) {
        _name = inName;
    }

    public boolean isEnabled() {
        return _enabled;
    }

    public void setEnabled(boolean inEnabled) {
        _enabled = inEnabled;
    }

    public boolean isVisible() {
        return _visible;
    }

    public void setVisible(boolean inVisible) {
        _visible = inVisible;
    }

    public void setOpaque(boolean inOpaque) {
        _opaque = inOpaque;
    }

    public Dimension getPreferredSize() {
        return _preferredSize;
    }

    public void setPreferredSize(Dimension inSize) {
        _preferredSize = inSize;
    }

    public void setFont(Font inFont) {
        _font = inFont;
    }

    public void setForeground(Color inColor) {
        _foreground = inColor;
    }

    public Color getForeground() {
        return _foreground;
    }

    public void setBorder(ULCAbstractBorder inBorder) {
        _border = inBorder;
    }

    public void setToolTipText(String inText) {
        _toolTipText = inText;
    }

    /** Asks for the keyboard focus; there is none without a screen. */
    public void requestFocus() {
    }

    /**
     * Listeners are only stored in this stub and never called, unlike ULC, which tells them when
     * the component gains or loses focus.
     */
    public void addFocusListener(IFocusListener inListener) {
        _focusListeners.add(inListener);
    }
}
