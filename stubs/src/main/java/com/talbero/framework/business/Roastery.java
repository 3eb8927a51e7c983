package com.talbero.framework.business;

import com.talbero.framework.metafields.IMetafieldDictionary;
import com.talbero.framework.persistence.HibernateApi;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Stand-in for the host framework: serves the beans of one Spring context built from the stand-in
 * host's beans (classpath*:host-beans.xml, classpath*:host-services-beans.xml, classpath*:host-argo-beans.xml) and the module's wiring (classpath*:inventory-beans.xml);
 * a missing file adds no beans.
 */
public class Roastery {

  private static ClassPathXmlApplicationContext _context;

  public static synchronized BeanFactory getBeanFactory() {
    if (_context == null) {
      // kept before it starts, so that work done at its start (a unit of work reading a setting) finds this context
      _context = new ClassPathXmlApplicationContext(
          new String[]{"classpath*:host-beans.xml", "classpath*:host-services-beans.xml", "classpath*:host-argo-beans.xml", "classpath*:inventory-beans.xml"}, false);
      _context.refresh();
    }
    return _context;
  }

  public static Object getBean(String inBeanId) {
    return getBeanFactory().getBean(inBeanId);
  }

  public static HibernateApi getHibernateApi() {
    return HibernateApi.getInstance();
  }

  public static IMetafieldDictionary getMetafieldDictionary() {
    return (IMetafieldDictionary) getBean("metafieldDictionary");
  }
}
