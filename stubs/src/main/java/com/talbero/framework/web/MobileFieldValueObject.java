package com.talbero.framework.web;

/** Stand-in for the host framework: TODO. */
public class MobileFieldValueObject {
}
