/*
 * Plain holder: each of the five sides keeps its measure and its unit as separate unparsed
 * strings, with no checks on either.
 */
package com.talbero.argo;

/** Stand-in for the host framework: the EDI dimension, an XmlBeans-like data class the EDI posters read and fill. */
public class Dimension {
    private String _back;
    private String _backUnit;
    private String _front;
    private String _frontUnit;
    private String _left;
    private String _leftUnit;
    private String _right;
    private String _rightUnit;
    private String _top;
    private String _topUnit;

    public String getBack() {
        return _back;
    }

    public void setBack(String inBack) {
        _back = inBack;
    }

    public String getBackUnit() {
        return _backUnit;
    }

    public void setBackUnit(String inBackUnit) {
        _backUnit = inBackUnit;
    }

    public String getFront() {
        return _front;
    }

    public void setFront(String inFront) {
        _front = inFront;
    }

    public String getFrontUnit() {
        return _frontUnit;
    }

    public void setFrontUnit(String inFrontUnit) {
        _frontUnit = inFrontUnit;
    }

    public String getLeft() {
        return _left;
    }

    public void setLeft(String inLeft) {
        _left = inLeft;
    }

    public String getLeftUnit() {
        return _leftUnit;
    }

    public void setLeftUnit(String inLeftUnit) {
        _leftUnit = inLeftUnit;
    }

    public String getRight() {
        return _right;
    }

    public void setRight(String inRight) {
        _right = inRight;
    }

    public String getRightUnit() {
        return _rightUnit;
    }

    public void setRightUnit(String inRightUnit) {
        _rightUnit = inRightUnit;
    }

    public String getTop() {
        return _top;
    }

    public void setTop(String inTop) {
        _top = inTop;
    }

    public String getTopUnit() {
        return _topUnit;
    }

    public void setTopUnit(String inTopUnit) {
        _topUnit = inTopUnit;
    }
}
