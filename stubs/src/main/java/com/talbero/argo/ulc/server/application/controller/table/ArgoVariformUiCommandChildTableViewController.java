package com.talbero.argo.ulc.server.application.controller.table;

import com.talbero.framework.metafields.MetafieldId;

/** Stand-in for the host framework: a child table whose actions run as variform UI commands (here as the child table's). */
public class ArgoVariformUiCommandChildTableViewController extends ArgoDefaultVariformChildTableViewController {
    public ArgoVariformUiCommandChildTableViewController(String inTableVariformId, String inFormVariformId, MetafieldId inMasterRefField) {
        super(inTableVariformId, inFormVariformId, inMasterRefField);
    }

    public ArgoVariformUiCommandChildTableViewController(String inTableVariformId, String inFormVariformId, String inMasterRefFieldId) {
        super(inTableVariformId, inFormVariformId, inMasterRefFieldId);
    }
}
