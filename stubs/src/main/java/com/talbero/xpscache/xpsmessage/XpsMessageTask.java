package com.talbero.xpscache.xpsmessage;

/** Stand-in for the host framework: TODO. */
public class XpsMessageTask implements com.talbero.xpscache.xpsmessage.IXpsMessageTask {
}
