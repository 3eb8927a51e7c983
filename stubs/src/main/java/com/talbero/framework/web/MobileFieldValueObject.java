package com.talbero.framework.web;

/** Stand-in for the host framework: a field of a mobile form as laid out on the page. */
public class MobileFieldValueObject {
}
