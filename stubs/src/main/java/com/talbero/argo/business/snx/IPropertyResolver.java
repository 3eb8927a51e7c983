package com.talbero.argo.business.snx;

import com.talbero.framework.util.BizViolation;

/** Stand-in for the host framework: turns the text value of an SNX property into an object of one class. */
public interface IPropertyResolver {

  Object resolve(String inPropertyName, String inPropertyValue) throws BizViolation;
}
