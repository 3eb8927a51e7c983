package com.talbero.argo.business.api;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.EdiTvFlexFields;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.ILocation;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;

import java.util.Date;

/**
 * Stand-in for the host framework: the rail manager (bean "argoRailManager"): train visit details (ETA, direction IN/OUT),
 * railcar visits and the queries of the units on board a train or a railcar position. There is no SPARCS to update here.
 */
public class ArgoRailManager {

  private static final MetafieldId POS_LOC_GKEY = MetafieldIdFactory.valueOf("ufvLastKnownPosition.posLocGkey");
  private static final MetafieldId POS_SLOT = MetafieldIdFactory.valueOf("ufvLastKnownPosition.posSlot");
  private static final String OUTBOUND = "OUT";

  public CarrierVisit createOrUpdateTrainVisitDetails(Facility inFacility, CarrierVisit inTrainVisit, Date inEta) {
    return createOrUpdateTrainVisitDetails(inFacility, null, inTrainVisit, inEta, null);
  }

  /** Gives the train visit its details (ETA and, if given, direction) and answers it. */
  public CarrierVisit createOrUpdateTrainVisitDetails(Facility inFacility, Object inNextFacility, CarrierVisit inTrainVisit, Date inEta, String inDirection) {
    VisitDetails tvd = inTrainVisit.getCvCvd();
    if (tvd == null) {
      tvd = new VisitDetails(null, null, inTrainVisit.getCvId());
      tvd.setCvdCv(inTrainVisit);
      HibernateApi.getInstance().save(tvd);
      inTrainVisit.setCvCvd(tvd);
    }
    tvd.setCvdETA(inEta);
    if (inDirection != null) {
      tvd.setCvdDirection(inDirection);
    }
    return inTrainVisit;
  }

  public boolean isOutboundDirectionTrainVisit(CarrierVisit inCv) {
    return inCv != null && inCv.getCvCvd() != null && OUTBOUND.equals(inCv.getCvCvd().getCvdDirection());
  }

  /** The visit of the railcar of that name at the current facility. */
  public ILocation findRailcarVisit(String inTrainVisitId, String inRailcarName) {
    try {
      return CarrierVisit.findCarrierVisit(ContextHelper.getThreadFacility(), LocTypeEnum.RAILCAR, inRailcarName);
    } catch (BizViolation e) {
      throw BizFailure.wrap(e);
    }
  }

  /** The units (facility visits) at the railcar position. */
  public DomainQuery getUnitsOnBoardRailcarPosition(LocPosition inPosition) {
    return QueryUtils.createDomainQuery("UnitFacilityVisit")
        .addDqPredicate(PredicateFactory.eq(POS_LOC_GKEY, inPosition.getPosLocGkey()))
        .addDqPredicate(PredicateFactory.eq(POS_SLOT, inPosition.getPosSlot()));
  }

  /** The predicate of the units on board the train visit: those positioned on it. */
  public Junction getUnitsOnBoardTvQueryJunction(Long inTrainVisitGkey) {
    return getUnitsOnBoardTvQueryJunction(inTrainVisitGkey, false);
  }

  public Junction getUnitsOnBoardTvQueryJunction(Long inTrainVisitGkey, boolean inDeparting) {
    return PredicateFactory.disjunction().add(PredicateFactory.eq(POS_LOC_GKEY, inTrainVisitGkey));
  }

  public void updateRailcarVisibilityInSPARCSOnVisitPhaseChange(CarrierVisit inCv) {
  }

  public void updateTrainVisitFlexFields(VisitDetails inTvd, EdiTvFlexFields inFlexFields) {
  }
}
