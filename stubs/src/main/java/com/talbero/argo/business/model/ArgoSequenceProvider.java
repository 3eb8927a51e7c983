package com.talbero.argo.business.model;

import com.talbero.argo.ArgoField;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Stand-in for the host framework: draws the next values of the sequences kept in the stand-in store (1 for a new one). */
public class ArgoSequenceProvider {

  private static synchronized Long next(String inSeqId, Long inTopologyGkey, boolean inWithinYear) {
    List found = HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("ArgoSequence")
        .addDqPredicate(PredicateFactory.eq(ArgoField.SEQ_ID, inSeqId))
        .addDqPredicate(PredicateFactory.eq(ArgoField.SEQ_TOPOLOGY_GKEY, inTopologyGkey)));
    ArgoSequence seq;
    if (found.isEmpty()) {
      seq = new ArgoSequence();
      seq.setSeqId(inSeqId);
      seq.setSeqTopologyGkey(inTopologyGkey);
      HibernateApi.getInstance().save(seq);
    } else {
      seq = (ArgoSequence) found.get(0);
    }
    Date now = new Date();
    long last = seq.getSeqLastValue() == null ? 0L : seq.getSeqLastValue().longValue();
    if (inWithinYear && seq.getSeqPreviousDate() != null && year(seq.getSeqPreviousDate()) != year(now)) {
      last = 0L;
    }
    seq.setSeqLastValue(Long.valueOf(last + 1));
    seq.setSeqPreviousDate(now);
    return seq.getSeqLastValue();
  }

  private static int year(Date inDate) {
    Calendar c = Calendar.getInstance();
    c.setTime(inDate);
    return c.get(Calendar.YEAR);
  }

  public Long getNextSeqValue(String inSeqId, Long inTopologyGkey) {
    return next(inSeqId, inTopologyGkey, false);
  }

  /** The next value, starting again at 1 in a new year. */
  public Long getNextSeqValueWithinYear(String inSeqId, Long inTopologyGkey) {
    return next(inSeqId, inTopologyGkey, true);
  }
}
