package com.talbero.argo.business.reference;

import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Operator;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.snx.AbstractSnxEntityImporter;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.scope.ScopeCoordinates;

import java.io.Serializable;

/**
 * Stand-in for the host framework: an SNX importer of scoped entities; a scope is written as the path of ids
 * operator/complex/facility/yard (e.g. "OPR1/CPX1").
 */
public abstract class AbstractScopeAwareSnxImporter extends AbstractSnxEntityImporter {

  /** The gkeys of the scope path, null for no path; an id that finds nothing is a bad reference of the attribute. */
  protected Serializable[] getScopeInfo(String inPath, String inAttributeName) throws BizViolation {
    if (inPath == null || inPath.length() == 0) {
      return null;
    }
    String[] ids = inPath.split("/");
    Serializable[] gkeys = new Serializable[ids.length];
    Operator opr = Operator.findOperator(ids[0]);
    Complex cpx = opr == null || ids.length < 2 ? null : Complex.findComplex(ids[1], opr);
    Facility fcy = cpx == null || ids.length < 3 ? null : Facility.findFacility(ids[2], cpx);
    Yard yrd = fcy == null || ids.length < 4 ? null : Yard.findYard(ids[3], fcy);
    Object[] nodes = {opr, cpx, fcy, yrd};
    for (int i = 0; i < ids.length; i++) {
      if (i >= nodes.length || nodes[i] == null) {
        throw badReference(inAttributeName, inPath);
      }
    }
    for (int i = 0; i < ids.length; i++) {
      gkeys[i] = i == 0 ? opr.getOprGkey() : i == 1 ? cpx.getCpxGkey() : i == 2 ? fcy.getFcyGkey() : yrd.getYrdGkey();
    }
    return gkeys;
  }

  /** The scope of those gkeys; the global scope for none. */
  protected ScopeCoordinates getScopeCoordinates(Serializable[] inScopeGkeys) {
    return inScopeGkeys == null ? ScopeCoordinates.GLOBAL_SCOPE : new ScopeCoordinates(inScopeGkeys);
  }
}
