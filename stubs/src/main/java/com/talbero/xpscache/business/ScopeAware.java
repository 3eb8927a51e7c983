package com.talbero.xpscache.business;

import com.talbero.argo.business.model.N4ScopeAware;
import com.talbero.xpscache.business.api.IScopeAware;

/** Stand-in for the host framework: the scope coordinates of the yards (bean "scopeAware"); XPS keeps none here, so loading them does nothing. */
public class ScopeAware implements IScopeAware, N4ScopeAware {

  public void loadCoordinates() {
  }
}
