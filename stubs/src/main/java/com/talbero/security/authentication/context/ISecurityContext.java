package com.talbero.security.authentication.context;

import org.springframework.security.context.SecurityContext;

/** Stand-in for the host framework: the security context of a user's session. */
public interface ISecurityContext extends SecurityContext {
}
