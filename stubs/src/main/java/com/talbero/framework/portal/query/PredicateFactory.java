package com.talbero.framework.portal.query;

import com.talbero.framework.business.atoms.PredicateVerbEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.UserContext;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

/** Stand-in for the host framework: field predicates, evaluated in memory (see PredicateFactoryBase). */
public class PredicateFactory extends PredicateFactoryBase {

  /** A test on the value of one field; for a value that is a collection, on any of its elements. */
  private abstract static class FieldPredicate implements PredicateIntf {
    private final MetafieldId _field;
    private final String _text;

    FieldPredicate(MetafieldId inField, String inText) {
      _field = inField;
      _text = inText;
    }

    public boolean isSatisfiedBy(Object inTarget) {
      Object value = value(inTarget, _field);
      if (value instanceof Collection) {
        for (Object v : (Collection) value) {
          if (v != null && test(v, inTarget)) {
            return true;
          }
        }
        return test(null, inTarget) && ((Collection) value).isEmpty();
      }
      return test(value, inTarget);
    }

    abstract boolean test(Object inValue, Object inTarget);

    public String toString() {
      return _field + " " + _text;
    }
  }

  public static PredicateIntf eq(MetafieldId inField, final Object inValue) {
    if (inValue == null) {
      return isNull(inField);
    }
    return new FieldPredicate(inField, "= " + inValue) {
      boolean test(Object inV, Object inTarget) {
        return same(inV, inValue);
      }
    };
  }

  public static PredicateIntf ne(MetafieldId inField, Object inValue) {
    return not(eq(inField, inValue));
  }

  public static PredicateIntf eqProperty(MetafieldId inField, final MetafieldId inOtherField) {
    return new FieldPredicate(inField, "= " + inOtherField) {
      boolean test(Object inV, Object inTarget) {
        return inV != null && matchesEqual(value(inTarget, inOtherField), inV);
      }
    };
  }

  public static PredicateIntf in(MetafieldId inField, final Collection inValues) {
    return new FieldPredicate(inField, "in " + inValues) {
      boolean test(Object inV, Object inTarget) {
        for (Object o : inValues) {
          if (same(inV, o)) {
            return true;
          }
        }
        return false;
      }
    };
  }

  public static PredicateIntf in(MetafieldId inField, Object... inValues) {
    return in(inField, Arrays.asList(inValues));
  }

  public static PredicateIntf isNull(MetafieldId inField) {
    return new FieldPredicate(inField, "is null") {
      boolean test(Object inV, Object inTarget) {
        return inV == null;
      }
    };
  }

  public static PredicateIntf isNotNull(MetafieldId inField) {
    return not(isNull(inField));
  }

  /** SQL like: % any characters, _ one character. */
  public static PredicateIntf like(MetafieldId inField, String inPattern) {
    StringBuilder regex = new StringBuilder();
    for (char c : inPattern.toCharArray()) {
      regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
    }
    final Pattern pattern = Pattern.compile(regex.toString(), Pattern.DOTALL);
    return new FieldPredicate(inField, "like " + inPattern) {
      boolean test(Object inV, Object inTarget) {
        return inV != null && pattern.matcher(inV.toString()).matches();
      }
    };
  }

  private static PredicateIntf compareTo(MetafieldId inField, final Object inValue, final int inMin, final int inMax,
                                         String inText) {
    return new FieldPredicate(inField, inText + " " + inValue) {
      boolean test(Object inV, Object inTarget) {
        if (inV == null || inValue == null) {
          return false;
        }
        int c = Integer.signum(compare(inV, inValue));
        return c >= inMin && c <= inMax;
      }
    };
  }

  public static PredicateIntf lt(MetafieldId inField, Object inValue) {
    return compareTo(inField, inValue, -1, -1, "<");
  }

  public static PredicateIntf le(MetafieldId inField, Object inValue) {
    return compareTo(inField, inValue, -1, 0, "<=");
  }

  public static PredicateIntf gt(MetafieldId inField, Object inValue) {
    return compareTo(inField, inValue, 1, 1, ">");
  }

  public static PredicateIntf ge(MetafieldId inField, Object inValue) {
    return compareTo(inField, inValue, 0, 1, ">=");
  }

  public static PredicateIntf between(MetafieldId inField, Object inLow, Object inHigh) {
    return conjunction().add(ge(inField, inLow)).add(le(inField, inHigh));
  }

  /** The field's time is within the given number of milliseconds before now. */
  public static PredicateIntf newerThan(MetafieldId inField, long inAgeMillis) {
    return gt(inField, new Date(System.currentTimeMillis() - inAgeMillis));
  }

  public static PredicateIntf alwaysFalse(MetafieldId inField) {
    return new FieldPredicate(inField, "false") {
      boolean test(Object inV, Object inTarget) {
        return false;
      }
    };
  }

  /** An explicit join; the stand-in reads paths directly, so it holds for every target. */
  public static PredicateIntf createJoin(JoinType inJoinType, MetafieldId inField, String inAlias) {
    return conjunction();
  }

  /** A predicate for a verb of a saved filter; time-only verbs compare the time of day in the user's time zone. */
  public static PredicateIntf createPredicate(UserContext inUserContext, MetafieldId inField, PredicateVerbEnum inVerb,
                                              Object inValue) {
    if (inVerb == PredicateVerbEnum.EQ) {
      return eq(inField, inValue);
    } else if (inVerb == PredicateVerbEnum.NE) {
      return ne(inField, inValue);
    } else if (inVerb == PredicateVerbEnum.LT || inVerb == PredicateVerbEnum.BEFORE) {
      return lt(inField, inValue);
    } else if (inVerb == PredicateVerbEnum.LE) {
      return le(inField, inValue);
    } else if (inVerb == PredicateVerbEnum.GT || inVerb == PredicateVerbEnum.AFTER) {
      return gt(inField, inValue);
    } else if (inVerb == PredicateVerbEnum.GE) {
      return ge(inField, inValue);
    } else if (inVerb == PredicateVerbEnum.NULL) {
      return isNull(inField);
    } else if (inVerb == PredicateVerbEnum.NOT_NULL) {
      return isNotNull(inField);
    } else if (inVerb == PredicateVerbEnum.TRUE) {
      return eq(inField, Boolean.TRUE);
    } else if (inVerb == PredicateVerbEnum.FALSE) {
      return eq(inField, Boolean.FALSE);
    } else if (inVerb == PredicateVerbEnum.IN) {
      return inValue instanceof Collection ? in(inField, (Collection) inValue) : in(inField, (Object[]) inValue);
    } else if (inVerb == PredicateVerbEnum.MATCHES) {
      return like(inField, String.valueOf(inValue).replace('*', '%').replace('?', '_'));
    } else if (inVerb == PredicateVerbEnum.TIME_ONLY_AFTER || inVerb == PredicateVerbEnum.TIME_ONLY_BEFORE
        || inVerb == PredicateVerbEnum.TIME_ONLY_IS) {
      final TimeZone zone = inUserContext == null ? TimeZone.getDefault() : inUserContext.getTimeZone();
      final long time = timeOfDay((Date) inValue, zone);
      final int sign = inVerb == PredicateVerbEnum.TIME_ONLY_AFTER ? 1 : inVerb == PredicateVerbEnum.TIME_ONLY_BEFORE ? -1 : 0;
      return new FieldPredicate(inField, inVerb.getKey() + " " + inValue) {
        boolean test(Object inV, Object inTarget) {
          return inV instanceof Date && Long.signum(timeOfDay((Date) inV, zone) / 60000 - time / 60000) == sign;
        }
      };
    }
    throw new IllegalArgumentException("verb " + inVerb + " is not a field predicate");
  }

  private static long timeOfDay(Date inDate, TimeZone inZone) {
    Calendar cal = Calendar.getInstance(inZone);
    cal.setTime(inDate);
    return ((cal.get(Calendar.HOUR_OF_DAY) * 60L + cal.get(Calendar.MINUTE)) * 60 + cal.get(Calendar.SECOND)) * 1000;
  }
}
