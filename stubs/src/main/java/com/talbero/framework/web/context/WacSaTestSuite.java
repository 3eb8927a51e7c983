package com.talbero.framework.web.context;

import com.talbero.framework.business.Roastery;
import junit.framework.TestCase;
import org.springframework.beans.factory.BeanFactory;

/** Stand-in for the host framework: the base of stand-alone tests of web (mobile) programs; beans come from Roastery. */
public class WacSaTestSuite extends TestCase {

  public WacSaTestSuite(String inName) {
    super(inName);
  }

  protected BeanFactory getApplicationContext() {
    return Roastery.getBeanFactory();
  }
}
