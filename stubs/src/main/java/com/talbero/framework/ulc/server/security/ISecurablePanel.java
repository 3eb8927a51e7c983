package com.talbero.framework.ulc.server.security;

import com.talbero.security.authorization.securable.ISecurableObject;

/** Stand-in for the host framework: a panel shown only to users allowed to see its secured object. */
public interface ISecurablePanel {
    ISecurableObject getSecuredObject();
}
