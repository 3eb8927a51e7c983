package com.talbero.argo.webservice.types.v1_0;

/** Stand-in for the host framework: the answer of a generic web-service invocation. */
public class GenericInvokeResponseWsType {

    private ResponseType _commonResponse;
    private String _responsePayLoad;
    private String _status;

    public ResponseType getCommonResponse() {
        return _commonResponse;
    }

    public void setCommonResponse(ResponseType inCommonResponse) {
        _commonResponse = inCommonResponse;
    }

    public String getResponsePayLoad() {
        return _responsePayLoad;
    }

    public void setResponsePayLoad(String inResponsePayLoad) {
        _responsePayLoad = inResponsePayLoad;
    }

    public String getStatus() {
        return _status;
    }

    public void setStatus(String inStatus) {
        _status = inStatus;
    }
}
