package com.talbero.framework.persistence.hibernate;

import com.talbero.framework.eventbus.EventBus;
import com.talbero.framework.persistence.EntityUpdateInterception;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.security.authentication.context.DefaultSecureContext;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.springframework.security.context.SecurityContext;
import org.springframework.security.context.SecurityContextHolder;

/**
 * Stand-in for the host framework: runs work as one unit of work in the given user context. The
 * work's user context, a new message collector and the user's security context (SecurityContextHolder)
 * are bound to the thread while it runs; exceptions it throws are collected as messages, and the
 * collector is returned. Work that ends in an error (thrown or collected) is rolled back: what it saved is
 * dropped, what it deleted restored and the stored entities set back as they were at its start. Work
 * that commits, not within another unit of work, deletes the orphans of owned collections and has its entity creates,
 * updates and deletes intercepted (EntityUpdateInterception) and then published on the event bus.
 */
public class PersistenceTemplate<T> {

  private final UserContext _userContext;
  private boolean _throwIfError;
  private boolean _rollbackOnSevereErrors = true;
  private MessageCollector _lastMessageCollector;
  private T _result;

  public PersistenceTemplate(UserContext inUserContext) {
    _userContext = inUserContext;
  }

  public MessageCollector invoke(CarinaPersistenceCallback inCallback) {
    TransactionParms outer = TransactionParms.getBoundParms();
    MessageCollector mc = MessageCollectorFactory.createMessageCollector();
    TransactionParms parms = new TransactionParms();
    parms.setUserContext(_userContext);
    parms.setMessageCollector(mc);
    parms.bind();
    // the user's security context, as the host's session gives the thread
    SecurityContext outerSecurity = SecurityContextHolder.getContext();
    SecurityContextHolder.setContext(new DefaultSecureContext(_userContext));
    Object outerWork = HibernateApi.beginUnitOfWork();
    List<EventBus.BusEvent> committed = null;
    try {
      inCallback.doInTransaction();
      if (!_rollbackOnSevereErrors || !mc.hasError()) {
        committed = outer != null ? new ArrayList<EventBus.BusEvent>() : EntityUpdateInterception.commit(_userContext);
      }
    } catch (RuntimeException e) {
      mc.registerExceptions(e);
    } finally {
      HibernateApi.endUnitOfWork(outerWork, committed == null, outer != null);
      TransactionParms.unbind();
      SecurityContextHolder.setContext(outerSecurity);
      if (outer != null) {
        outer.bind();
      }
    }
    if (committed != null) {
      EventBus.publish(committed);
    }
    _result = (T) inCallback.getResult();
    return finish(mc);
  }

  MessageCollector finish(MessageCollector inMc) {
    _lastMessageCollector = inMc;
    if (_throwIfError) {
      throwIfError();
    }
    return inMc;
  }

  /** Runs the callable as one unit of work; its value is then the template's result. */
  public <V> PersistenceTemplate<V> invokeCallable(final Callable<V> inCallable) {
    invoke(new CarinaPersistenceCallback<V>() {
      protected void doInTransaction() {
        try {
          setResult(inCallable.call());
        } catch (RuntimeException e) {
          throw e;
        } catch (Exception e) {
          throw BizFailure.wrap(e);
        }
      }
    });
    return (PersistenceTemplate<V>) this;
  }

  /** Work that may break a business rule. */
  public interface BizRunnable {
    void run() throws BizViolation;
  }

  public PersistenceTemplate<T> invokeRunnable(final BizRunnable inRunnable) {
    invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        try {
          inRunnable.run();
        } catch (BizViolation e) {
          TransactionParms.getBoundParms().getMessageCollector().registerExceptions(e);
        }
      }
    });
    return this;
  }

  /** Plain work, as given by callers that pass a Runnable. */
  public PersistenceTemplate<T> invokeRunnable(final Runnable... inRunnables) {
    return invokeRunnable(new BizRunnable() {
      public void run() {
        for (Runnable r : inRunnables) {
          r.run();
        }
      }
    });
  }

  /** From now on a unit of work that collected an error throws it; also throws if the last one did. */
  public PersistenceTemplate<T> throwIfError() {
    _throwIfError = true;
    if (_lastMessageCollector != null && _lastMessageCollector.hasError()) {
      throw BizFailure.create(_lastMessageCollector.toCompactString());
    }
    return this;
  }

  /** Whether severe messages the work collected roll it back (by default they do); what it throws always does. */
  public void setRollbackOnSevereErrors(boolean inRollbackOnSevereErrors) {
    _rollbackOnSevereErrors = inRollbackOnSevereErrors;
  }

  /** The messages of the last unit of work. */
  public MessageCollector getMessageCollector() {
    return _lastMessageCollector;
  }

  public T getResult() {
    return _result;
  }
}
