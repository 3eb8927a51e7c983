package com.talbero.framework.portal;

/** Stand-in for the host framework: names the handler bean and method that serve a business API. */
public class ApiMapping {

  private String _handlerClass;
  private String _handlerMethod;

  public String getHandlerClass() {
    return _handlerClass;
  }

  public void setHandlerClass(String inHandlerClass) {
    _handlerClass = inHandlerClass;
  }

  public String getHandlerMethod() {
    return _handlerMethod;
  }

  public void setHandlerMethod(String inHandlerMethod) {
    _handlerMethod = inHandlerMethod;
  }
}
