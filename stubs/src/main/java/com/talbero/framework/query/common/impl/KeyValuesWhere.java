package com.talbero.framework.query.common.impl;

/** Stand-in for the host framework. */
public class KeyValuesWhere {
}
