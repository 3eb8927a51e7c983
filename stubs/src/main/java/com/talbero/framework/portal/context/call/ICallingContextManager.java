package com.talbero.framework.portal.context.call;

/** Stand-in for the host framework: gives the calling context of the current thread. */
public interface ICallingContextManager {

  ICallingContext getContext();
}
