package com.talbero.framework.query.common.impl;

import com.talbero.framework.portal.KeyValuePair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stand-in for the host framework: the where clause of a saved query, field/value pairs. */
public class KeyValuesWhere implements Serializable {

  private final List<KeyValuePair> _pairs;

  public KeyValuesWhere(KeyValuePair[] inPairs) {
    _pairs = new ArrayList<KeyValuePair>(Arrays.asList(inPairs));
  }

  public List<KeyValuePair> getPairs() {
    return _pairs;
  }
}
