package com.talbero.xpscache.constants;

/** Stand-in for the host framework: TODO. */
public enum BlockType {
}
