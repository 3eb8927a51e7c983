package com.talbero.reference.business.locale;

/** Stand-in for the host framework: TODO. */
public class RefCountry extends com.talbero.framework.persistence.HibernatingEntity {
}
