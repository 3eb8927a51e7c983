package com.talbero.inventory.business.api;

import com.talbero.argo.business.atoms.UnitCategoryEnum;

import java.io.Serializable;

/**
 * A bill of lading as inventory sees it; the cargo module holds the entity.
 */
public interface IBillOfLading {

  Serializable getGkey();

  String getNbr();

  String getOriginalBlNbr();

  String getLineOperatorId();

  UnitCategoryEnum getCategory();

  Long getCarrierVisitGkey();

  String getCarrierVisitId();

  String getShipperName();

  String getConsigneeName();

  String getPolId();

  String getPod1Id();

  String getPod2Id();

  String getOrigin();

  String getDestination();
}
