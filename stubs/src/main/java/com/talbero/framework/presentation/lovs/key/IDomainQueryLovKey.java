package com.talbero.framework.presentation.lovs.key;

/** Stand-in for the host framework: TODO. */
public interface IDomainQueryLovKey extends com.talbero.framework.presentation.lovs.key.LovKey {
}
