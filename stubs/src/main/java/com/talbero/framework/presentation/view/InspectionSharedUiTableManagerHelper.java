package com.talbero.framework.presentation.view;

import java.io.Serializable;
import java.util.Map;

/** Stand-in for the host framework: reads the inspected entity from a table manager's attributes. */
public class InspectionSharedUiTableManagerHelper {
    private final Map<String, Object> _attributes;

    public InspectionSharedUiTableManagerHelper(Map<String, Object> inAttributes) {
        _attributes = inAttributes;
    }

    public Serializable getBaseEntityGkey() {
        return (Serializable) _attributes.get("baseEntityGkey");
    }
}
