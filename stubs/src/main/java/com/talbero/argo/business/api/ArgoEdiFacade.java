package com.talbero.argo.business.api;

import com.talbero.argo.EdiFacility;
import com.talbero.argo.EdiVesselVisit;
import com.talbero.argo.ReleaseTransactionDocument.ReleaseTransaction;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Stand-in for the host framework: the EDI facade (bean "argoEdiFacade"): finds the vessel visit an EDI message names (by
 * vessel id and voyage, through the vessel visit finder) and the release maps of a release's EDI codes. There are no EDI batches.
 */
public class ArgoEdiFacade {

  private static VesselVisitFinder finder() {
    return (VesselVisitFinder) Roastery.getBean("vesselVisitFinder");
  }

  /** The visit of the vessel and voyage at the facility (id or EDI facility) or the posting's facility; inbound voyage first. */
  public CarrierVisit findVesselVisit(EdiPostingContext inContext, Object inFacility, EdiVesselVisit inEdiVv, ScopedBizUnit inLine,
                                      RoutingPoint inPoint, boolean inIsInbound) throws BizViolation {
    Facility fcy = inFacility instanceof String || inFacility == null
        ? ArgoEdiUtils.findFacility(inContext, (String) inFacility) : ArgoEdiUtils.findFacility(inContext, (EdiFacility) inFacility);
    return findVesselVisit(inContext, fcy == null ? null : fcy.getFcyComplex(), fcy, inEdiVv, inLine, inIsInbound);
  }

  public CarrierVisit findVesselVisit(EdiPostingContext inContext, Complex inComplex, Facility inFacility, EdiVesselVisit inEdiVv,
                                      ScopedBizUnit inLine, boolean inIsInbound) throws BizViolation {
    return findVesselVisit(inContext, inComplex, inFacility, inEdiVv, inLine, inIsInbound, false, false);
  }

  public CarrierVisit findVesselVisit(EdiPostingContext inContext, Complex inComplex, Facility inFacility, EdiVesselVisit inEdiVv,
                                      ScopedBizUnit inLine, boolean inIsInbound, boolean inIncludeClosed) throws BizViolation {
    return findVesselVisit(inContext, inComplex, inFacility, inEdiVv, inLine, inIsInbound, inIncludeClosed, false);
  }

  public CarrierVisit findVesselVisit(EdiPostingContext inContext, Complex inComplex, Facility inFacility, EdiVesselVisit inEdiVv,
                                      ScopedBizUnit inLine, boolean inIsInbound, boolean inIncludeClosed, boolean inIgnoreFacility) throws BizViolation {
    if (inEdiVv == null) {
      return null;
    }
    String voyage = inIsInbound && inEdiVv.getInVoyageNbr() != null ? inEdiVv.getInVoyageNbr() : inEdiVv.getOutVoyageNbr();
    List<CarrierVisit> found = finder().findVesselVisitByIdAndVoyage(inComplex, inIgnoreFacility ? null : inFacility, inEdiVv.getVesselId(),
        inIsInbound ? voyage : null, inIsInbound ? null : voyage, null, inIncludeClosed);
    return found.isEmpty() ? null : found.get(0);
  }

  public CarrierVisit findVesselVisitForRelease(EdiPostingContext inContext, ReleaseTransaction inRelease, IReleaseMap inMap, Facility inFacility,
                                                Complex inComplex) throws BizViolation {
    return findVesselVisit(inContext, inComplex, inFacility, inRelease.getEdiVesselVisit(), null, true, true);
  }

  /** The stored release maps (EdiReleaseMap) of each of the EDI codes; a code that has none is refused. */
  public List findEdiReleaseMapsForEdiCodes(String inMsgTypeId, HashSet inEdiCodes, String inMsgVersion, String inMsgReleaseNbr,
                                            LogicalEntityEnum inEntity) throws BizViolation {
    List maps = new ArrayList();
    for (Object code : inEdiCodes) {
      List found = HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("EdiReleaseMap")
          .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("edirelmapEdiCode"), code)));
      if (found.isEmpty()) {
        throw BizViolation.create(PropertyKeyFactory.valueOf("EDI_RELEASE_MAP_NOT_FOUND"), null, code);
      }
      maps.addAll(found);
    }
    return maps;
  }

  public void removeCvFromEdiBatches(CarrierVisit inCv) {
  }
}
