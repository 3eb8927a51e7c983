package com.talbero.framework.portal.query;

import java.io.Serializable;

/** Stand-in for the host framework: base of the queries a table or form runs. */
public abstract class DataQuery implements Serializable {
}
