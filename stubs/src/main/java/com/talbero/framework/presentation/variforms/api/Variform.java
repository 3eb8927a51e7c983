package com.talbero.framework.presentation.variforms.api;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.metafields.entity.EntityId;
import com.talbero.framework.presentation.variforms.FormAction;

/** Stand-in for the host framework: a configurable form or table definition (variform). */
public interface Variform {
    String getVariformId();

    EntityId getEntityId();

    MetafieldIdList getMetafieldIdList(FormAction inAction);
}
