package com.talbero.argo.business.reference;

import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Operator;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.snx.AbstractSnxXmlExporter;
import com.talbero.framework.persistence.HibernateApi;

import java.util.Map;

import org.jdom.Namespace;

/** Stand-in for the host framework: an SNX exporter of scoped entities; writes a scope as its path of ids operator/complex/facility/yard. */
public abstract class AbstractScopeAwareSnxExporter extends AbstractSnxXmlExporter {

  protected AbstractScopeAwareSnxExporter(Map inTranslations, Namespace inNamespace) {
    super(inTranslations, inNamespace);
  }

  /** The path of the scope node of that gkey at that level (1 operator .. 4 yard); null for no scope. */
  protected String getScopePathName(Long inGkey, Long inScopeLevel) {
    if (inGkey == null || inScopeLevel == null) {
      return null;
    }
    HibernateApi api = HibernateApi.getInstance();
    int level = inScopeLevel.intValue();
    Yard yrd = level == 4 ? api.get(Yard.class, inGkey) : null;
    Facility fcy = level == 3 ? api.get(Facility.class, inGkey) : yrd == null ? null : yrd.getYrdFacility();
    Complex cpx = level == 2 ? api.get(Complex.class, inGkey) : fcy == null ? null : fcy.getFcyComplex();
    Operator opr = level == 1 ? api.get(Operator.class, inGkey) : cpx == null ? null : cpx.getCpxOperator();
    if (opr == null) {
      return null;
    }
    StringBuilder path = new StringBuilder(opr.getOprId());
    for (Object node : new Object[]{cpx, fcy, yrd}) {
      if (node != null) {
        path.append('/').append(node instanceof Complex ? ((Complex) node).getCpxId()
            : node instanceof Facility ? ((Facility) node).getFcyId() : ((Yard) node).getYrdId());
      }
    }
    return path.toString();
  }
}
