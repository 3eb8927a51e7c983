package com.talbero.argo.business.api;

import com.talbero.argo.business.reference.Container;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;

/** Stand-in for the host framework: the check that protected fields of equipment are updated only with the privilege to. */
public interface IArgoFieldUpdateProtection {

  void checkForProtectedFieldUpdate(FieldChanges inFieldChanges0, Container inContainer1) throws BizViolation;
}
