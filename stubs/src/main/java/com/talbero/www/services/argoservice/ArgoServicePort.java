package com.talbero.www.services.argoservice;

import com.talbero.argo.webservice.types.v1_0.GenericInvokeResponseWsType;
import com.talbero.argo.webservice.types.v1_0.ScopeCoordinateIdsWsType;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** Stand-in for the host framework: the remote interface of the host's general web service. */
public interface ArgoServicePort extends Remote {
  GenericInvokeResponseWsType genericInvoke(ScopeCoordinateIdsWsType inScope, String inRequestXml) throws RemoteException;
}
