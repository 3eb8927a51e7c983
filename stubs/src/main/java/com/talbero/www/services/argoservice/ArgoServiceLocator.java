package com.talbero.www.services.argoservice;

import javax.xml.rpc.ServiceException;
import javax.xml.rpc.Stub;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host framework: the client of the host's general web service. The host's service is not here, so the port keeps
 * its stub properties and every call fails with a RemoteException naming the URL.
 */
public class ArgoServiceLocator {

  public ArgoServicePort getArgoServicePort(final URL inUrl) throws ServiceException {
    final Map<String, Object> properties = new HashMap<String, Object>();
    return (ArgoServicePort) Proxy.newProxyInstance(ArgoServicePort.class.getClassLoader(), new Class[]{ArgoServicePort.class, Stub.class},
                                                    new InvocationHandler() {
      public Object invoke(Object inProxy, Method inMethod, Object[] inArgs) throws Throwable {
        String name = inMethod.getName();
        if ("_setProperty".equals(name)) {
          properties.put((String) inArgs[0], inArgs[1]);
          return null;
        }
        if ("_getProperty".equals(name)) {
          return properties.get(inArgs[0]);
        }
        if ("_getPropertyNames".equals(name)) {
          return properties.keySet().iterator();
        }
        if ("toString".equals(name)) {
          return "ArgoServicePort[" + inUrl + "]";
        }
        throw new RemoteException("The host's web service at " + inUrl + " is not available here");
      }
    });
  }
}
