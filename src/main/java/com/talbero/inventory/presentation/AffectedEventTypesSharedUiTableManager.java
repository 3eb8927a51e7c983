/*
 * Builds the rows of a shared UI table from a business request instead of a data query.
 * createCustomModel reads the impediment fields from the parent form's value holder and copies
 * them as parameters onto a new BizRequest for the current user. It runs the named request
 * "argGetEventTypesAffectedByFlag" through CrudDelegate, and the retrieved results of the
 * response's query result become the table model.
 */
package com.talbero.inventory.presentation;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.portal.LogicalEntityIdentifier;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.presentation.view.AbstractSharedUiTableManager;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class AffectedEventTypesSharedUiTableManager extends AbstractSharedUiTableManager {

  /**
   * Returns an empty list when the request context has no "parentFormValueObject" or when the
   * response has no query result, so those cases give an empty table model rather than null.
   */
  public List<ValueObject> createCustomModel(@Nullable Map inArgs) throws BizViolation {

    List<ValueObject> vaos = new ArrayList<ValueObject>();

    // The parent form's value object is the source of every request parameter below; without it no
    // request is sent.
    ValueHolder impedimentVao = (ValueHolder) getRequestContext().getAttribute("parentFormValueObject");
    if (impedimentVao != null) {
      BizRequest req = new BizRequest(getRequestContext().getUserContext());

      String flagTypeId = (String) impedimentVao.getFieldValue(ArgoBizMetafield.FLAG_TYPE_ID);
      LogicalEntityEnum appliesToLogEnt = (LogicalEntityEnum) impedimentVao.getFieldValue(ArgoBizMetafield.IMPEDIMENT_APPLIED_TO_CLASS);
      Serializable appliesToKey = (Serializable) impedimentVao.getFieldValue(ArgoBizMetafield.IMPEDIMENT_APPLIED_TO_KEY);
      LogicalEntityEnum guardianLogEnt = (LogicalEntityEnum) impedimentVao.getFieldValue(ArgoBizMetafield.IMPEDIMENT_GUARDIAN_CLASS);
      Serializable guardianKey = (Serializable) impedimentVao.getFieldValue(ArgoBizMetafield.IMPEDIMENT_GUARDIAN_KEY);

      Serializable affectedGkey = (Serializable) impedimentVao.getFieldValue(ArgoBizMetafield.IMPEDIMENT_AFFECTED_ENTITY_KEY);
      LogicalEntityEnum affectedEntityType = (LogicalEntityEnum) impedimentVao.getFieldValue(ArgoBizMetafield.IMPEDIMENT_AFFECTED_ENTITY_CLASS);

      // The affected entity's key and class are passed together as one LogicalEntityIdentifier
      // under the base-entity parameter. The flag type, applied-to and guardian values are passed
      // under their own metafield ids exactly as read.
      req.setParameter(ArgoBizMetafield.BASE_ENTITY.getFieldId(), new LogicalEntityIdentifier(affectedGkey, affectedEntityType));
      req.setParameter(ArgoBizMetafield.FLAG_TYPE_ID.getFieldId(), flagTypeId);
      req.setParameter(ArgoBizMetafield.IMPEDIMENT_APPLIED_TO_CLASS.getFieldId(), appliesToLogEnt);
      req.setParameter(ArgoBizMetafield.IMPEDIMENT_APPLIED_TO_KEY.getFieldId(), appliesToKey);
      req.setParameter(ArgoBizMetafield.IMPEDIMENT_GUARDIAN_CLASS.getFieldId(), guardianLogEnt);
      req.setParameter(ArgoBizMetafield.IMPEDIMENT_GUARDIAN_KEY.getFieldId(), guardianKey);

      BizResponse bizResponse = CrudDelegate.executeBizRequest(req, "argGetEventTypesAffectedByFlag");
      QueryResult qt = bizResponse.getQueryResult();
      // A null query result leaves the empty list created above in place.
      if (qt != null) {
        vaos = qt.getRetrievedResults();
      }

    }

    return vaos;
  }
}
