package com.talbero.framework.ulc.server.extension.datatype;

/** Stand-in for the host framework: TODO. */
public class ULCCarinaStringDataType {
}
