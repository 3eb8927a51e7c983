package com.talbero.framework.web;

import com.talbero.framework.presentation.lovs.LovValue;
import com.talbero.framework.web.context.WebRequestContext;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the host framework: the mobile page manager (bean "JSFManager"): shared data by name; no list-of-values sources here. */
public class JSFManager {
  private final Map<String, Object> _sharedData = new ConcurrentHashMap<String, Object>();

  public Object getSharedData(String inName) {
    return _sharedData.get(inName);
  }

  public Collection<LovValue> getLovValues(WebRequestContext inContext, String inLovKey, String inMetafieldId) {
    return Collections.emptyList();
  }
}
