package com.talbero.spatial.business.model.block;

/** Stand-in for the host framework: TODO. */
public class AbstractStack extends com.talbero.spatial.business.model.AbstractBin {
}
