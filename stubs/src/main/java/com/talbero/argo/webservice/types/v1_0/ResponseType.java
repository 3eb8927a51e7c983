package com.talbero.argo.webservice.types.v1_0;

/** Stand-in for the host framework: the common part of a web-service response: status ("0" ok to "3" errors), its messages and the results. */
public class ResponseType {

    private String _status;
    private String _statusDescription;
    private MessageCollectorType _messageCollector;
    private QueryResultType[] _queryResults;

    public String getStatus() {
        return _status;
    }

    public void setStatus(String inStatus) {
        _status = inStatus;
    }

    public String getStatusDescription() {
        return _statusDescription;
    }

    public void setStatusDescription(String inStatusDescription) {
        _statusDescription = inStatusDescription;
    }

    public MessageCollectorType getMessageCollector() {
        return _messageCollector;
    }

    public void setMessageCollector(MessageCollectorType inMessageCollector) {
        _messageCollector = inMessageCollector;
    }

    public QueryResultType[] getQueryResults() {
        return _queryResults;
    }

    public void setQueryResults(QueryResultType[] inQueryResults) {
        _queryResults = inQueryResults;
    }

    public QueryResultType getQueryResults(int inIndex) {
        return _queryResults[inIndex];
    }
}
