package com.talbero.framework.metafields;

/** Stand-in for the host framework: the database type of a field; only named by the module (no member is used). */
public class DbType {
}
