package com.talbero.framework.util;

/** Stand-in for the host framework: an atom (enumerated value) known by its key; every AtomizedEnum is one. */
public interface Atom {

  String getKey();
}
