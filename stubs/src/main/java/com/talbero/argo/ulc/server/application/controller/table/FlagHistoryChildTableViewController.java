package com.talbero.argo.ulc.server.application.controller.table;

/** Stand-in for the host framework: the holds and permissions history of an entity, as a child table. */
public class FlagHistoryChildTableViewController extends ArgoDefaultVariformChildTableViewController {
    public FlagHistoryChildTableViewController(String inTableVariformId, String inFormVariformId, String inAppliedToEntity) {
        super(inTableVariformId, inFormVariformId, inAppliedToEntity);
    }
}
