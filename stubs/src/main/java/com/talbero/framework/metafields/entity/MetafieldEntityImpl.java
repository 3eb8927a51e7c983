package com.talbero.framework.metafields.entity;

/** Stand-in for the host framework: an entity's dictionary entry: its class and whether code and model extensions apply to it. */
public class MetafieldEntityImpl implements MetafieldEntity {

  private final String _className;
  private boolean _codeExtensionSupport = true;
  private boolean _supportsModelExtensions = true;

  public MetafieldEntityImpl(String inClassName) {
    _className = inClassName;
  }

  public String getClassName() {
    return _className;
  }

  public boolean supportsCodeExtensions() {
    return _codeExtensionSupport;
  }

  public void setCodeExtensionSupport(boolean inSupport) {
    _codeExtensionSupport = inSupport;
  }

  public boolean supportsModelExtensions() {
    return _supportsModelExtensions;
  }

  public void setSupportsModelExtensions(boolean inSupport) {
    _supportsModelExtensions = inSupport;
  }
}
