package com.talbero.xpscache.xpsmessage;

/** Stand-in for the host framework: TODO. */
public class XpsMessageContext implements com.talbero.xpscache.xpsmessage.IXpsMessageContext {
}
