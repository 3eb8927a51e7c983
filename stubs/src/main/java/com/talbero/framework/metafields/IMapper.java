package com.talbero.framework.metafields;

/** Stand-in for the host framework. */
public interface IMapper {
}
