package com.talbero.security.business.user;

/** Stand-in for the host framework: TODO. */
public class SecRole extends com.talbero.framework.persistence.HibernatingEntity {
}
