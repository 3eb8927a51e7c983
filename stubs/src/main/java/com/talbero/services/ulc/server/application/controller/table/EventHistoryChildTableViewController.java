package com.talbero.services.ulc.server.application.controller.table;

import com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformChildTableViewController;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/** Stand-in for the host framework: the child table of an entity's service events; behaves as the default child table. */
public class EventHistoryChildTableViewController extends ArgoDefaultVariformChildTableViewController {
  private final String _entityName;

  public EventHistoryChildTableViewController(String inTableVariformId, MetafieldId inMasterRefFieldId, String inEntityName) {
    super(inTableVariformId, null, inMasterRefFieldId);
    _entityName = inEntityName;
  }

  public EventHistoryChildTableViewController(String inTableVariformId, String inMasterRefFieldId, String inEntityName) {
    this(inTableVariformId, inMasterRefFieldId == null ? null : MetafieldIdFactory.valueOf(inMasterRefFieldId), inEntityName);
  }
}
