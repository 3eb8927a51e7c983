package com.talbero.framework.persistence.hibernate;

import com.talbero.framework.persistence.HibernateApi;

/** Stand-in for the host framework: the work a PersistenceTemplate runs in one unit of work, with an optional result. */
public abstract class CarinaPersistenceCallback<T> {

  private T _result;

  protected abstract void doInTransaction();

  protected HibernateApi getHibernateApi() {
    return HibernateApi.getInstance();
  }

  public T getResult() {
    return _result;
  }

  protected void setResult(T inResult) {
    _result = inResult;
  }
}
