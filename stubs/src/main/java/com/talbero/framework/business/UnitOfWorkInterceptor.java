package com.talbero.framework.business;

import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.TransactionParms;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/**
 * Stand-in for the host framework: what the host wraps around a business facade bean that creates its own transaction;
 * each call runs as one unit of work in the user context of its first argument (rolled back when it throws), and returns or throws as the call did.
 */
public class UnitOfWorkInterceptor implements MethodInterceptor {

  public Object invoke(final MethodInvocation inInvocation) throws Throwable {
    final Object[] result = new Object[1];
    final Throwable[] thrown = new Throwable[1];
    new PersistenceTemplate((UserContext) inInvocation.getArguments()[0]).invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        try {
          result[0] = inInvocation.proceed();
        } catch (Throwable t) {
          thrown[0] = t;
          TransactionParms.getBoundParms().getMessageCollector().registerExceptions(t);
        }
      }
    });
    if (thrown[0] != null) {
      throw thrown[0];
    }
    return result[0];
  }
}
