package com.talbero.argo;

/** Stand-in for the host framework: the EDI agent, an XmlBeans-like data class the EDI posters read and fill. */
public class EdiAgent {
    private String _agentCode;
    private String _agentCodeAgency;
    private String _agentId;
    private String _agentName;

    public String getAgentCode() {
        return _agentCode;
    }

    public void setAgentCode(String inAgentCode) {
        _agentCode = inAgentCode;
    }

    public String getAgentCodeAgency() {
        return _agentCodeAgency;
    }

    public void setAgentCodeAgency(String inAgentCodeAgency) {
        _agentCodeAgency = inAgentCodeAgency;
    }

    public String getAgentId() {
        return _agentId;
    }

    public void setAgentId(String inAgentId) {
        _agentId = inAgentId;
    }

    public String getAgentName() {
        return _agentName;
    }

    public void setAgentName(String inAgentName) {
        _agentName = inAgentName;
    }
}
