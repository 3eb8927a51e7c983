/*
 * Plain holder with no checks: the two dates are kept as Object, so whatever a caller sets is
 * returned unchanged.
 */
package com.talbero.argo;

/** Stand-in for the host framework: the EDI damage, an XmlBeans-like data class the EDI posters read and fill. */
public class Damage {
    private String _damageArea;
    private Object _damageRepairedDate;
    private Object _damageReportedDate;
    private String _damageSeverity;
    private String _damageType;

    public String getDamageArea() {
        return _damageArea;
    }

    public void setDamageArea(String inDamageArea) {
        _damageArea = inDamageArea;
    }

    public Object getDamageRepairedDate() {
        return _damageRepairedDate;
    }

    public void setDamageRepairedDate(Object inDamageRepairedDate) {
        _damageRepairedDate = inDamageRepairedDate;
    }

    public Object getDamageReportedDate() {
        return _damageReportedDate;
    }

    public void setDamageReportedDate(Object inDamageReportedDate) {
        _damageReportedDate = inDamageReportedDate;
    }

    public String getDamageSeverity() {
        return _damageSeverity;
    }

    public void setDamageSeverity(String inDamageSeverity) {
        _damageSeverity = inDamageSeverity;
    }

    public String getDamageType() {
        return _damageType;
    }

    public void setDamageType(String inDamageType) {
        _damageType = inDamageType;
    }
}
