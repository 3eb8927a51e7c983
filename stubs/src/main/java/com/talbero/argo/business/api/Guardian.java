package com.talbero.argo.business.api;

/** Stand-in for the host framework: marks an entity that guards a flag (the flag was applied on its behalf). */
public interface Guardian {
}
