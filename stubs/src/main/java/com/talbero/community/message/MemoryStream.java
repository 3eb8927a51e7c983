package com.talbero.community.message;

/** Stand-in for the host framework: TODO. */
public class MemoryStream {
}
