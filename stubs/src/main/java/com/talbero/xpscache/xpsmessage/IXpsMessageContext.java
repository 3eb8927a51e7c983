package com.talbero.xpscache.xpsmessage;

import com.talbero.framework.portal.UserContext;

import java.io.Serializable;

/** Stand-in for the host framework: the XPS messaging context of a yard. */
public interface IXpsMessageContext {
  Serializable getYardPrimaryKey();

  UserContext getSystemUserContext();

  IBentoMessageProcessor getBentoMessageProcessor();

  XpsMessageTaskProcessor getXpsMessageTaskProcessor();

  DomainModelUpdateListener getDomainModelUpdateListener();

  Object getMediator(int inTableId);
}
