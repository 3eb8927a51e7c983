package com.talbero.extension.business;

/** Stand-in for the host framework: marks an entity whose changes extension triggers may follow. */
public interface IExtensibleEntity {
}
