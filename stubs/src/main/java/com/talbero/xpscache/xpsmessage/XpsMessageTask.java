package com.talbero.xpscache.xpsmessage;

/** Stand-in for the host framework: an XPS message about a changed entity (kept, never sent: there is no XPS here). */
public class XpsMessageTask implements IXpsMessageTask {
  private final Object _entity;
  private final boolean _delete;

  private XpsMessageTask(Object inEntity, boolean inDelete) {
    _entity = inEntity;
    _delete = inDelete;
  }

  public static XpsMessageTask createTask(IXpsMessageContext inContext, Object inEntity, Object inMediator, boolean inDelete) {
    return new XpsMessageTask(inEntity, inDelete);
  }
}
