package com.talbero.framework.metafields;

import com.talbero.framework.util.BizViolation;

/** Stand-in for the host framework: checks a text value against a field's validation rule. */
public interface IFieldValidator {

  void validateString(MetafieldId inField, String inValue) throws BizViolation;
}
