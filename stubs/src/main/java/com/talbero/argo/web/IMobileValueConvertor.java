package com.talbero.argo.web;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.web.context.WebRequestContext;

/** Stand-in for the host framework: turns a field value into what a mobile screen shows. */
public interface IMobileValueConvertor {

    Object convertValue(WebRequestContext inContext, MetafieldId inFieldId, Object inValue);
}
