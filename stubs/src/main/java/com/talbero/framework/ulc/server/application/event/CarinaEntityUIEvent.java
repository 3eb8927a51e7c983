package com.talbero.framework.ulc.server.application.event;

import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.util.UserAction;

import java.io.Serializable;

/** Stand-in for the host framework: entities were created, changed or deleted (any client). */
public class CarinaEntityUIEvent extends CarinaUIEvent {
    private final UserAction _action;
    private final String _entityName;
    private final Serializable[] _primaryKeys;

    public CarinaEntityUIEvent(Object inSource, UserAction inAction, String inEntityName, Serializable[] inPrimaryKeys) {
        super(inSource);
        _action = inAction;
        _entityName = inEntityName;
        _primaryKeys = inPrimaryKeys;
    }

    public UserAction getAction() {
        return _action;
    }

    public String getEntityName() {
        return _entityName;
    }

    public Serializable[] getPrimaryKeys() {
        return _primaryKeys;
    }
}
