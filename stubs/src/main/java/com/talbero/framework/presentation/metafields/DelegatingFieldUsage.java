package com.talbero.framework.presentation.metafields;

import com.talbero.framework.metafields.GuiWidgetType;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.framework.presentation.util.DisplayMode;

/** Stand-in for the host framework: a field usage passing everything to another; subclasses override parts. */
public class DelegatingFieldUsage implements FieldUsage {
    private final FieldUsage _delegate;

    public DelegatingFieldUsage(FieldUsage inDelegate) {
        _delegate = inDelegate;
    }

    public MetafieldId getMetafieldId() {
        return _delegate.getMetafieldId();
    }

    public DisplayMode getDisplayMode() {
        return _delegate.getDisplayMode();
    }

    public GuiWidgetType getWidgetType() {
        return _delegate.getWidgetType();
    }

    public boolean isRequired() {
        return _delegate.isRequired();
    }

    public LovKey getLovKey() {
        return _delegate.getLovKey();
    }

    public Object getAttribute(String inName) {
        return _delegate.getAttribute(inName);
    }

    public void setAttribute(String inName, Object inValue) {
        _delegate.setAttribute(inName, inValue);
    }
}
