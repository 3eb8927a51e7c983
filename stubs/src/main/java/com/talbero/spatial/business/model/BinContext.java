package com.talbero.spatial.business.model;

/** Stand-in for the host framework: TODO. */
public class BinContext extends com.talbero.framework.persistence.HibernatingEntity {
}
