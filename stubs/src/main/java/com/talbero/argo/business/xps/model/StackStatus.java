package com.talbero.argo.business.xps.model;

import com.talbero.argo.business.model.Yard;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.spatial.business.model.AbstractBin;

import java.io.Serializable;

/** Stand-in for the host framework: the status of a yard stack that XPS keeps (its highest usable tier or an impediment code), kept by the stand-in persistence. */
public class StackStatus extends HibernatingEntity {

  private Long stackstatusGkey;

  public Long getStackstatusGkey() {
    return stackstatusGkey;
  }

  public void setStackstatusGkey(Long inStackstatusGkey) {
    stackstatusGkey = inStackstatusGkey;
  }

  public Serializable getPrimaryKey() {
    return stackstatusGkey;
  }

  private AbstractBin stackstatusBin;
  private Yard stackstatusYard;
  private String stackstatusStatusChars;

  public AbstractBin getStackstatusBin() {
    return stackstatusBin;
  }

  public void setStackstatusBin(AbstractBin inValue) {
    stackstatusBin = inValue;
  }

  public Yard getStackstatusYard() {
    return stackstatusYard;
  }

  public void setStackstatusYard(Yard inValue) {
    stackstatusYard = inValue;
  }

  public String getStackstatusStatusChars() {
    return stackstatusStatusChars;
  }

  public void setStackstatusStatusChars(String inValue) {
    stackstatusStatusChars = inValue;
  }
  public static StackStatus findOrCreateStackStatus(AbstractBin inStack, Yard inYard) {
    StackStatus ss = (StackStatus) HibernateApi.getInstance().getUniqueEntityByDomainQuery(QueryUtils.createDomainQuery("StackStatus")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("stackstatusBin"), inStack))
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("stackstatusYard"), inYard)));
    if (ss == null) {
      ss = new StackStatus();
      ss.setStackstatusBin(inStack);
      ss.setStackstatusYard(inYard);
      HibernateApi.getInstance().save(ss);
    }
    return ss;
  }

  public static String findStackStatusChar(AbstractBin inStack, Serializable inYardGkey) {
    StackStatus ss = (StackStatus) HibernateApi.getInstance().getUniqueEntityByDomainQuery(QueryUtils.createDomainQuery("StackStatus")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("stackstatusBin"), inStack))
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("stackstatusYard.yrdGkey"), inYardGkey)));
    return ss == null ? null : ss.getStackstatusStatusChars();
  }
}
