package com.talbero.security.business.entity;

import com.talbero.security.authorization.securable.ISecurableObject;

import java.io.Serializable;

/** Stand-in for the host framework: an action on given instances of an entity, as a secured object. */
public class DefaultInstanceBasedSecurable implements ISecurableObject {

  public DefaultInstanceBasedSecurable(String inEntityName, Serializable[] inPrimaryKeys, ISecurableObject inAction) {
  }
}
