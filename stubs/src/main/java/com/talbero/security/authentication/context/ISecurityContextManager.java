package com.talbero.security.authentication.context;

import com.talbero.security.apiobj.SecuritySessionID;

/** Stand-in for the host framework: gives the security context of a session (bean "securityContextManager"). */
public interface ISecurityContextManager {
  ISecurityContext getSecureContext(SecuritySessionID inSessionId);
}
