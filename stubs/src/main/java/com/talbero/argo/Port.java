package com.talbero.argo;

/** Stand-in for the host framework: the EDI port, an XmlBeans-like data class the EDI posters read and fill. */
public class Port {
    private PortCodes _portCodes;
    private String _portId;
    private String _portIdConvention;
    private String _portName;

    public PortCodes getPortCodes() {
        return _portCodes;
    }

    /**
     * This stub keeps the given object itself; a generated XmlBeans setter copies the value in.
     */
    public void setPortCodes(PortCodes inPortCodes) {
        _portCodes = inPortCodes;
    }

    public PortCodes addNewPortCodes() {
        _portCodes = new PortCodes();
        return _portCodes;
    }

    public String getPortId() {
        return _portId;
    }

    public void setPortId(String inPortId) {
        _portId = inPortId;
    }

    public String getPortIdConvention() {
        return _portIdConvention;
    }

    public void setPortIdConvention(String inPortIdConvention) {
        _portIdConvention = inPortIdConvention;
    }

    public String getPortName() {
        return _portName;
    }

    public void setPortName(String inPortName) {
        _portName = inPortName;
    }
}
