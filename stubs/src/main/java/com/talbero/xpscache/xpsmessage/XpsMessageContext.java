package com.talbero.xpscache.xpsmessage;

import com.talbero.community.bento.BentoNode;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import java.io.Serializable;

/** Stand-in for the host framework: the XPS messaging context of a yard; there is no XPS here, so messages go nowhere and bento messages are answered with no messages. */
public class XpsMessageContext implements IXpsMessageContext {
  private final Long _yardGkey;
  private final XpsMessageTaskProcessor _taskProcessor = new XpsMessageTaskProcessor();
  private DomainModelUpdateListener _domainModelUpdateListener = new DomainModelUpdateListener();
  private Object _journalObjectListener;

  public XpsMessageContext(Long inYardGkey) {
    _yardGkey = inYardGkey;
  }

  public Serializable getYardPrimaryKey() {
    return _yardGkey;
  }

  public UserContext getSystemUserContext() {
    return UserContextUtils.getSystemUserContext();
  }

  public IBentoMessageProcessor getBentoMessageProcessor() {
    return new IBentoMessageProcessor() {
      public MessageCollector processBento(UserContext inUserContext, BentoNode inNode) {
        return MessageCollectorFactory.createMessageCollector();
      }
    };
  }

  public XpsMessageTaskProcessor getXpsMessageTaskProcessor() {
    return _taskProcessor;
  }

  public DomainModelUpdateListener getDomainModelUpdateListener() {
    return _domainModelUpdateListener;
  }

  public void setDomainModelUpdateListener(DomainModelUpdateListener inListener) {
    _domainModelUpdateListener = inListener;
  }

  public void setJournalObjectListener(Object inListener) {
    _journalObjectListener = inListener;
  }

  public Object getMediator(int inTableId) {
    return null;
  }
}
