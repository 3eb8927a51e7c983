package com.talbero.xpscache.xpsmessage;

/** Stand-in for the host framework: a message for the XPS cache about a changed entity. */
public interface IXpsMessageTask {
}
