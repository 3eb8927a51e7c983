package com.talbero.framework.configuration.customfields.metafields;

import com.talbero.framework.metafields.Metafield;

import java.util.List;

/** Stand-in for the host framework: a user-defined (custom) field; its coded values make it a list of values. */
public interface ICustomMetafield extends Metafield {

  List getCodedValues();
}
