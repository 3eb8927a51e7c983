package com.ulcjava.base.application.datatype;

/** Stand-in for ULC: the data type a text field converts its text with. */
public interface IDataType {
}
