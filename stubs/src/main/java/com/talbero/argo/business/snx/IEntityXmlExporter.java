package com.talbero.argo.business.snx;

import com.talbero.framework.portal.query.PredicateIntf;

import java.io.Serializable;
import java.util.Iterator;

/** Stand-in for the host framework: exports the entities of given primary keys as SNX elements. */
public interface IEntityXmlExporter {

  void setPrimaryKeys(Serializable[] inPrimaryKeys);

  void setPrimaryKeysViaFilter(PredicateIntf inFilter);

  Iterator getElementIterator();

  Serializable[] getPrimaryKeysOfExportedEntities();
}
