package com.talbero.framework.persistence;

import java.io.Serializable;

/** Stand-in for the host framework: base of the value parts (components) embedded in entities. */
public abstract class HibernatingComponent implements Serializable {
}
