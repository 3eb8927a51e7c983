package com.talbero.argo.test;

import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.util.ValueObject;
import junit.framework.Assert;

import java.util.Map;

/** Stand-in for the host framework: SNX test helpers: an entity's values, and their comparison before and after an SNX round trip. */
public class SnxTestCase {

    /** The entity's values, or null for no entity. */
    public static ValueObject getEntityValueObject(Entity inEntity) {
        return inEntity == null ? null : ((HibernatingEntity) inEntity).getValueObject();
    }

    /** Each value of the old entity, but its primary key, is the new one's. */
    public void assertSnxPropertyEquals(String inEntityName, ValueObject inOld, ValueObject inNew) {
        Assert.assertNotNull(inEntityName + " not found after the import", inNew);
        for (Object o : inOld.getMetafieldIdValueMapCopy().entrySet()) {
            Map.Entry e = (Map.Entry) o;
            if (!e.getKey().equals(inOld.getPrimaryKeyField())) {
                Assert.assertEquals(inEntityName + "." + e.getKey(), e.getValue(), inNew.getFieldValue((MetafieldId) e.getKey()));
            }
        }
    }
}
