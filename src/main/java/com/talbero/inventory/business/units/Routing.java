/*
 * Adds to the routing fields a factory for an empty routing and a field-by-field copy, which clone
 * also uses. It also adds the archiving hooks, which name ArchiveRouting as the archive class and
 * have doArchive always return true.
 */
package com.talbero.inventory.business.units;

import com.talbero.framework.persistence.IArchiveable;

/**
 * Where a unit goes: its declared outbound carrier, ports and routing group.
 */
public class Routing extends RoutingHbr implements IArchiveable {

  public static Routing createEmptyRouting() {
    return new Routing();
  }

  /** A copy whose changes leave this routing alone. */
  public Routing getDefensiveCopy() {
    // Each of the eighteen fields of RoutingHbr is set from this routing. Referenced objects such
    // as the CarrierVisit and RoutingPoints are shared rather than duplicated, so only reassigning
    // a field on the copy leaves this routing unchanged.
    Routing copy = new Routing();
    copy.setRtgDeclaredCv(getRtgDeclaredCv());
    copy.setRtgCarrierService(getRtgCarrierService());
    copy.setRtgGroup(getRtgGroup());
    copy.setRtgPOL(getRtgPOL());
    copy.setRtgPOD1(getRtgPOD1());
    copy.setRtgPOD2(getRtgPOD2());
    copy.setRtgOPL(getRtgOPL());
    copy.setRtgOPT1(getRtgOPT1());
    copy.setRtgOPT2(getRtgOPT2());
    copy.setRtgOPT3(getRtgOPT3());
    copy.setRtgProjectedPOD(getRtgProjectedPOD());
    copy.setRtgTruckingCompany(getRtgTruckingCompany());
    copy.setRtgBondTruckingCompany(getRtgBondTruckingCompany());
    copy.setRtgBondedDestination(getRtgBondedDestination());
    copy.setRtgDescription(getRtgDescription());
    copy.setRtgExportClearanceNbr(getRtgExportClearanceNbr());
    copy.setRtgPinNbr(getRtgPinNbr());
    copy.setRtgReturnToLocation(getRtgReturnToLocation());
    return copy;
  }

  @Override
  public Routing clone() {
    // Overrides Object.clone without calling super.clone, so the result comes from
    // getDefensiveCopy and shares the same objects.
    return getDefensiveCopy();
  }

  public Class getArchiveClass() {
    return ArchiveRouting.class;
  }

  public boolean doArchive() {
    return true;
  }
}
