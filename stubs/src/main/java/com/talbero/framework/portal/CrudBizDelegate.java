package com.talbero.framework.portal;

import com.talbero.framework.portal.query.DomainQuery;

import java.io.Serializable;

/** Stand-in for the host framework: the "crudBizDelegate" bean, a bean face of CrudDelegate. */
public class CrudBizDelegate {

  /** Runs the query; the request context (of any client) is not needed in memory. */
  public BizResponse processQuery(Object inRequestContext, DomainQuery inQuery) {
    return CrudDelegate.doDomainQuery(null, inQuery);
  }

  public BizResponse requestCreate(UserContext inUserContext, String inEntityName, Object inKey, FieldChanges inChanges) {
    return CrudDelegate.requestCreate(inUserContext, inEntityName, inKey, inChanges);
  }

  public BizResponse requestDelete(UserContext inUserContext, String inEntityName, Serializable inPrimaryKey) {
    return CrudDelegate.requestDelete(inUserContext, inEntityName, inPrimaryKey);
  }
}
