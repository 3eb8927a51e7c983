package com.talbero.framework.portal.context.call;

/** Stand-in for the host framework: attributes that describe the current call (e.g. the action it performs). */
public interface ICallingContext {

  void setAttribute(String inName, String inValue);
}
