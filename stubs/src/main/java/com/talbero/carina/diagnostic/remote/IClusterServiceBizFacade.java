package com.talbero.carina.diagnostic.remote;

/** Stand-in for the host framework: TODO. */
public interface IClusterServiceBizFacade {
}
