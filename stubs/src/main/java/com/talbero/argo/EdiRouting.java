/*
 * Routing ports and the group code are plain fields; every port starts null and has no addNew
 * method, so callers set one before reading it.
 */
package com.talbero.argo;

/** Stand-in for the host framework: the EDI routing, an XmlBeans-like data class the EDI posters read and fill. */
public class EdiRouting {
    private Port _dischargePort1;
    private Port _dischargePort2;
    private String _groupCode;
    private Port _loadPort;
    private Port _optionalPort1;
    private Port _optionalPort2;
    private Port _optionalPort3;
    private Port _originalLoadPort;

    public Port getDischargePort1() {
        return _dischargePort1;
    }

    public void setDischargePort1(Port inDischargePort1) {
        _dischargePort1 = inDischargePort1;
    }

    public Port getDischargePort2() {
        return _dischargePort2;
    }

    public void setDischargePort2(Port inDischargePort2) {
        _dischargePort2 = inDischargePort2;
    }

    public String getGroupCode() {
        return _groupCode;
    }

    public void setGroupCode(String inGroupCode) {
        _groupCode = inGroupCode;
    }

    public Port getLoadPort() {
        return _loadPort;
    }

    public void setLoadPort(Port inLoadPort) {
        _loadPort = inLoadPort;
    }

    public Port getOptionalPort1() {
        return _optionalPort1;
    }

    public void setOptionalPort1(Port inOptionalPort1) {
        _optionalPort1 = inOptionalPort1;
    }

    public Port getOptionalPort2() {
        return _optionalPort2;
    }

    public void setOptionalPort2(Port inOptionalPort2) {
        _optionalPort2 = inOptionalPort2;
    }

    public Port getOptionalPort3() {
        return _optionalPort3;
    }

    public void setOptionalPort3(Port inOptionalPort3) {
        _optionalPort3 = inOptionalPort3;
    }

    public Port getOriginalLoadPort() {
        return _originalLoadPort;
    }

    public void setOriginalLoadPort(Port inOriginalLoadPort) {
        _originalLoadPort = inOriginalLoadPort;
    }
}
