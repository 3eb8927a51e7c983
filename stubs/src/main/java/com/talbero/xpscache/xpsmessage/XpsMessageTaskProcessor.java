package com.talbero.xpscache.xpsmessage;

import com.talbero.framework.persistence.AuditEvent;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** Stand-in for the host framework: turns entity changes into XPS messages and posts them; there is no XPS here, so it makes and posts none. */
public class XpsMessageTaskProcessor {

  public Collection<IXpsMessageTask> createXpsMessageTasks(List<AuditEvent> inAuditEvents) {
    return Collections.emptyList();
  }

  public void postTask(IXpsMessageTask inTask) {
  }
}
