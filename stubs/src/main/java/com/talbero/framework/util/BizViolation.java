/*
 * A checked exception holding a message key, parameters, an optional metafield id, a severity that
 * is SEVERE unless set, and a linked chain of further violations; its exception message is only
 * the key and the parameters, untranslated, and appendToChain walks to the tail of the chain
 * before linking the new violation there.
 */
package com.talbero.framework.util;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the host framework: a business rule violation, a message key with parameters, a
 * severity and a chain of further violations. Its message is the key and parameters.
 */
public class BizViolation extends Exception implements MetafieldUserMessage {

  private final PropertyKey _messageKey;
  private final MetafieldId _metafieldId;
  private final Object[] _parms;
  private MessageLevel _severity = MessageLevel.SEVERE;
  private BizViolation _nextViolation;

  public BizViolation(PropertyKey inMessageKey, Throwable inCause, BizViolation inNextViolation,
                      MetafieldId inMetafieldId, Object[] inParms) {
    super(render(inMessageKey, inParms), inCause);
    _messageKey = inMessageKey;
    _metafieldId = inMetafieldId;
    _parms = inParms;
    _nextViolation = inNextViolation;
  }

  public static BizViolation create(PropertyKey inMessageKey, Throwable inCause, BizViolation inNextViolation,
                                    MetafieldId inMetafieldId, Object... inParms) {
    return new BizViolation(inMessageKey, inCause, inNextViolation, inMetafieldId, inParms);
  }

  /** The two-parameter form of create(PropertyKey, BizViolation, Object...), so that it is chosen over the long form. */
  public static BizViolation create(PropertyKey inMessageKey, BizViolation inNextViolation, Object inParm1, Object inParm2) {
    return create(inMessageKey, inNextViolation, new Object[]{inParm1, inParm2});
  }

  public static BizViolation create(PropertyKey inMessageKey, BizViolation inNextViolation, Object... inParms) {
    return new BizViolation(inMessageKey, null, inNextViolation, null, inParms);
  }

  public static BizViolation create(UserMessage inMessage) {
    BizViolation bv = new BizViolation(inMessage.getMessageKey(), null, null,
        inMessage instanceof MetafieldUserMessage ? ((MetafieldUserMessage) inMessage).getMetafieldId() : null,
        inMessage.getParms());
    bv.setSeverity(inMessage.getSeverity());
    return bv;
  }

  public static BizViolation createFieldViolation(PropertyKey inMessageKey, BizViolation inNextViolation,
                                                  MetafieldId inMetafieldId, Object... inParms) {
    return new BizViolation(inMessageKey, null, inNextViolation, inMetafieldId, inParms);
  }

  static String render(PropertyKey inKey, Object[] inParms) {
    String key = inKey == null ? null : inKey.getKey();
    return inParms == null || inParms.length == 0 ? key : key + " " + Arrays.asList(inParms);
  }

  /** Appends the violation at the end of this chain and returns the head of the chain. */
  public BizViolation appendToChain(BizViolation inViolation) {
    BizViolation last = this;
    while (last._nextViolation != null) {
      last = last._nextViolation;
    }
    if (inViolation != this) {
      last._nextViolation = inViolation;
    }
    return this;
  }

  public BizViolation getNextViolation() {
    return _nextViolation;
  }

  /** This violation and the ones chained after it. */
  public Iterator iterator() {
    List<BizViolation> list = new ArrayList<BizViolation>();
    for (BizViolation bv = this; bv != null; bv = bv._nextViolation) {
      list.add(bv);
    }
    return list.iterator();
  }

  public PropertyKey getMessageKey() {
    return _messageKey;
  }

  public String getResourceKey() {
    return _messageKey == null ? null : _messageKey.getKey();
  }

  public Object[] getParms() {
    return _parms;
  }

  public MetafieldId getMetafieldId() {
    return _metafieldId;
  }

  public MessageLevel getSeverity() {
    return _severity;
  }

  public void setSeverity(MessageLevel inSeverity) {
    _severity = inSeverity;
  }
}
