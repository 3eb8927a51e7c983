/*
 * Holds a unit's routing as eighteen fields, each with a getter that returns it and a setter that
 * assigns it without any check. Entity fields hold references and the rest are strings.
 * Routing.getDefensiveCopy reads and writes every field through these pairs, so a field added here
 * must be added there too, or copies will leave it null.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;

import java.io.Serializable;

/**
 * Fields of a unit routing, a component of the unit.
 */
public abstract class RoutingHbr implements Serializable {


  /**
   * Any field may be null. The setters accept any value, and nothing ties the declared visit to
   * the carrier service or the group.
   */
  private CarrierVisit rtgDeclaredCv;
  private CarrierService rtgCarrierService;
  private Group rtgGroup;
  /**
   * Each port field holds its own RoutingPoint reference. The same point may be set in several
   * fields, and nothing requires POD1 to be set before POD2.
   */
  private RoutingPoint rtgPOL;
  private RoutingPoint rtgPOD1;
  private RoutingPoint rtgPOD2;
  private RoutingPoint rtgOPL;
  private RoutingPoint rtgOPT1;
  private RoutingPoint rtgOPT2;
  private RoutingPoint rtgOPT3;
  private RoutingPoint rtgProjectedPOD;
  /**
   * The two company fields are separate references and may name the same ScopedBizUnit or
   * different ones.
   */
  private ScopedBizUnit rtgTruckingCompany;
  private ScopedBizUnit rtgBondTruckingCompany;
  /**
   * Text fields are stored exactly as passed, with no trimming or length check, so an empty string
   * and null stay distinct values.
   */
  private String rtgBondedDestination;
  private String rtgDescription;
  private String rtgExportClearanceNbr;
  private String rtgPinNbr;
  private String rtgReturnToLocation;

  /**
   * Getters hand out the held object itself, so changes made through it affect every routing that
   * shares that object.
   */
  public CarrierVisit getRtgDeclaredCv() {
    return rtgDeclaredCv;
  }

  public void setRtgDeclaredCv(CarrierVisit inRtgDeclaredCv) {
    rtgDeclaredCv = inRtgDeclaredCv;
  }

  public CarrierService getRtgCarrierService() {
    return rtgCarrierService;
  }

  public void setRtgCarrierService(CarrierService inRtgCarrierService) {
    rtgCarrierService = inRtgCarrierService;
  }

  public Group getRtgGroup() {
    return rtgGroup;
  }

  public void setRtgGroup(Group inRtgGroup) {
    rtgGroup = inRtgGroup;
  }

  public RoutingPoint getRtgPOL() {
    return rtgPOL;
  }

  public void setRtgPOL(RoutingPoint inRtgPOL) {
    rtgPOL = inRtgPOL;
  }

  public RoutingPoint getRtgPOD1() {
    return rtgPOD1;
  }

  public void setRtgPOD1(RoutingPoint inRtgPOD1) {
    rtgPOD1 = inRtgPOD1;
  }

  public RoutingPoint getRtgPOD2() {
    return rtgPOD2;
  }

  public void setRtgPOD2(RoutingPoint inRtgPOD2) {
    rtgPOD2 = inRtgPOD2;
  }

  public RoutingPoint getRtgOPL() {
    return rtgOPL;
  }

  public void setRtgOPL(RoutingPoint inRtgOPL) {
    rtgOPL = inRtgOPL;
  }

  public RoutingPoint getRtgOPT1() {
    return rtgOPT1;
  }

  public void setRtgOPT1(RoutingPoint inRtgOPT1) {
    rtgOPT1 = inRtgOPT1;
  }

  public RoutingPoint getRtgOPT2() {
    return rtgOPT2;
  }

  public void setRtgOPT2(RoutingPoint inRtgOPT2) {
    rtgOPT2 = inRtgOPT2;
  }

  public RoutingPoint getRtgOPT3() {
    return rtgOPT3;
  }

  public void setRtgOPT3(RoutingPoint inRtgOPT3) {
    rtgOPT3 = inRtgOPT3;
  }

  public RoutingPoint getRtgProjectedPOD() {
    return rtgProjectedPOD;
  }

  public void setRtgProjectedPOD(RoutingPoint inRtgProjectedPOD) {
    rtgProjectedPOD = inRtgProjectedPOD;
  }

  public ScopedBizUnit getRtgTruckingCompany() {
    return rtgTruckingCompany;
  }

  public void setRtgTruckingCompany(ScopedBizUnit inRtgTruckingCompany) {
    rtgTruckingCompany = inRtgTruckingCompany;
  }

  public ScopedBizUnit getRtgBondTruckingCompany() {
    return rtgBondTruckingCompany;
  }

  public void setRtgBondTruckingCompany(ScopedBizUnit inRtgBondTruckingCompany) {
    rtgBondTruckingCompany = inRtgBondTruckingCompany;
  }

  public String getRtgBondedDestination() {
    return rtgBondedDestination;
  }

  public void setRtgBondedDestination(String inRtgBondedDestination) {
    rtgBondedDestination = inRtgBondedDestination;
  }

  public String getRtgDescription() {
    return rtgDescription;
  }

  public void setRtgDescription(String inRtgDescription) {
    rtgDescription = inRtgDescription;
  }

  public String getRtgExportClearanceNbr() {
    return rtgExportClearanceNbr;
  }

  public void setRtgExportClearanceNbr(String inRtgExportClearanceNbr) {
    rtgExportClearanceNbr = inRtgExportClearanceNbr;
  }

  public String getRtgPinNbr() {
    return rtgPinNbr;
  }

  public void setRtgPinNbr(String inRtgPinNbr) {
    rtgPinNbr = inRtgPinNbr;
  }

  public String getRtgReturnToLocation() {
    return rtgReturnToLocation;
  }

  public void setRtgReturnToLocation(String inRtgReturnToLocation) {
    rtgReturnToLocation = inRtgReturnToLocation;
  }
}
