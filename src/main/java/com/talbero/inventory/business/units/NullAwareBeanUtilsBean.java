package com.talbero.inventory.business.units;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.beanutils.BeanUtilsBean;

/**
 * Copies bean properties like BeanUtilsBean, except that a null value does not overwrite the
 * destination's value.
 */
public class NullAwareBeanUtilsBean extends BeanUtilsBean {

  @Override
  public void copyProperty(Object inDest, String inName, Object inValue) throws IllegalAccessException, InvocationTargetException {
    if (inValue != null) {
      super.copyProperty(inDest, inName, inValue);
    }
  }
}
