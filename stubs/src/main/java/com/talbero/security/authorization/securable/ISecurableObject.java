package com.talbero.security.authorization.securable;

/** Stand-in for the host framework: something whose use is secured (an action, an entity instance). */
public interface ISecurableObject {
}
