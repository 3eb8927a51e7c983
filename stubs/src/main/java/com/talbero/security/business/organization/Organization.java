package com.talbero.security.business.organization;

/** Stand-in for the host framework: TODO. */
public class Organization extends com.talbero.framework.persistence.HibernatingEntity {
}
