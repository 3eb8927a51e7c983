package com.talbero.argo.test;

import com.talbero.framework.persistence.HiberCache;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.FieldChanges;

/**
 * Stand-in for the host framework: makes and saves a test entity of the named kind with the values a test adds in
 * moreChanges; the stand-in draws no random values of its own, so the max and the min entity are alike.
 */
public class RandomEntity {

    protected void moreChanges(FieldChanges inChanges) {
    }

    public HibernatingEntity getEntityWithMaxChanges(String inEntityName) {
        return create(inEntityName);
    }

    public HibernatingEntity getEntityWithMinChanges(String inEntityName) {
        return create(inEntityName);
    }

    private HibernatingEntity create(String inEntityName) {
        HibernatingEntity entity;
        try {
            entity = (HibernatingEntity) HiberCache.entityName2EntityClass(inEntityName).newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create a " + inEntityName, e);
        }
        FieldChanges changes = new FieldChanges();
        moreChanges(changes);
        entity.applyFieldChanges(changes);
        HibernateApi.getInstance().save(entity);
        return entity;
    }
}
