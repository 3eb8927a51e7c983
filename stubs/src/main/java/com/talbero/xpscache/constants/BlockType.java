package com.talbero.xpscache.constants;

/** Stand-in for the host framework: kinds of yard block (the one the module names). */
public enum BlockType {
  WHEELED
}
