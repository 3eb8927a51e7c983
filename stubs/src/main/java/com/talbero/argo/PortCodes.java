package com.talbero.argo;

/** Stand-in for the host framework: the EDI port codes, an XmlBeans-like data class the EDI posters read and fill. */
public class PortCodes {
    private String _id;
    private String _scheduleDCode;
    private String _scheduleKCode;
    private String _splcCode;
    private String _unLocCode;

    public String getId() {
        return _id;
    }

    public void setId(String inId) {
        _id = inId;
    }

    public String getScheduleDCode() {
        return _scheduleDCode;
    }

    public void setScheduleDCode(String inScheduleDCode) {
        _scheduleDCode = inScheduleDCode;
    }

    public String getScheduleKCode() {
        return _scheduleKCode;
    }

    public void setScheduleKCode(String inScheduleKCode) {
        _scheduleKCode = inScheduleKCode;
    }

    public String getSplcCode() {
        return _splcCode;
    }

    public void setSplcCode(String inSplcCode) {
        _splcCode = inSplcCode;
    }

    public String getUnLocCode() {
        return _unLocCode;
    }

    public void setUnLocCode(String inUnLocCode) {
        _unLocCode = inUnLocCode;
    }
}
