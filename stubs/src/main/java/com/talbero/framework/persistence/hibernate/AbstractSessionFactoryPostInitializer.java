package com.talbero.framework.persistence.hibernate;

import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

/** Stand-in for the host framework: a bean whose postInitialize runs once the Spring context (and so the persistence) has started. */
public abstract class AbstractSessionFactoryPostInitializer implements ApplicationListener {

  public abstract void postInitialize(ListableBeanFactory inBeanFactory);

  public void onApplicationEvent(ApplicationEvent inEvent) {
    if (inEvent instanceof ContextRefreshedEvent) {
      postInitialize(((ContextRefreshedEvent) inEvent).getApplicationContext());
    }
  }
}
