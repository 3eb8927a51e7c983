package com.talbero.framework.persistence.hibernate;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollector;

/** Stand-in for the host framework: a template that joins the unit of work already bound to the thread, if any. */
public class PersistenceTemplatePropagationRequired<T> extends PersistenceTemplate<T> {

  public PersistenceTemplatePropagationRequired(UserContext inUserContext) {
    super(inUserContext);
  }

  public MessageCollector invoke(CarinaPersistenceCallback inCallback) {
    TransactionParms outer = TransactionParms.getBoundParms();
    if (outer == null || outer.getMessageCollector() == null) {
      return super.invoke(inCallback);
    }
    inCallback.doInTransaction();
    return finish(outer.getMessageCollector());
  }
}
