package com.talbero.framework.util;

import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;

import java.io.PrintWriter;
import java.io.StringWriter;

/** Stand-in for the host framework: exception helpers. */
public class CarinaUtils {

  /** The collector's severe messages as one chain of violations, or null when there are none. */
  public static BizViolation convertToBizViolation(MessageCollector inMc) {
    BizViolation chain = null;
    for (Object o : inMc.getMessages(MessageLevel.SEVERE)) {
      BizViolation bv = o instanceof BizViolation ? (BizViolation) o : BizViolation.create((UserMessage) o);
      chain = chain == null ? bv : chain.appendToChain(bv);
    }
    return chain;
  }

  /** The first business violation among the causes, else the innermost cause. */
  public static Throwable unwrap(Throwable inThrowable) {
    Throwable t = inThrowable;
    while (!(t instanceof BizViolation) && t.getCause() != null && t.getCause() != t) {
      t = t.getCause();
    }
    return t;
  }

  public static String getStackTrace(Throwable inThrowable) {
    StringWriter sw = new StringWriter();
    inThrowable.printStackTrace(new PrintWriter(sw));
    return sw.toString();
  }

  /** The exception and the first lines of its stack. */
  public static String getCompactStackTrace(Throwable inThrowable) {
    StringBuilder sb = new StringBuilder(String.valueOf(inThrowable));
    StackTraceElement[] stack = inThrowable.getStackTrace();
    for (int i = 0; i < stack.length && i < 5; i++) {
      sb.append("\n  at ").append(stack[i]);
    }
    return sb.toString();
  }
}
