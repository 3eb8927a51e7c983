package com.talbero.extension.handler;

/** Stand-in for the host framework: what an extension handler answers; the status says whether an extension ran. */
public class AbstractExtensionResponse {
  private ExtensionResponseStatus _status = ExtensionResponseStatus.UNKNOWN;

  public ExtensionResponseStatus getStatus() {
    return _status;
  }

  public void setStatus(ExtensionResponseStatus inStatus) {
    _status = inStatus;
  }

  public boolean hasStatus(ExtensionResponseStatus inStatus) {
    return _status == inStatus;
  }
}
