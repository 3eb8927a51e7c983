package com.talbero.framework.util.message;

import com.talbero.framework.util.internationalization.PropertyKey;

import java.util.Collection;

/** Stand-in for the host framework: the error keys a request may override. */
public interface IErrorOverrides {

  Collection<PropertyKey> getOverrideableErrorKeys();
}
