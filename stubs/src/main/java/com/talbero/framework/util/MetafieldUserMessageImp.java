/*
 * An immutable message record whose toString gives the severity, then its own text or else the
 * key, then any parameters, with no translation.
 */
package com.talbero.framework.util;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageLevel;

import java.io.Serializable;
import java.util.Arrays;

/** Stand-in for the host framework: a message kept by the message collectors; it renders as key and parameters. */
public class MetafieldUserMessageImp implements MetafieldUserMessage, Serializable {

  private final MessageLevel _severity;
  private final PropertyKey _messageKey;
  private final MetafieldId _metafieldId;
  private final Object[] _parms;
  private final String _message;

  public MetafieldUserMessageImp(PropertyKey inMessageKey, MetafieldId inMetafieldId, Object[] inParms) {
    this(MessageLevel.SEVERE, inMessageKey, null, inMetafieldId, inParms);
  }

  public MetafieldUserMessageImp(MessageLevel inSeverity, PropertyKey inMessageKey, String inMessage,
                                 MetafieldId inMetafieldId, Object[] inParms) {
    _severity = inSeverity;
    _messageKey = inMessageKey;
    _message = inMessage;
    _metafieldId = inMetafieldId;
    _parms = inParms;
  }

  public PropertyKey getMessageKey() {
    return _messageKey;
  }

  public Object[] getParms() {
    return _parms;
  }

  public MessageLevel getSeverity() {
    return _severity;
  }

  public String getMessage() {
    return _message;
  }

  public MetafieldId getMetafieldId() {
    return _metafieldId;
  }

  public String toString() {
    String text = _message != null ? _message : String.valueOf(_messageKey);
    return _severity + ": " + (_parms == null || _parms.length == 0 ? text : text + " " + Arrays.asList(_parms));
  }
}
