package com.talbero.framework.persistence;

import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.CrudResult;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;

import java.io.Serializable;
import java.util.Iterator;

/**
 * Stand-in for the host framework: the "crudFacade" bean: does a request's crud operations on the
 * stand-in store. Create makes the entity of the class the operation names and applies the changes;
 * update applies the changes to each entity named (then its preProcessUpdate's); delete removes them.
 * A violation of the entity's validateChanges (checked on the changed entity) or validateDeletion is
 * recorded in the response, and the entity is left as it was.
 */
public class CrudFacade {

  public void processCrud(BizRequest inRequest, BizResponse inOutResponse) {
    HibernateApi api = HibernateApi.getInstance();
    for (Iterator it = inRequest.getCrudOperationIterator(); it.hasNext();) {
      CrudOperation op = (CrudOperation) it.next();
      CrudResult result = new CrudResult(op.getKey());
      Class entityClass = HiberCache.entityName2EntityClass(op.getClassName());
      if (op.getOperation() == 1) {
        HibernatingEntity entity;
        try {
          entity = (HibernatingEntity) entityClass.newInstance();
        } catch (Exception e) {
          throw BizFailure.wrap(e);
        }
        if (apply(entity, op, inOutResponse)) {
          result.setCreatedPrimaryKey(api.save(entity));
        }
      } else if (op.getPrimaryKeys() != null) {
        for (Object key : op.getPrimaryKeys()) {
          HibernatingEntity entity = (HibernatingEntity) api.load(entityClass, (Serializable) key);
          if (op.getOperation() == 2) {
            if (apply(entity, op, inOutResponse) && op.getFieldChanges() != null) {
              FieldChanges moreChanges = new FieldChanges();
              entity.preProcessUpdate(op.getFieldChanges(), moreChanges);
              entity.applyFieldChanges(moreChanges);
            }
          } else if (op.getOperation() == 3) {
            BizViolation bv = entity.validateDeletion();
            if (bv != null) {
              inOutResponse.registerExceptions(bv);
            } else {
              api.delete(entity);
            }
          }
        }
      }
      inOutResponse.addCrudResult(result);
    }
  }

  private static boolean apply(HibernatingEntity inEntity, CrudOperation inOp, BizResponse inOutResponse) {
    if (inOp.getFieldChanges() == null) {
      return true;
    }
    FieldChanges old = new FieldChanges();
    for (Iterator<FieldChange> it = inOp.getFieldChanges().getIterator(); it.hasNext();) {
      MetafieldId field = it.next().getMetafieldId();
      if (!MetafieldId.PRIMARY_KEY.equals(field)) {
        old.setFieldChange(field, inEntity.getFieldValue(field));
      }
    }
    inEntity.applyFieldChanges(inOp.getFieldChanges());
    BizViolation bv = inEntity.validateChanges(inOp.getFieldChanges());
    if (bv != null) {
      inEntity.applyFieldChanges(old);
      inOutResponse.registerExceptions(bv);
      return false;
    }
    return true;
  }
}
