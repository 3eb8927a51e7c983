package com.talbero.extension.type;

/** Stand-in for the host framework: the id of a kind of extension. */
public interface IExtensionTypeId {
  String getTypeId();
}
