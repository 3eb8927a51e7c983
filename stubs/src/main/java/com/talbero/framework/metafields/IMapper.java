package com.talbero.framework.metafields;

import com.talbero.framework.util.FieldValue;

/** Stand-in for the host framework: maps an entity to the field values it shows (e.g. a predicate's mapping of a visit). */
public interface IMapper {

  FieldValue[] mapEntity(Object inEntity);
}
