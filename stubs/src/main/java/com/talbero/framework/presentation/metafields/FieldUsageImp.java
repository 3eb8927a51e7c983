package com.talbero.framework.presentation.metafields;

import com.talbero.framework.metafields.GuiWidgetType;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.framework.presentation.util.DisplayMode;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the host framework: a field usage keeping its settings. */
public class FieldUsageImp implements FieldUsage {
    private final MetafieldId _metafieldId;
    private final Map<String, Object> _attributes = new HashMap<String, Object>();
    private DisplayMode _displayMode = DisplayMode.EDITABLE;
    private GuiWidgetType _widgetType;
    private boolean _required;
    private LovKey _lovKey;

    public FieldUsageImp(MetafieldId inMetafieldId) {
        _metafieldId = inMetafieldId;
    }

    public FieldUsageImp(MetafieldId inMetafieldId, RequestContext inRequestContext) {
        this(inMetafieldId);
    }

    public MetafieldId getMetafieldId() {
        return _metafieldId;
    }

    public DisplayMode getDisplayMode() {
        return _displayMode;
    }

    public void setDisplayMode(DisplayMode inDisplayMode) {
        _displayMode = inDisplayMode;
    }

    public GuiWidgetType getWidgetType() {
        return _widgetType;
    }

    public void setWidgetType(GuiWidgetType inWidgetType) {
        _widgetType = inWidgetType;
    }

    public boolean isRequired() {
        return _required;
    }

    public void setRequired(boolean inRequired) {
        _required = inRequired;
    }

    public LovKey getLovKey() {
        return _lovKey;
    }

    public void setLovKey(LovKey inLovKey) {
        _lovKey = inLovKey;
    }

    public Object getAttribute(String inName) {
        return _attributes.get(inName);
    }

    public void setAttribute(String inName, Object inValue) {
        _attributes.put(inName, inValue);
    }
}
