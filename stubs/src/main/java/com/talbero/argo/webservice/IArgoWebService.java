package com.talbero.argo.webservice;

import com.talbero.argo.webservice.types.v1_0.GenericInvokeResponseWsType;
import com.talbero.argo.webservice.types.v1_0.ScopeCoordinateIdsWsType;

/** Stand-in for the host framework: the argo web service: a request XML handed to the handler its root names. */
public interface IArgoWebService {

    /** The scope is "operator/complex/facility/yard" ids; answers the response XML. */
    String basicInvoke(String inScopeCoordinateIds, String inXml);

    GenericInvokeResponseWsType genericInvoke(ScopeCoordinateIdsWsType inScopeCoordinates, String inXml);
}
