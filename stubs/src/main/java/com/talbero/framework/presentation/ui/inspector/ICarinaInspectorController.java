package com.talbero.framework.presentation.ui.inspector;

import com.talbero.framework.metafields.MetafieldId;

import java.util.Map;

/** Stand-in for the host framework: the controller of an entity inspector: its attributes and the values of the inspected entities. */
public interface ICarinaInspectorController {
    Object getAttribute(String inName);

    void setAttributes(Map<String, Object> inAttributes);

    Object getFieldValueBelongingToEntity(String inEntityName, MetafieldId inField);

    IInspectorLayoutStrategy getLayoutStrategy();
}
