package com.talbero.argo.business.model;

import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.scope.EntityScoper;
import com.talbero.framework.util.scope.ScopeCoordinates;

import java.io.Serializable;

/** Stand-in for the host framework: the scope coordinates (operator, complex, facility, yard gkeys) of a scope node (bean "entityScoper", which also limits queries to the user's scope). */
public class N4EntityScoper extends EntityScoper {

  public ScopeCoordinates getScopeCoordinates(ScopeEnum inLevel, Long inGkey) {
    HibernateApi api = HibernateApi.getInstance();
    Yard yrd = ScopeEnum.YARD.equals(inLevel) ? api.get(Yard.class, inGkey) : null;
    Facility fcy = ScopeEnum.FACILITY.equals(inLevel) ? api.get(Facility.class, inGkey) : yrd == null ? null : yrd.getYrdFacility();
    Complex cpx = ScopeEnum.COMPLEX.equals(inLevel) ? api.get(Complex.class, inGkey) : fcy == null ? null : fcy.getFcyComplex();
    Operator opr = ScopeEnum.OPERATOR.equals(inLevel) ? api.get(Operator.class, inGkey) : cpx == null ? null : cpx.getCpxOperator();
    if (opr == null) {
      return ScopeCoordinates.GLOBAL_SCOPE;
    }
    Serializable[] coords = yrd != null ? new Serializable[]{opr.getOprGkey(), cpx.getCpxGkey(), fcy.getFcyGkey(), yrd.getYrdGkey()}
        : fcy != null ? new Serializable[]{opr.getOprGkey(), cpx.getCpxGkey(), fcy.getFcyGkey()}
        : cpx != null ? new Serializable[]{opr.getOprGkey(), cpx.getCpxGkey()} : new Serializable[]{opr.getOprGkey()};
    return new ScopeCoordinates(coords);
  }
}
