package com.talbero.framework.persistence.service;

/** Stand-in for the host framework. */
public interface IPersistenceReloader {
}
