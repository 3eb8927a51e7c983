package com.talbero.framework.presentation.metafields;

import com.talbero.framework.presentation.util.DisplayMode;

/** Stand-in for the host framework: a field usage whose display mode can be set over the one it wraps. */
public class OverriddenFieldUsage extends DelegatingFieldUsage {
    private DisplayMode _displayMode;

    public OverriddenFieldUsage(FieldUsage inDelegate) {
        super(inDelegate);
    }

    public DisplayMode getDisplayMode() {
        return _displayMode != null ? _displayMode : super.getDisplayMode();
    }

    public void setDisplayMode(DisplayMode inDisplayMode) {
        _displayMode = inDisplayMode;
    }
}
