package com.talbero.framework.util.attributes;

import java.util.Map;

/** Stand-in for the host framework: something that carries named attributes (forms, commands). */
public interface IAttributeHolder {

  Object getAttribute(String inName);

  Map getAttributes();
}
