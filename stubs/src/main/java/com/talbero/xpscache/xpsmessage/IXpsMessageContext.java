package com.talbero.xpscache.xpsmessage;

/** Stand-in for the host framework: TODO. */
public interface IXpsMessageContext {
}
