package com.talbero.external.argo;

import com.talbero.external.framework.AbstractExtensionCallback;

import java.util.Map;

/** Stand-in for the host framework: the base of customer code run as a background job. */
public abstract class AbstractGroovyJobCodeExtension extends AbstractExtensionCallback {
  public abstract void execute(Map inParameters);
}
