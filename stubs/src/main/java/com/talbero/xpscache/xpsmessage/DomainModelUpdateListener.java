package com.talbero.xpscache.xpsmessage;

import java.util.Collection;

/** Stand-in for the host framework: receives the XPS messages of a yard; there is no XPS here, so they are dropped. */
public class DomainModelUpdateListener {

  public void postXpsMessageTasks(Collection<IXpsMessageTask> inTasks) {
  }
}
