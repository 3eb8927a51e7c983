package com.talbero.spatial.business.model.block;

/** Stand-in for the host framework: TODO. */
public class AbstractSection extends com.talbero.spatial.business.model.AbstractBin {
}
