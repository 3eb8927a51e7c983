/*
 * Stores ten flex strings and two flex dates as plain fields, with the dates typed as Object here,
 * and every getter gives back the last value set or null.
 */
package com.talbero.argo;

/** Stand-in for the host framework: the EDI ido flex fields, an XmlBeans-like data class the EDI posters read and fill. */
public class EdiIdoFlexFields {
    private Object _idoFlexDate01;
    private Object _idoFlexDate02;
    private String _idoFlexString01;
    private String _idoFlexString02;
    private String _idoFlexString03;
    private String _idoFlexString04;
    private String _idoFlexString05;
    private String _idoFlexString06;
    private String _idoFlexString07;
    private String _idoFlexString08;
    private String _idoFlexString09;
    private String _idoFlexString10;

    public Object getIdoFlexDate01() {
        return _idoFlexDate01;
    }

    public void setIdoFlexDate01(Object inIdoFlexDate01) {
        _idoFlexDate01 = inIdoFlexDate01;
    }

    public Object getIdoFlexDate02() {
        return _idoFlexDate02;
    }

    public void setIdoFlexDate02(Object inIdoFlexDate02) {
        _idoFlexDate02 = inIdoFlexDate02;
    }

    public String getIdoFlexString01() {
        return _idoFlexString01;
    }

    public void setIdoFlexString01(String inIdoFlexString01) {
        _idoFlexString01 = inIdoFlexString01;
    }

    public String getIdoFlexString02() {
        return _idoFlexString02;
    }

    public void setIdoFlexString02(String inIdoFlexString02) {
        _idoFlexString02 = inIdoFlexString02;
    }

    public String getIdoFlexString03() {
        return _idoFlexString03;
    }

    public void setIdoFlexString03(String inIdoFlexString03) {
        _idoFlexString03 = inIdoFlexString03;
    }

    public String getIdoFlexString04() {
        return _idoFlexString04;
    }

    public void setIdoFlexString04(String inIdoFlexString04) {
        _idoFlexString04 = inIdoFlexString04;
    }

    public String getIdoFlexString05() {
        return _idoFlexString05;
    }

    public void setIdoFlexString05(String inIdoFlexString05) {
        _idoFlexString05 = inIdoFlexString05;
    }

    public String getIdoFlexString06() {
        return _idoFlexString06;
    }

    public void setIdoFlexString06(String inIdoFlexString06) {
        _idoFlexString06 = inIdoFlexString06;
    }

    public String getIdoFlexString07() {
        return _idoFlexString07;
    }

    public void setIdoFlexString07(String inIdoFlexString07) {
        _idoFlexString07 = inIdoFlexString07;
    }

    public String getIdoFlexString08() {
        return _idoFlexString08;
    }

    public void setIdoFlexString08(String inIdoFlexString08) {
        _idoFlexString08 = inIdoFlexString08;
    }

    public String getIdoFlexString09() {
        return _idoFlexString09;
    }

    public void setIdoFlexString09(String inIdoFlexString09) {
        _idoFlexString09 = inIdoFlexString09;
    }

    public String getIdoFlexString10() {
        return _idoFlexString10;
    }

    public void setIdoFlexString10(String inIdoFlexString10) {
        _idoFlexString10 = inIdoFlexString10;
    }
}
