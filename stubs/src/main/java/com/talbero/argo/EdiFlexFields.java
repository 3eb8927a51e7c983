/*
 * Holds flex values as plain String fields, the date and date-time ones included. Each getter
 * returns what its setter stored, or null until set, with no parsing or checking.
 */
package com.talbero.argo;

/** Stand-in for the host framework: the EDI flex fields, an XmlBeans-like data class the EDI posters read and fill. */
public class EdiFlexFields {
    private String _ufvFlexDate01;
    private String _ufvFlexDate02;
    private String _ufvFlexDate03;
    private String _ufvFlexDate04;
    private String _ufvFlexDate05;
    private String _ufvFlexDate06;
    private String _ufvFlexDate07;
    private String _ufvFlexDate08;
    private String _ufvFlexDateTime01;
    private String _ufvFlexDateTime02;
    private String _ufvFlexDateTime03;
    private String _ufvFlexDateTime04;
    private String _ufvFlexDateTime05;
    private String _ufvFlexDateTime06;
    private String _ufvFlexDateTime07;
    private String _ufvFlexDateTime08;
    private String _ufvFlexString01;
    private String _ufvFlexString02;
    private String _ufvFlexString03;
    private String _ufvFlexString04;
    private String _ufvFlexString05;
    private String _ufvFlexString06;
    private String _ufvFlexString07;
    private String _ufvFlexString08;
    private String _ufvFlexString09;
    private String _ufvFlexString10;
    private String _unitFlexString01;
    private String _unitFlexString02;
    private String _unitFlexString03;
    private String _unitFlexString04;
    private String _unitFlexString05;
    private String _unitFlexString06;
    private String _unitFlexString07;
    private String _unitFlexString08;
    private String _unitFlexString09;
    private String _unitFlexString10;
    private String _unitFlexString11;
    private String _unitFlexString12;
    private String _unitFlexString13;
    private String _unitFlexString14;
    private String _unitFlexString15;

    public String getUfvFlexDate01() {
        return _ufvFlexDate01;
    }

    public void setUfvFlexDate01(String inUfvFlexDate01) {
        _ufvFlexDate01 = inUfvFlexDate01;
    }

    public String getUfvFlexDate02() {
        return _ufvFlexDate02;
    }

    public void setUfvFlexDate02(String inUfvFlexDate02) {
        _ufvFlexDate02 = inUfvFlexDate02;
    }

    public String getUfvFlexDate03() {
        return _ufvFlexDate03;
    }

    public void setUfvFlexDate03(String inUfvFlexDate03) {
        _ufvFlexDate03 = inUfvFlexDate03;
    }

    public String getUfvFlexDate04() {
        return _ufvFlexDate04;
    }

    public void setUfvFlexDate04(String inUfvFlexDate04) {
        _ufvFlexDate04 = inUfvFlexDate04;
    }

    public String getUfvFlexDate05() {
        return _ufvFlexDate05;
    }

    public void setUfvFlexDate05(String inUfvFlexDate05) {
        _ufvFlexDate05 = inUfvFlexDate05;
    }

    public String getUfvFlexDate06() {
        return _ufvFlexDate06;
    }

    public void setUfvFlexDate06(String inUfvFlexDate06) {
        _ufvFlexDate06 = inUfvFlexDate06;
    }

    public String getUfvFlexDate07() {
        return _ufvFlexDate07;
    }

    public void setUfvFlexDate07(String inUfvFlexDate07) {
        _ufvFlexDate07 = inUfvFlexDate07;
    }

    public String getUfvFlexDate08() {
        return _ufvFlexDate08;
    }

    public void setUfvFlexDate08(String inUfvFlexDate08) {
        _ufvFlexDate08 = inUfvFlexDate08;
    }

    public String getUfvFlexDateTime01() {
        return _ufvFlexDateTime01;
    }

    public void setUfvFlexDateTime01(String inUfvFlexDateTime01) {
        _ufvFlexDateTime01 = inUfvFlexDateTime01;
    }

    public String getUfvFlexDateTime02() {
        return _ufvFlexDateTime02;
    }

    public void setUfvFlexDateTime02(String inUfvFlexDateTime02) {
        _ufvFlexDateTime02 = inUfvFlexDateTime02;
    }

    public String getUfvFlexDateTime03() {
        return _ufvFlexDateTime03;
    }

    public void setUfvFlexDateTime03(String inUfvFlexDateTime03) {
        _ufvFlexDateTime03 = inUfvFlexDateTime03;
    }

    public String getUfvFlexDateTime04() {
        return _ufvFlexDateTime04;
    }

    public void setUfvFlexDateTime04(String inUfvFlexDateTime04) {
        _ufvFlexDateTime04 = inUfvFlexDateTime04;
    }

    public String getUfvFlexDateTime05() {
        return _ufvFlexDateTime05;
    }

    public void setUfvFlexDateTime05(String inUfvFlexDateTime05) {
        _ufvFlexDateTime05 = inUfvFlexDateTime05;
    }

    public String getUfvFlexDateTime06() {
        return _ufvFlexDateTime06;
    }

    public void setUfvFlexDateTime06(String inUfvFlexDateTime06) {
        _ufvFlexDateTime06 = inUfvFlexDateTime06;
    }

    public String getUfvFlexDateTime07() {
        return _ufvFlexDateTime07;
    }

    public void setUfvFlexDateTime07(String inUfvFlexDateTime07) {
        _ufvFlexDateTime07 = inUfvFlexDateTime07;
    }

    public String getUfvFlexDateTime08() {
        return _ufvFlexDateTime08;
    }

    public void setUfvFlexDateTime08(String inUfvFlexDateTime08) {
        _ufvFlexDateTime08 = inUfvFlexDateTime08;
    }

    public String getUfvFlexString01() {
        return _ufvFlexString01;
    }

    public void setUfvFlexString01(String inUfvFlexString01) {
        _ufvFlexString01 = inUfvFlexString01;
    }

    public String getUfvFlexString02() {
        return _ufvFlexString02;
    }

    public void setUfvFlexString02(String inUfvFlexString02) {
        _ufvFlexString02 = inUfvFlexString02;
    }

    public String getUfvFlexString03() {
        return _ufvFlexString03;
    }

    public void setUfvFlexString03(String inUfvFlexString03) {
        _ufvFlexString03 = inUfvFlexString03;
    }

    public String getUfvFlexString04() {
        return _ufvFlexString04;
    }

    public void setUfvFlexString04(String inUfvFlexString04) {
        _ufvFlexString04 = inUfvFlexString04;
    }

    public String getUfvFlexString05() {
        return _ufvFlexString05;
    }

    public void setUfvFlexString05(String inUfvFlexString05) {
        _ufvFlexString05 = inUfvFlexString05;
    }

    public String getUfvFlexString06() {
        return _ufvFlexString06;
    }

    public void setUfvFlexString06(String inUfvFlexString06) {
        _ufvFlexString06 = inUfvFlexString06;
    }

    public String getUfvFlexString07() {
        return _ufvFlexString07;
    }

    public void setUfvFlexString07(String inUfvFlexString07) {
        _ufvFlexString07 = inUfvFlexString07;
    }

    public String getUfvFlexString08() {
        return _ufvFlexString08;
    }

    public void setUfvFlexString08(String inUfvFlexString08) {
        _ufvFlexString08 = inUfvFlexString08;
    }

    public String getUfvFlexString09() {
        return _ufvFlexString09;
    }

    public void setUfvFlexString09(String inUfvFlexString09) {
        _ufvFlexString09 = inUfvFlexString09;
    }

    public String getUfvFlexString10() {
        return _ufvFlexString10;
    }

    public void setUfvFlexString10(String inUfvFlexString10) {
        _ufvFlexString10 = inUfvFlexString10;
    }

    public String getUnitFlexString01() {
        return _unitFlexString01;
    }

    public void setUnitFlexString01(String inUnitFlexString01) {
        _unitFlexString01 = inUnitFlexString01;
    }

    public String getUnitFlexString02() {
        return _unitFlexString02;
    }

    public void setUnitFlexString02(String inUnitFlexString02) {
        _unitFlexString02 = inUnitFlexString02;
    }

    public String getUnitFlexString03() {
        return _unitFlexString03;
    }

    public void setUnitFlexString03(String inUnitFlexString03) {
        _unitFlexString03 = inUnitFlexString03;
    }

    public String getUnitFlexString04() {
        return _unitFlexString04;
    }

    public void setUnitFlexString04(String inUnitFlexString04) {
        _unitFlexString04 = inUnitFlexString04;
    }

    public String getUnitFlexString05() {
        return _unitFlexString05;
    }

    public void setUnitFlexString05(String inUnitFlexString05) {
        _unitFlexString05 = inUnitFlexString05;
    }

    public String getUnitFlexString06() {
        return _unitFlexString06;
    }

    public void setUnitFlexString06(String inUnitFlexString06) {
        _unitFlexString06 = inUnitFlexString06;
    }

    public String getUnitFlexString07() {
        return _unitFlexString07;
    }

    public void setUnitFlexString07(String inUnitFlexString07) {
        _unitFlexString07 = inUnitFlexString07;
    }

    public String getUnitFlexString08() {
        return _unitFlexString08;
    }

    public void setUnitFlexString08(String inUnitFlexString08) {
        _unitFlexString08 = inUnitFlexString08;
    }

    public String getUnitFlexString09() {
        return _unitFlexString09;
    }

    public void setUnitFlexString09(String inUnitFlexString09) {
        _unitFlexString09 = inUnitFlexString09;
    }

    public String getUnitFlexString10() {
        return _unitFlexString10;
    }

    public void setUnitFlexString10(String inUnitFlexString10) {
        _unitFlexString10 = inUnitFlexString10;
    }

    public String getUnitFlexString11() {
        return _unitFlexString11;
    }

    public void setUnitFlexString11(String inUnitFlexString11) {
        _unitFlexString11 = inUnitFlexString11;
    }

    public String getUnitFlexString12() {
        return _unitFlexString12;
    }

    public void setUnitFlexString12(String inUnitFlexString12) {
        _unitFlexString12 = inUnitFlexString12;
    }

    public String getUnitFlexString13() {
        return _unitFlexString13;
    }

    public void setUnitFlexString13(String inUnitFlexString13) {
        _unitFlexString13 = inUnitFlexString13;
    }

    public String getUnitFlexString14() {
        return _unitFlexString14;
    }

    public void setUnitFlexString14(String inUnitFlexString14) {
        _unitFlexString14 = inUnitFlexString14;
    }

    public String getUnitFlexString15() {
        return _unitFlexString15;
    }

    public void setUnitFlexString15(String inUnitFlexString15) {
        _unitFlexString15 = inUnitFlexString15;
    }
}
