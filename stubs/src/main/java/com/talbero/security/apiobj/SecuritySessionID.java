package com.talbero.security.apiobj;

import java.io.Serializable;

/** Stand-in for the host framework: the id of a user's security session. */
public class SecuritySessionID implements Serializable {
}
