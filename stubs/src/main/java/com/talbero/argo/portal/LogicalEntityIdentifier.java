package com.talbero.argo.portal;

import com.talbero.argo.business.atoms.LogicalEntityEnum;

import java.io.Serializable;

/** Stand-in for the host framework: names a logical entity (unit, booking...) by its kind and primary key. */
public class LogicalEntityIdentifier implements Serializable {

    private final Serializable _gkey;
    private final LogicalEntityEnum _logicalEntityType;

    public LogicalEntityIdentifier(Serializable inGkey, LogicalEntityEnum inLogicalEntityType) {
        _gkey = inGkey;
        _logicalEntityType = inLogicalEntityType;
    }

    public Serializable getGkey() {
        return _gkey;
    }

    public LogicalEntityEnum getLogicalEntityType() {
        return _logicalEntityType;
    }
}
