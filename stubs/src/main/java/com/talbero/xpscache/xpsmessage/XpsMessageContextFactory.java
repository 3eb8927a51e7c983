package com.talbero.xpscache.xpsmessage;

import com.talbero.argo.business.model.Yard;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the host framework: keeps one XPS messaging context per yard gkey until reloaded. */
public class XpsMessageContextFactory implements IXpsMessageContextFactory {
  private final Map<Long, XpsMessageContext> _contexts = new HashMap<Long, XpsMessageContext>();

  public IXpsMessageContext getXpsMessageContextForYard(Yard inYard) {
    return getXpsMessageContextForYard(inYard.getYrdGkey());
  }

  public synchronized IXpsMessageContext getXpsMessageContextForYard(Long inYardGkey) {
    XpsMessageContext context = _contexts.get(inYardGkey);
    if (context == null) {
      context = new XpsMessageContext(inYardGkey);
      _contexts.put(inYardGkey, context);
    }
    return context;
  }

  public synchronized void reload() {
    _contexts.clear();
  }
}
