package com.talbero.framework.portal.context.call;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the host framework: the "callingContextManager" bean: one calling context (a map of attributes) per thread. */
public class CallingContextManager implements ICallingContextManager {

  private static final ThreadLocal<ICallingContext> CONTEXT = new ThreadLocal<ICallingContext>() {
    protected ICallingContext initialValue() {
      final Map<String, String> attributes = new HashMap<String, String>();
      return new ICallingContext() {
        public void setAttribute(String inName, String inValue) {
          attributes.put(inName, inValue);
        }
      };
    }
  };

  public ICallingContext getContext() {
    return CONTEXT.get();
  }
}
