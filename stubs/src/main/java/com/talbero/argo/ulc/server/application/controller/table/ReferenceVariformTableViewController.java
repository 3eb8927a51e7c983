package com.talbero.argo.ulc.server.application.controller.table;

/** Stand-in for the host framework: the table of a reference entity (see ArgoDefaultVariformTableViewController). */
public class ReferenceVariformTableViewController extends ArgoDefaultVariformTableViewController {
    public ReferenceVariformTableViewController(String inTableVariformId) {
        super(inTableVariformId);
    }

    public ReferenceVariformTableViewController(String inTableVariformId, String inFormVariformId) {
        super(inTableVariformId, inFormVariformId);
    }
}
