package com.talbero.argo.portal.context;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.scope.ScopeCoordinates;

import java.io.Serializable;

/** Stand-in for the host framework: the user context of an argo session, with the console (workstation) the user works at. */
public class ArgoUserContext extends UserContext {

    private String _consoleGkey;
    private boolean _consoleWindowShown;

    public ArgoUserContext(Serializable inUserGkey, String inUserId, ScopeCoordinates inScope) {
        super(inUserGkey, inUserId, inScope);
    }

    public String getConsoleGkey() {
        return _consoleGkey;
    }

    public void setConsoleGkey(String inConsoleGkey) {
        _consoleGkey = inConsoleGkey;
    }

    public boolean isConsoleWindowShown() {
        return _consoleWindowShown;
    }
}
