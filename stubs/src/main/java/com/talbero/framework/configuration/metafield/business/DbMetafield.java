package com.talbero.framework.configuration.metafield.business;

/** Stand-in for the host framework. */
public class DbMetafield {
}
