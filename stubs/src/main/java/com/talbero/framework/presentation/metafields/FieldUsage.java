package com.talbero.framework.presentation.metafields;

import com.talbero.framework.metafields.GuiWidgetType;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.framework.presentation.util.DisplayMode;

/** Stand-in for the host framework: how a form uses a field (widget type, display mode, required, attributes). */
public interface FieldUsage {
    MetafieldId getMetafieldId();

    DisplayMode getDisplayMode();

    GuiWidgetType getWidgetType();

    boolean isRequired();

    LovKey getLovKey();

    Object getAttribute(String inName);

    void setAttribute(String inName, Object inValue);
}
