package com.talbero.argo.webservice;

/** Stand-in for the host framework: base of the generic web-service handlers that update entities; run in a transaction. */
public abstract class AbstractWebServiceAndSnxHandler implements ArgoGenericWebServiceHandler {

    public boolean isSelfManagedTransactionHandler() {
        return false;
    }
}
