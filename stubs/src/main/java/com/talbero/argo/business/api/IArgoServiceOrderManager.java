package com.talbero.argo.business.api;

import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

/** Stand-in for the host framework: the service order manager. */
public interface IArgoServiceOrderManager {

  ValueObject createServiceOrderForActiveUnits(Serializable[] inSerializable0, String inString1, ScopedBizUnit inScopedBizUnit2, ScopedBizUnit inScopedBizUnit3, Date inDate4, String inString5, Serializable[] inSerializable6) throws BizViolation;

  String getServiceOrderForUnitEvents(Collection<Serializable> inCollection);
}
