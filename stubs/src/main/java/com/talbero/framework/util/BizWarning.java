package com.talbero.framework.util;

import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageLevel;

/** Stand-in for the host framework: a violation of warning severity. */
public class BizWarning extends BizViolation {

  private BizWarning(PropertyKey inMessageKey, BizViolation inNextViolation, Object[] inParms) {
    super(inMessageKey, null, inNextViolation, null, inParms);
    setSeverity(MessageLevel.WARNING);
  }

  public static BizWarning create(PropertyKey inMessageKey, BizViolation inNextViolation, Object... inParms) {
    return new BizWarning(inMessageKey, inNextViolation, inParms);
  }

  /** Hides BizViolation's two-parameter create, which would otherwise be chosen for two parameters and make a violation. */
  public static BizWarning create(PropertyKey inMessageKey, BizViolation inNextViolation, Object inParm1, Object inParm2) {
    return new BizWarning(inMessageKey, inNextViolation, new Object[]{inParm1, inParm2});
  }
}
