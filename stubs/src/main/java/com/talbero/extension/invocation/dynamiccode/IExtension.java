package com.talbero.extension.invocation.dynamiccode;

import java.io.Serializable;

/** Stand-in for the host framework: an extension found for a name; its instance is the customer code object the wiring gives. */
public interface IExtension {
  Serializable getUniqueKey();

  Object getInstance();
}
