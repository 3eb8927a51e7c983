package com.talbero.framework.presentation.security;

import com.talbero.framework.presentation.util.UserAction;
import com.talbero.security.authorization.securable.ISecurableObject;

/** Stand-in for the host framework: a user action on a variform, as an object security decides on. */
public class SecurableActionElement implements ISecurableObject {
    private final UserAction _action;
    private final String _variformId;

    private SecurableActionElement(UserAction inAction, String inVariformId) {
        _action = inAction;
        _variformId = inVariformId;
    }

    public static SecurableActionElement valueOf(UserAction inAction, String inVariformId) {
        return new SecurableActionElement(inAction, inVariformId);
    }

    public UserAction getAction() {
        return _action;
    }

    public String getVariformId() {
        return _variformId;
    }
}
