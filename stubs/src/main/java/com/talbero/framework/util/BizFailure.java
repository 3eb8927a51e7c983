package com.talbero.framework.util;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.internationalization.PropertyKey;

import java.io.PrintWriter;
import java.io.StringWriter;

/** Stand-in for the host framework: an unchecked business failure, with an optional message key and parameters. */
public class BizFailure extends RuntimeException {

  private final PropertyKey _messageKey;
  private final MetafieldId _metafieldId;
  private final Object[] _parms;

  protected BizFailure(String inMessage, Throwable inCause, PropertyKey inMessageKey, MetafieldId inMetafieldId,
                       Object[] inParms) {
    super(inMessage, inCause);
    _messageKey = inMessageKey;
    _metafieldId = inMetafieldId;
    _parms = inParms;
  }

  protected BizFailure(PropertyKey inMessageKey, Throwable inCause, Object[] inParms) {
    this(BizViolation.render(inMessageKey, inParms), inCause, inMessageKey, null, inParms);
  }

  public static BizFailure create(String inMessage) {
    return new BizFailure(inMessage, null, null, null, null);
  }

  public static BizFailure create(PropertyKey inMessageKey, Throwable inCause, Object... inParms) {
    MetafieldId field = inParms != null && inParms.length == 1 && inParms[0] instanceof MetafieldId
        ? (MetafieldId) inParms[0] : null;
    return new BizFailure(BizViolation.render(inMessageKey, inParms), inCause, inMessageKey, field, inParms);
  }

  public static BizFailure createProgrammingFailure(String inMessage) {
    return create(inMessage);
  }

  public static BizFailure wrap(Throwable inCause) {
    if (inCause instanceof BizFailure) {
      return (BizFailure) inCause;
    }
    if (inCause instanceof BizViolation) {
      BizViolation bv = (BizViolation) inCause;
      return new BizFailure(bv.getMessage(), bv, bv.getMessageKey(), bv.getMetafieldId(), bv.getParms());
    }
    return new BizFailure(String.valueOf(inCause), inCause, null, null, null);
  }

  public PropertyKey getMessageKey() {
    return _messageKey;
  }

  public MetafieldId getMetafieldId() {
    return _metafieldId;
  }

  public Object[] getParms() {
    return _parms;
  }

  public String getStackTraceString() {
    StringWriter sw = new StringWriter();
    printStackTrace(new PrintWriter(sw));
    return sw.toString();
  }
}
