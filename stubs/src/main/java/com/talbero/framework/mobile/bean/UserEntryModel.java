package com.talbero.framework.mobile.bean;

/** Stand-in for the host framework: TODO. */
public class UserEntryModel {
}
