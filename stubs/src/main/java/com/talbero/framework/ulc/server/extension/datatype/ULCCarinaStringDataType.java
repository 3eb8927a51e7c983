package com.talbero.framework.ulc.server.extension.datatype;

import com.ulcjava.base.application.datatype.IDataType;

/** Stand-in for the host framework: a text data type with a maximum and minimum length. */
public class ULCCarinaStringDataType implements IDataType {
    private final int _maxLength;
    private final int _minLength;

    public ULCCarinaStringDataType(int inMaxLength, int inMinLength) {
        _maxLength = inMaxLength;
        _minLength = inMinLength;
    }
}
