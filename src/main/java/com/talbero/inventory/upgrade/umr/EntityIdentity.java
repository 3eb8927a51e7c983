/*
 * Holds an entity's gkey and id as untyped values, set once in the constructor. CarriageUeRow uses
 * it to cache carriage identities.
 */
package com.talbero.inventory.upgrade.umr;

public class EntityIdentity {

    public EntityIdentity(Object inEntityGkey, Object inEntityId) {
        _entityGkey = inEntityGkey;
        _entityId = inEntityId;
    }

    public Object getEntityGkey() {
        return _entityGkey;
    }

    public Object getEntityId() {
        return _entityId;
    }

    private Object _entityGkey;

    private Object _entityId;
}
