package com.talbero.argo.ulc.server.application.controller.table;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.ulc.server.application.controller.form.widget.DefaultVariformChildTableViewController;

/** Stand-in for the host framework: a child table of a master entity, in the argo screens (see DefaultVariformChildTableViewController). */
public class ArgoDefaultVariformChildTableViewController extends DefaultVariformChildTableViewController {
    public ArgoDefaultVariformChildTableViewController(String inTableVariformId, String inFormVariformId, MetafieldId inMasterRefField) {
        super(inTableVariformId, inFormVariformId, inMasterRefField);
    }

    public ArgoDefaultVariformChildTableViewController(String inTableVariformId, String inFormVariformId, String inMasterRefFieldId) {
        super(inTableVariformId, inFormVariformId, inMasterRefFieldId);
    }
}
