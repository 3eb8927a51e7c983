package com.talbero.framework.portal.context;

import com.talbero.framework.business.Roastery;

/** Stand-in for the host framework: beans of the application context, served by the Roastery. */
public class PortalApplicationContext {

  public static Object getBean(String inBeanId) {
    return Roastery.getBean(inBeanId);
  }
}
