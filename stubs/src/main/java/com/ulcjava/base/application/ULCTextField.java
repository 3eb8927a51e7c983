package com.ulcjava.base.application;

import com.ulcjava.base.application.datatype.IDataType;

/** Stand-in for ULC: a text field keeping its text (or typed value) and data type. */
public class ULCTextField extends ULCComponent {
    private String _text;
    private Object _value;
    private IDataType _dataType;
    private int _columns;

    public ULCTextField() {
    }

    public ULCTextField(int inColumns) {
        _columns = inColumns;
    }

    public String getText() {
        return _text;
    }

    public void setText(String inText) {
        _text = inText;
        _value = inText;
    }

    /** The typed value when a data type is set, else the text. */
    public Object getValue() {
        return _value;
    }

    public void setValue(Object inValue) {
        _value = inValue;
        _text = inValue == null ? null : String.valueOf(inValue);
    }

    public void setDataType(IDataType inDataType) {
        _dataType = inDataType;
    }

    public void setColumns(int inColumns) {
        _columns = inColumns;
    }

    public void setCaretPosition(int inPosition) {
    }

    public void selectAll() {
    }
}
