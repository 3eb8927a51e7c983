package com.talbero.argo.business;

import com.talbero.argo.portal.reports.IReportableEntity;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.framework.util.ValueHolder;

import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: builds the query of a report over a reportable entity from saved-predicate values and fields. */
public class ReportManager {

  public DomainQuery createQuery(UserContext inUserContext, IReportableEntity inEntity, ValueHolder[] inPredicates,
                                 MetafieldIdList inFields, List inOrderings, Map inParameters) {
    DomainQuery dq = QueryUtils.createDomainQuery(inEntity.getQueryBaseEntityName()).addDqFields(inFields);
    if (inPredicates != null) {
      for (ValueHolder vh : inPredicates) {
        dq.addDqPredicate(new SavedPredicate(vh).getExecutablePredicate());
      }
    }
    return dq;
  }
}
