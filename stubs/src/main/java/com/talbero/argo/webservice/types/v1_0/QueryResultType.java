package com.talbero.argo.webservice.types.v1_0;

/** Stand-in for the host framework: one result of a web-service request, as XML text. */
public class QueryResultType {

    private String _result;

    public String getResult() {
        return _result;
    }

    public void setResult(String inResult) {
        _result = inResult;
    }
}
