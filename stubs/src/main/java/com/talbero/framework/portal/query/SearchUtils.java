package com.talbero.framework.portal.query;

import java.util.regex.Pattern;

/** Stand-in for the host framework: search pattern helpers. */
public class SearchUtils {

  /** An SQL like pattern (% any characters, _ one character) as a regular expression. */
  public static String convertSQLToRegExPattern(String inSqlPattern) {
    StringBuilder regex = new StringBuilder();
    for (char c : inSqlPattern.toCharArray()) {
      regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
    }
    return regex.toString();
  }
}
