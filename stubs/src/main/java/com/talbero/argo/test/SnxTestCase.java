package com.talbero.argo.test;

import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.util.ValueObject;

/** Stand-in for the host framework: SNX test helpers. */
public class SnxTestCase {

    /** The entity's values, or null for no entity. */
    public static ValueObject getEntityValueObject(Entity inEntity) {
        return inEntity == null ? null : ((HibernatingEntity) inEntity).getValueObject();
    }
}
