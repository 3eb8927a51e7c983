package com.talbero.framework.web;

import com.talbero.framework.presentation.lovs.Lov;
import com.talbero.framework.presentation.lovs.LovValue;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.web.context.WebRequestContext;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the host framework: the mobile page manager (bean "JSFManager"): shared data by name; the entries of a list of values from the request's list-of-values factory. */
public class JSFManager {
  private final Map<String, Object> _sharedData = new ConcurrentHashMap<String, Object>();

  public Object getSharedData(String inName) {
    return _sharedData.get(inName);
  }

  public Collection<LovValue> getLovValues(WebRequestContext inContext, String inLovKey, String inMetafieldId) {
    Lov lov = inContext.getLovFactory().fetchLov(LovKeyFactory.valueOf(inLovKey), inContext);
    return lov == null ? Collections.<LovValue>emptyList() : lov.getCollection(inContext, null);
  }
}
