package com.talbero.spatial.business.model;

/** Stand-in for the host framework: TODO. */
public class AbstractBin extends com.talbero.framework.persistence.HibernatingEntity {
}
