package com.talbero.argo.extension.handlers;

import com.talbero.extension.handler.AbstractExtensionContext;
import com.talbero.framework.portal.UserContext;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the host framework: the context of a call to a custom extension: its class, method and named parameters. */
public class ArgoExtensionContext extends AbstractExtensionContext {

    private final String _className;
    private final String _methodName;
    private Map _parameters = new HashMap();

    public ArgoExtensionContext(UserContext inUserContext, String inClassName, String inMethodName) {
        super(inUserContext);
        _className = inClassName;
        _methodName = inMethodName;
    }

    public static ArgoExtensionContext createExtensionContext(UserContext inUserContext, String inClassName, String inMethodName) {
        return new ArgoExtensionContext(inUserContext, inClassName, inMethodName);
    }

    public String getBriefDescription() {
        return _className + "." + _methodName;
    }

    public String getClassName() {
        return _className;
    }

    public String getMethodName() {
        return _methodName;
    }

    public Map getParameters() {
        return _parameters;
    }

    public void setParameters(Map inParameters) {
        _parameters = inParameters;
    }

    public void setParameter(String inName, Object inValue) {
        _parameters.put(inName, inValue);
    }
}
