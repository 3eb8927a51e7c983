package com.talbero.carina.diagnostic.business;

/** Stand-in for the host framework: TODO. */
public class ClusterService extends com.talbero.framework.persistence.HibernatingEntity {
}
