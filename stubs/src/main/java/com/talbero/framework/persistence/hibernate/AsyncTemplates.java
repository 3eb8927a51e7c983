package com.talbero.framework.persistence.hibernate;

import com.talbero.framework.portal.UserContext;

import java.util.concurrent.Callable;

/** Stand-in for the host framework: wraps work for another thread so that it runs as one unit of work in a user context. */
public class AsyncTemplates {

  public static <V> Callable<V> wrapInTransaction(final UserContext inUserContext, final Callable<V> inCallable,
                                                  boolean inReadOnly) {
    return new Callable<V>() {
      public V call() {
        return new PersistenceTemplate<V>(inUserContext).invokeCallable(inCallable).getResult();
      }
    };
  }
}
