package com.talbero.framework.business;

import com.talbero.framework.persistence.HibernateApi;

/** Stand-in for the host framework: base of the business beans, with the persistence at hand. */
public abstract class BaseSessionPea {

  protected HibernateApi _hibernateApi = HibernateApi.getInstance();
  protected HibernateApi _persister = _hibernateApi;
}
