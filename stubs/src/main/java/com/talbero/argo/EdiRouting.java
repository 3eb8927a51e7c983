package com.talbero.argo;

/** Stand-in for the host framework: the EDI routing, an XmlBeans-like data class the EDI posters read and fill. */
public class EdiRouting {
    private String _dischargePort1;
    private String _dischargePort2;
    private String _groupCode;
    private String _loadPort;
    private String _optionalPort1;
    private String _optionalPort2;
    private String _optionalPort3;
    private String _originalLoadPort;

    public String getDischargePort1() {
        return _dischargePort1;
    }

    public void setDischargePort1(String inDischargePort1) {
        _dischargePort1 = inDischargePort1;
    }

    public String getDischargePort2() {
        return _dischargePort2;
    }

    public void setDischargePort2(String inDischargePort2) {
        _dischargePort2 = inDischargePort2;
    }

    public String getGroupCode() {
        return _groupCode;
    }

    public void setGroupCode(String inGroupCode) {
        _groupCode = inGroupCode;
    }

    public String getLoadPort() {
        return _loadPort;
    }

    public void setLoadPort(String inLoadPort) {
        _loadPort = inLoadPort;
    }

    public String getOptionalPort1() {
        return _optionalPort1;
    }

    public void setOptionalPort1(String inOptionalPort1) {
        _optionalPort1 = inOptionalPort1;
    }

    public String getOptionalPort2() {
        return _optionalPort2;
    }

    public void setOptionalPort2(String inOptionalPort2) {
        _optionalPort2 = inOptionalPort2;
    }

    public String getOptionalPort3() {
        return _optionalPort3;
    }

    public void setOptionalPort3(String inOptionalPort3) {
        _optionalPort3 = inOptionalPort3;
    }

    public String getOriginalLoadPort() {
        return _originalLoadPort;
    }

    public void setOriginalLoadPort(String inOriginalLoadPort) {
        _originalLoadPort = inOriginalLoadPort;
    }
}
