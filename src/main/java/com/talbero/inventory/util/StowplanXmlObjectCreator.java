/*
 * Builds an XML stow-plan transactions document, one transaction per container accessor passed in,
 * by copying that accessor's values into generated XML element types. The constructors create the
 * empty document and its transactions root. addStowplan then remembers the accessor, appends a
 * fresh transaction, stamps its message function and reference, and runs addStowplanEntry to fill
 * the vessel visit, facility, container, booking, routing, commodity, reefer, attachment, hazard,
 * reference and yard-time parts. Most child elements come from get-or-create helpers, so repeated
 * steps reuse one element. The message reference and recipient must be set before addStowplan,
 * because they are read during that call.
 */
package com.talbero.inventory.util;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.Dimension;
import com.talbero.argo.EdiAttachedEquipment;
import com.talbero.argo.EdiBooking;
import com.talbero.argo.EdiCommodity;
import com.talbero.argo.EdiContainer;
import com.talbero.argo.EdiFacility;
import com.talbero.argo.EdiHazard;
import com.talbero.argo.EdiOperator;
import com.talbero.argo.EdiOwner;
import com.talbero.argo.EdiReference;
import com.talbero.argo.EdiVerifiedGrossMass;
import com.talbero.argo.EdiVesselVisit;
import com.talbero.argo.EqoOrderPurpose;
import com.talbero.argo.Interchange;
import com.talbero.argo.OrganizationCodes;
import com.talbero.argo.Port;
import com.talbero.argo.PortCodes;
import com.talbero.argo.ShippingLine;
import com.talbero.argo.SpecialStowInstruction;
import com.talbero.argo.StowplanTransactionDocument;
import com.talbero.argo.StowplanTransactionsDocument;
import com.talbero.argo.Temperature;
import com.talbero.argo.VentSettings;
import com.talbero.argo.VesselCodes;
import com.talbero.argo.business.api.ArgoEdiUtils;
import com.talbero.argo.business.api.ArgoVesselManager;
import com.talbero.argo.business.api.ISuperContainerAccessor;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.vessel.IVesselVisitDetails;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.Atom;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.DateUtil;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.HazardPackingGroupEnum;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Protected members such as setPOL, setLineOperator, getInterchange, getNextPortOfCall and
 * getArgoVesselManager are the points a subclass can override to change one part of a transaction
 * without copying the rest.
 */
public class StowplanXmlObjectCreator {

  /**
   * With this constructor, _task, _msgReferenceNbr and _recipientName stay null until set.
   * String.valueOf in addStowplan then writes a null task as the four-letter text "null".
   */
  public StowplanXmlObjectCreator() {
    _stowPlanXmlObject = StowplanTransactionsDocument.Factory.newInstance();
    _stowPlanTransactions = _stowPlanXmlObject.addNewStowplanTransactions();
  }

  /**
   * The recipient stays null here unless setRecipientName is called before addStowplan.
   * setInterchangeHeader reads it while each transaction is built.
   */
  public StowplanXmlObjectCreator(String inTask, String inMsgReferenceNbr) {
    _stowPlanXmlObject = StowplanTransactionsDocument.Factory.newInstance();
    _stowPlanTransactions = _stowPlanXmlObject.addNewStowplanTransactions();
    _task = inTask;
    _msgReferenceNbr = inMsgReferenceNbr;
  }

  /**
   * The task stays null, so each transaction's message function is the text "null". The
   * interchange number becomes both the transaction's message reference and the interchange header
   * number.
   */
  public static StowplanXmlObjectCreator createExtractCreator(String inInterchangeNbr, String inRecipientName) {
    StowplanXmlObjectCreator xmlCreator = new StowplanXmlObjectCreator();
    xmlCreator.setMsgReferenceNbr(inInterchangeNbr);
    xmlCreator.setRecipientName(inRecipientName);
    return xmlCreator;
  }

  /**
   * Returns the whole document, holding every transaction appended so far.
   */
  public StowplanTransactionsDocument getXmlObject() {
    return _stowPlanXmlObject;
  }

  /**
   * Wraps only the most recent transaction in a new single-transaction document. Before the first
   * addStowplan, _stowPlanTransaction is null and that null is what gets set.
   */
  public StowplanTransactionDocument getTransactionDocument() {
    StowplanTransactionDocument doc = StowplanTransactionDocument.Factory.newInstance();
    doc.setStowplanTransaction(_stowPlanTransaction);
    return doc;
  }

  public ISuperContainerAccessor getStowplan() {
    return _stowplan;
  }

  public void setMsgReferenceNbr(String inMsgReferenceNbr) {
    _msgReferenceNbr = inMsgReferenceNbr;
  }

  public void setRecipientName(String inRecipientName) {
    _recipientName = inRecipientName;
  }

  /**
   * Each call appends another transaction and repoints both _stowplan and _stowPlanTransaction.
   * Every helper afterwards writes only into this newest transaction. The task and reference are
   * stamped now, so changing them later affects only transactions added after the change.
   */
  public void addStowplan(ISuperContainerAccessor inStowplanAccessor) {
    _stowplan = inStowplanAccessor;
    _stowPlanTransaction =  _stowPlanTransactions.addNewStowplanTransaction();
    _stowPlanTransaction.setMsgFunction(String.valueOf(_task));
    _stowPlanTransaction.setMsgReferenceNbr(String.valueOf(_msgReferenceNbr));
    // Must run after the two fields above are set; every step inside dereferences _stowplan and
    // _stowPlanTransaction.
    addStowplanEntry();
  }

  /**
   * The container element is created once and passed on, so each container setter fills the same
   * element. setCommodity, setDestination and setVentPct (inside setReeferRequirements) share one
   * commodity element through getEdiCommodity, which creates it on first need. Likewise the
   * booking, interchange, ports, dimension and temperature are created only when a step has
   * something to write.
   */
  protected void addStowplanEntry() {
    addEdiVesselVisit();
    addEdiFacility();
    EdiContainer ediContainer = addEdiContainer();
    setInterchangeHeader();
    setOwnershipDetails(ediContainer);
    setLineOperator(ediContainer);
    setCategory(ediContainer);
    setPosition();
    setBooking();
    setGrossWeight(ediContainer);
    addVerifiedGrossMass(ediContainer);
    setFreightKind(ediContainer);
    setSpecialStow(ediContainer);
    setRouting(ediContainer);
    setCommodity();
    setDestination();
    setSealNbrs(ediContainer);
    setReeferRequirements(ediContainer);
    setOogDimension(ediContainer);
    attachBundleEquipment();
    attachAccessory();
    attachHazard();
    setSlot(ediContainer);
    attachReferenceNbrs();
    setInOutTimes(ediContainer);
  }

  /**
   * Writes the verified gross mass only when the weight is present and positive. For example,
   * 24500.0 becomes the text "24500.0" through Double's string form. A null, zero or negative
   * weight leaves the container without this element.
   */
  private void addVerifiedGrossMass(EdiContainer inEdiContainer) {
    if (inEdiContainer == null) {
      throw BizFailure.create("inEdiContainer object is null");
    }

    Double ediVgmWeight = _stowplan.getContainerargoVGMWeight();
    if (ediVgmWeight != null && ediVgmWeight > 0) {
      EdiVerifiedGrossMass ediVerifiedGrossMass = inEdiContainer.addNewContainerVerifiedGrossMass();
      ediVerifiedGrossMass.setVerifiedGrossWt(String.valueOf(ediVgmWeight));
      ediVerifiedGrossMass.setVgmEntity(_stowplan.getContainerargoVGMEntity());
      ediVerifiedGrossMass.setVgmVerifiedDate(_stowplan.getContainerargoVGMVerifiedDate());
      inEdiContainer.setContainerVerifiedGrossMass(ediVerifiedGrossMass);
    }
  }

  /**
   * Uses the values held when addStowplan runs; either may be null if the matching setter or
   * constructor argument was never given.
   */
  protected void setInterchangeHeader() {
    Interchange interchange = getInterchange();
    interchange.setInterchangeNumber(_msgReferenceNbr);
    interchange.setInterchangeReceipient(_recipientName);
  }

  protected String getRecipientName() {
    return _recipientName;
  }


  protected String getMsgReferenceNbr() {
    return _msgReferenceNbr;
  }

  /**
   * The booking number is written even when the accessor returns null. A new order purpose is
   * added only when none exists and an id or description is non-blank.
   */
  private void setBooking() {
    EdiBooking ediBooking = getEdiBooking();
    ediBooking.setBookingNbr(_stowplan.getContainerargoBookingNumber());
    EqoOrderPurpose orderPurpose = ediBooking.getEqoOrderPurpose();
    if (orderPurpose == null
            && (StringUtils.isNotBlank(_stowplan.getOrderPurposeId()) || StringUtils.isNotBlank(_stowplan.getOrderPurposeDescription()))) {
      orderPurpose = ediBooking.addNewEqoOrderPurpose();
    }
    // When orderPurpose is still null here, both id and description are blank. addOrderPurpose
    // then passes both isNotBlank checks as false and never dereferences it.
    addOrderPurpose(orderPurpose);
  }

  /**
   * Get-or-create, so a second call in the same transaction returns the same booking rather than
   * appending another.
   */
  private EdiBooking getEdiBooking() {
    EdiBooking ediBooking = _stowPlanTransaction.getEdiBooking();
    if (ediBooking == null) {
      ediBooking = _stowPlanTransaction.addNewEdiBooking();
    }
    return ediBooking;
  }

  /**
   * The vessel id is always the arrival visit reference, tagged with the "VISITREF" convention.
   * Everything else needs the CarrierVisit loaded by its gkey. With no gkey or no matching row,
   * the element keeps only the id. Name, voyages, codes, line, estimated times and service are
   * filled only for vessel-mode visits with details; actual arrival and departure are added for
   * any visit found.
   */
  protected EdiVesselVisit addEdiVesselVisit() {
    EdiVesselVisit ediVvesselVisit = getEdiVesselVisit();
    ediVvesselVisit.setVesselId(_stowplan.getContainerargoArriveVisit());
    ediVvesselVisit.setVesselIdConvention("VISITREF");

    Serializable cvGkey = getStowplan().getContainerargoArriveVisitGkey();
    CarrierVisit cv = null;
    if (cvGkey != null) {
      cv = (CarrierVisit)HibernateApi.getInstance().get(CarrierVisit.class, cvGkey);
    }
    if (cv == null) {
      return ediVvesselVisit;
    }
    Facility cvFacility = cv.getCvFacility();
    // Times are converted into the visit facility's zone. When the visit has no facility, the
    // current user's thread timezone is used instead.
    TimeZone timezone = cvFacility != null ? cvFacility.getTimeZone() : ContextHelper.getThreadUserTimezone();

    VisitDetails visitDetails = cv.getCvCvd();

    IVesselVisitDetails vvd = null;
    if (LocTypeEnum.VESSEL.equals(cv.getCvCarrierMode())) {
      vvd = getArgoVesselManager().getVesselVisitDetails(cv);
      if (vvd != null) {
        ediVvesselVisit.setVesselName(vvd.getCarrierVehicleName());
        ediVvesselVisit.setInVoyageNbr(vvd.getCarrierIbVoyNbrOrTrainId());
        ediVvesselVisit.setOutVoyageNbr(vvd.getCarrierObVoyNbrOrTrainId());
        // The next port of call is the visit facility's own routing-point UN/LOCODE, so it is
        // written only when the visit has a facility.
        if (cvFacility != null) {
          RoutingPoint rp = cvFacility.getFcyRoutingPoint();
          Port port = getNextPortOfCall(ediVvesselVisit);
          port.setPortId(rp.getPointUnLoc().getUnlocId());
          ediVvesselVisit.setNextPortOfCall(port);
        }

        addVesselCodes(ediVvesselVisit, vvd);
        addCvdLineDetails(ediVvesselVisit, vvd);
        addCvdDetails(visitDetails, ediVvesselVisit, timezone);
        addCarrierServiceDetails(visitDetails, ediVvesselVisit);
        ediVvesselVisit.setVesselClassification(vvd.getCvCvdClassification());
      }
    }
    // Add cv's ATA and ATD
    addCvDetails(cv, ediVvesselVisit, timezone);
    return ediVvesselVisit;
  }

  /**
   * A carrier service element is appended even when the visit has no service; its id is filled
   * only when one exists.
   */
  private void addCarrierServiceDetails(VisitDetails inVisitDetails, @NotNull EdiVesselVisit inEdiVesselVisit) {
    CarrierService cs = inVisitDetails.getCvdService();
    com.talbero.argo.CarrierService carrierService = inEdiVesselVisit.addNewCarrierService();
    if (cs != null) {
      carrierService.setCarrierServiceId(cs.getSrvcId());
    }
  }

  /**
   * The line code is chosen by precedence: SCAC with agency "SCAC", else BIC with agency "BIC",
   * else the plain id with no agency. For example, a line with no SCAC but a BIC is coded by its
   * BIC. The organization codes beneath still carry id, BIC and SCAC side by side.
   */
  private void addCvdLineDetails(@NotNull EdiVesselVisit inEdiVesselVisit, @NotNull IVesselVisitDetails inVvdetails) {
    ShippingLine shippingLine = inEdiVesselVisit.addNewShippingLine();
    ScopedBizUnit scopedBizUnit = inVvdetails.getCvCvdBizu();
    if (scopedBizUnit.getBzuScac() != null) {
      shippingLine.setShippingLineCode(scopedBizUnit.getBzuScac());
      shippingLine.setShippingLineCodeAgency("SCAC");
    } else if (scopedBizUnit.getBzuBic() != null) {
      shippingLine.setShippingLineCode(scopedBizUnit.getBzuBic());
      shippingLine.setShippingLineCodeAgency("BIC");
    } else {
      shippingLine.setShippingLineCode(scopedBizUnit.getBzuId());
    }
    OrganizationCodes orgCodes = shippingLine.addNewOrganizationCodes();
    if (orgCodes != null) {
      orgCodes.setId(scopedBizUnit.getBzuId());
      orgCodes.setBicCode(scopedBizUnit.getBzuBic());
      orgCodes.setScacCode(scopedBizUnit.getBzuScac());
    }
    shippingLine.setShippingLineName(scopedBizUnit.getBzuName());
  }

  /**
   * Each of the four estimated and work times is written only when present, after conversion to
   * local time in the given zone, so missing times leave their fields unset.
   */
  private void addCvdDetails(VisitDetails inVisitDetails, @NotNull EdiVesselVisit inEdiVesselVisit, TimeZone inTimeZone) {
    if (inVisitDetails.getCvdETA() != null) {
      inEdiVesselVisit.setEstimatedTimeArrival(DateUtil.convertDateToLocalTime(inVisitDetails.getCvdETA(), inTimeZone));
    }

    if (inVisitDetails.getCvdETD() != null) {
      inEdiVesselVisit.setEstimatedTimeDeparture(DateUtil.convertDateToLocalTime(inVisitDetails.getCvdETD(), inTimeZone));
    }

    if (inVisitDetails.getCarrierStartWorkTime() != null) {
      inEdiVesselVisit.setTimeStartWork(DateUtil.convertDateToLocalTime(inVisitDetails.getCarrierStartWorkTime(), inTimeZone));
    }

    if (inVisitDetails.getCarrierEndWorkTime() != null) {
      inEdiVesselVisit.setTimeEndWork(DateUtil.convertDateToLocalTime(inVisitDetails.getCarrierEndWorkTime(), inTimeZone));
    }
  }

  /**
   * Actual arrival and departure get the same null check and zone conversion as the estimated
   * times.
   */
  private void addCvDetails(@NotNull CarrierVisit inCarrierVisit, @NotNull EdiVesselVisit inEdiVesselVisit, TimeZone inTimeZone) {
    if (inCarrierVisit.getCvATA() != null) {
      inEdiVesselVisit.setActualTimeArrival(DateUtil.convertDateToLocalTime(inCarrierVisit.getCvATA(), inTimeZone));
    }

    if (inCarrierVisit.getCvATD() != null) {
      inEdiVesselVisit.setActualTimeDeparture(DateUtil.convertDateToLocalTime(inCarrierVisit.getCvATD(), inTimeZone));
    }
  }

  /**
   * Appends one vessel codes element carrying the vessel id, radio call sign and Lloyd's code from
   * the visit details.
   */
  private void addVesselCodes(@NotNull EdiVesselVisit inEdiVesselVisit, @NotNull IVesselVisitDetails inVvdetails) {
    VesselCodes vesselCodes = inEdiVesselVisit.addNewVesselCodes();
    vesselCodes.setId(inVvdetails.getVesselId());
    vesselCodes.setCallSign(inVvdetails.getRadioCallSign());
    vesselCodes.setLloydsCode(inVvdetails.getLloydsId());
  }

  /**
   * The facility id is filled from the thread's facility only when the element has no id yet and a
   * thread facility exists. Otherwise an id already present is kept, or the element stays without
   * one.
   */
  protected EdiFacility addEdiFacility() {
    EdiFacility fcy = getEdiFacility();
    if(fcy.getFacilityId() == null && ContextHelper.getThreadFacility() != null) {
      fcy.setFacilityId(ContextHelper.getThreadFacility().getFcyId());
    }
    return fcy;
  }

  /**
   * The facility is stored as the transaction's discharge facility element, created on first use.
   */
  protected EdiFacility getEdiFacility() {
    EdiFacility fcy =  _stowPlanTransaction.getDischargeFacility();
    if (fcy == null) {
      fcy = _stowPlanTransaction.addNewDischargeFacility();
    }
    return fcy;
  }


  /**
   * Also ensures a PortCodes child exists, so callers can use getPortCodes on the returned Port
   * without a null check.
   */
  protected Port getNextPortOfCall(EdiVesselVisit inEdiVv) {
    Port nextPortOfCall = inEdiVv.getNextPortOfCall();
    if (nextPortOfCall == null) {
      nextPortOfCall = inEdiVv.addNewNextPortOfCall();
    }
    PortCodes portCodes = nextPortOfCall.getPortCodes();
    if (portCodes == null) {
      portCodes = nextPortOfCall.addNewPortCodes();
    }
    return nextPortOfCall;
  }

  /**
   * Copies equipment id, ISO type, equipment class and reefer type onto the single container
   * element of this transaction.
   */
  private EdiContainer addEdiContainer() {
    EdiContainer ediContainer = getEdiContainer();
    ediContainer.setContainerNbr(_stowplan.getContainerargoEquipmentId());
    ediContainer.setContainerISOcode(_stowplan.getContainerargoEquipmentType());
    ediContainer.setEquipmentClass(_stowplan.getContainerargoEquipmentClass());
    ediContainer.setContainerRfrType(_stowplan.getContainerargoEquipmentRfrType());
    return ediContainer;
  }

  /**
   * Same planned vessel slot that setSlot later writes onto the container as its current position
   * slot.
   */
  private void setPosition() {
    getTran().setStowageCellPosition(_stowplan.getContainerargoPlannedVesselSlot());
  }

  /**
   * Each call appends new owner and previous-operator elements; their values may be null.
   */
  private void setOwnershipDetails(EdiContainer inEdiContainer) {
    if (inEdiContainer == null) {
        throw BizFailure.create("inEdiContainer object is null");
    }
    EdiOwner owner = inEdiContainer.addNewContainerOwner();
    owner.setOwner(_stowplan.getContainerargoOwner());
    EdiOperator prevOperator = inEdiContainer.addNewContainerPreviousOperator();
    prevOperator.setOperator(_stowplan.getContainerargoPreviousOperator());
  }

  /**
   * Appends an operator element holding the line operator; protected so a subclass can supply
   * another source.
   */
  protected void setLineOperator(EdiContainer inEdiContainer) {
    if (inEdiContainer == null) {
        throw BizFailure.create("inEdiContainer object is null");
    }
    EdiOperator operator = inEdiContainer.addNewContainerOperator();
    operator.setOperator(_stowplan.getContainerargoLineOperator());
  }

  private void setCategory(EdiContainer inEdiContainer) {
    if (inEdiContainer == null) {
        throw BizFailure.create("inEdiContainer object is null");
    }
    inEdiContainer.setContainerCategory(_stowplan.getContainerargoCategoryEnumKey());
  }

  /**
   * The weight is turned to text with String.valueOf, so it appears in the accessor value's own
   * string form.
   */
  private void setGrossWeight(EdiContainer inEdiContainer) {
    if (inEdiContainer == null) {
        throw BizFailure.create("inEdiContainer object is null");
    }
    inEdiContainer.setContainerGrossWt(String.valueOf(_stowplan.getContainerargoWeight()));
  }


  private void setFreightKind(EdiContainer inEdiContainer) {
    if (inEdiContainer == null) {
        throw BizFailure.create("inEdiContainer object is null");
    }
    inEdiContainer.setContainerStatus(_stowplan.getContainerargoStatusEnumKey());
  }

  /**
   * Handling instructions take stow code 1 when it is non-null, otherwise the remarks. For
   * example, with stow1 null and remarks "KEEP DRY", the instructions read "KEEP DRY".
   */
  private void setSpecialStow(EdiContainer inEdiContainer) {
    if (inEdiContainer == null) {
      throw BizFailure.create("inEdiContainer object is null");
    }
    if (_stowplan.getContainerargoStow1() == null) {
      inEdiContainer.setContainerHandlingInstructions(_stowplan.getContainerargoRemarks());
    } else {
      inEdiContainer.setContainerHandlingInstructions(_stowplan.getContainerargoStow1());
    }
    // Three special-stow entries are always appended in the order stow1, stow2, stow3, even when
    // their ids are null, so their positions stay fixed.
    SpecialStowInstruction stow1 = inEdiContainer.addNewSpecialStowInstructions();
    stow1.setId(_stowplan.getContainerargoStow1());

    SpecialStowInstruction stow2 = inEdiContainer.addNewSpecialStowInstructions();
    stow2.setId(_stowplan.getContainerargoStow2());

    SpecialStowInstruction stow3 = inEdiContainer.addNewSpecialStowInstructions();
    stow3.setId(_stowplan.getContainerargoStow3());
  }


  private void setSlot(EdiContainer inEdiContainer) {
    if (inEdiContainer == null) {
      throw BizFailure.create("inEdiContainer object is null");
    }
    inEdiContainer.setContainerCurrentPositionSlot(_stowplan.getContainerargoPlannedVesselSlot());
  }

  /**
   * Each port step returns early when its UN/LOCODE is empty. An absent port therefore creates no
   * port element, while outbound carrier and group are always written.
   */
  private void setRouting(EdiContainer inEdiContainer) {
    if (inEdiContainer == null) {
      throw BizFailure.create("inEdiContainer object is null");
    }
    setOutboundCarrier(inEdiContainer);
    setPOL(inEdiContainer);
    setOPL(inEdiContainer);
    setPOD1(inEdiContainer);
    setPOD2(inEdiContainer);
    setOPD1(inEdiContainer);
    setOPD2(inEdiContainer);
    setOPD3(inEdiContainer);
    setGroup(inEdiContainer);
  }

  /**
   * Outbound mode comes from the departure visit's location type, and the id from the departure
   * visit reference.
   */
  private void setOutboundCarrier(EdiContainer inEdiContainer) {
    if (inEdiContainer == null) {
      throw BizFailure.create("inEdiContainer object is null");
    }
    inEdiContainer.setContainerIntendedOutboundMode(_stowplan.getContainerargoDepartVisitLocType());
    inEdiContainer.setContainerIntendedOutboundId(_stowplan.getContainerargoDepartVisit());
  }


  /**
   * The load port value serves as both port id and UN/LOCODE. Id, schedule K, schedule D and SPLC
   * codes are copied only when non-null. An empty string still gets copied here, unlike the
   * optional discharge ports, which trim and skip blanks.
   */
  protected void setPOL(EdiContainer inEdiContainer) {
    if (inEdiContainer == null) {
      throw BizFailure.create("inEdiContainer object is null");
    }
    if (StringUtils.isEmpty(_stowplan.getContainerargoLoadPort())) {
      return;
    }
    Port pol = getLoadPort(inEdiContainer);
    pol.setPortId(_stowplan.getContainerargoLoadPort());
    PortCodes portCodes = pol.getPortCodes();
    String id = _stowplan.getContainerargoLoadPortId();
    if (id != null) {
      portCodes.setId(id);
    }
    portCodes.setUnLocCode(_stowplan.getContainerargoLoadPort());
    String  scheduleKCode = _stowplan.getContainerargoLoadPortScheduleKCode();
    if (scheduleKCode != null) {
      portCodes.setScheduleKCode(scheduleKCode);
    }
    String scheduleDCode = _stowplan.getContainerargoLoadPortScheduleDCode();
    if (scheduleDCode != null) {
      portCodes.setScheduleDCode(scheduleDCode);
    }
    String splcCode = _stowplan.getContainerargoLoadPortSplcCode();
    if (splcCode != null) {
      portCodes.setSplcCode(splcCode);
    }
  }

  /**
   * Follows the setPOL pattern but writes the original load port element; the local name pol
   * refers to that element.
   */
  protected void setOPL(EdiContainer inEdiContainer) {
    if (inEdiContainer == null) {
      throw BizFailure.create("inEdiContainer object is null");
    }
    if (StringUtils.isEmpty(_stowplan.getContainerargoOriginalLoadPort())) {
      return;
    }
    Port pol = getOriginalLoadPort(inEdiContainer);
    pol.setPortId(_stowplan.getContainerargoOriginalLoadPort());
    PortCodes portCodes = pol.getPortCodes();
    String id = _stowplan.getContainerargoOriginalLoadPortId();
    if (id != null) {
      portCodes.setId(id);
    }
    portCodes.setUnLocCode(_stowplan.getContainerargoOriginalLoadPort());
    String  scheduleKCode = _stowplan.getContainerargoOriginalLoadPortScheduleKCode();
    if (scheduleKCode != null) {
      portCodes.setScheduleKCode(scheduleKCode);
    }
    String scheduleDCode = _stowplan.getContainerargoOriginalLoadPortScheduleDCode();
    if (scheduleDCode != null) {
      portCodes.setScheduleDCode(scheduleDCode);
    }
    String splcCode = _stowplan.getContainerargoOriginalLoadPortSplcCode();
    if (splcCode != null) {
      portCodes.setSplcCode(splcCode);
    }

  }

  /**
   * Discharge port 1 takes its port id and UN/LOCODE from the accessor's plain discharge port
   * value, and its other codes from the port-1 getters.
   */
  protected void setPOD1(EdiContainer inEdiContainer) {
    if (inEdiContainer == null) {
      throw BizFailure.create("inEdiContainer object is null");
    }
    if (StringUtils.isEmpty(_stowplan.getContainerargoDischargePort())) {
      return;
    }
    Port pod1 = getDischargePort1(inEdiContainer);
    pod1.setPortId(_stowplan.getContainerargoDischargePort());
    PortCodes portCodes = pod1.getPortCodes();
    String id = _stowplan.getContainerargoDischargePort1Id();
    if (id != null) {
      portCodes.setId(id);
    }
    portCodes.setUnLocCode(_stowplan.getContainerargoDischargePort());
    String  scheduleKCode = _stowplan.getContainerargoDischargePort1ScheduleKCode();
    if (scheduleKCode != null) {
      portCodes.setScheduleKCode(scheduleKCode);
    }
    String scheduleDCode = _stowplan.getContainerargoDischargePort1ScheduleDCode();
    if (scheduleDCode != null) {
      portCodes.setScheduleDCode(scheduleDCode);
    }
    String splcCode = _stowplan.getContainerargoDischargePort1SplcCode();
    if (splcCode != null) {
      portCodes.setSplcCode(splcCode);
    }
  }

  /**
   * Discharge port 2 follows the same pattern with the port-2 getters.
   */
  protected void setPOD2(EdiContainer inEdiContainer) {
    if (inEdiContainer == null) {
      throw BizFailure.create("inEdiContainer object is null");
    }
    if (StringUtils.isEmpty(_stowplan.getContainerargoDischargePort2())) {
      return;
    }
    Port pod2 = getDischargePort2(inEdiContainer);
    pod2.setPortId(_stowplan.getContainerargoDischargePort2());
    PortCodes portCodes = pod2.getPortCodes();
    String id = _stowplan.getContainerargoDischargePort2Id();
    if (id != null) {
      portCodes.setId(id);
    }
    portCodes.setUnLocCode(_stowplan.getContainerargoDischargePort2());
    String  scheduleKCode = _stowplan.getContainerargoDischargePort2ScheduleKCode();
    if (scheduleKCode != null) {
      portCodes.setScheduleKCode(scheduleKCode);
    }
    String scheduleDCode = _stowplan.getContainerargoDischargePort2ScheduleDCode();
    if (scheduleDCode != null) {
      portCodes.setScheduleDCode(scheduleDCode);
    }
    String splcCode = _stowplan.getContainerargoDischargePort2SplcCode();
    if (splcCode != null) {
      portCodes.setSplcCode(splcCode);
    }

  }

  /**
   * The guard uses StringUtils.isEmpty, which does not trim, while the setters use isNotEmpty,
   * which does. With a UN/LOCODE of "  ", the port and its PortCodes are still created, but no
   * port id or UN/LOCODE is written. Every other code and the port name are also written only when
   * non-blank after trimming.
   */
  private void setOPD1(EdiContainer inEdiContainer) {
    if (inEdiContainer == null) {
      throw BizFailure.create("inEdiContainer object is null");
    }
    if (StringUtils.isEmpty(_stowplan.getContainerargoOpdPort1UnLoc())) {
      return;
    }
    Port opd1 = getOptionalDischargePort1(inEdiContainer);

    PortCodes portCodes = opd1.getPortCodes();
    String optionalDischargePort1 = _stowplan.getContainerargoOpdPort1UnLoc();
    if (isNotEmpty(optionalDischargePort1)) {
      opd1.setPortId(optionalDischargePort1);
      portCodes.setUnLocCode(optionalDischargePort1);
    }
    String id = _stowplan.getContainerargoOptionalDischargePort1Id();
    if (isNotEmpty(id)) {
      portCodes.setId(id);
    }
    String scheduleKCode = _stowplan.getContainerargoOptionalDischargePort1ScheduleKCode();
    if (isNotEmpty(scheduleKCode)) {
      portCodes.setScheduleKCode(scheduleKCode);
    }
    String scheduleDCode = _stowplan.getContainerargoOptionalDischargePort1ScheduleDCode();
    if (isNotEmpty(scheduleDCode)) {
      portCodes.setScheduleDCode(scheduleDCode);
    }
    String splcCode = _stowplan.getContainerargoOptionalDischargePort1SplcCode();
    if (isNotEmpty(splcCode)) {
      portCodes.setSplcCode(splcCode);
    }
    String portName =  _stowplan.getContainerargoOptionalDischargePort1Name();
    if (isNotEmpty(portName)) {
      opd1.setPortName(portName);
    }
  }

  /**
   * Same rules as setOPD1, applied to optional port 2.
   */
  private void setOPD2(EdiContainer inEdiContainer) {
    if (inEdiContainer == null) {
      throw BizFailure.create("inEdiContainer object is null");
    }
    if (StringUtils.isEmpty(_stowplan.getContainerargoOpdPort2UnLoc())) {
      return;
    }

    Port opd2 = getOptionalDischargePort2(inEdiContainer);

    PortCodes portCodes = opd2.getPortCodes();
    String optionalDischargePort2 = _stowplan.getContainerargoOpdPort2UnLoc();
    if (isNotEmpty(optionalDischargePort2)) {
      opd2.setPortId(optionalDischargePort2);
      portCodes.setUnLocCode(optionalDischargePort2);
    }

    String id = _stowplan.getContainerargoOptionalDischargePort2Id();
    if (isNotEmpty(id)) {
      portCodes.setId(id);
    }
    String scheduleKCode = _stowplan.getContainerargoOptionalDischargePort2ScheduleKCode();
    if (isNotEmpty(scheduleKCode)) {
      portCodes.setScheduleKCode(scheduleKCode);
    }
    String scheduleDCode = _stowplan.getContainerargoOptionalDischargePort2ScheduleDCode();
    if (isNotEmpty(scheduleDCode)) {
      portCodes.setScheduleDCode(scheduleDCode);
    }
    String splcCode = _stowplan.getContainerargoOptionalDischargePort2SplcCode();
    if (isNotEmpty(splcCode)) {
      portCodes.setSplcCode(splcCode);
    }
    String portName =  _stowplan.getContainerargoOptionalDischargePort2Name();
    if (isNotEmpty(portName)) {
      opd2.setPortName(portName);
    }
  }

  /**
   * Same rules as setOPD1, applied to optional port 3.
   */
  private void setOPD3(EdiContainer inEdiContainer) {
    if (inEdiContainer == null) {
      throw BizFailure.create("inEdiContainer object is null");
    }
    if (StringUtils.isEmpty(_stowplan.getContainerargoOpdPort3UnLoc())) {
      return;
    }
    Port opd3 = getOptionalDischargePort3(inEdiContainer);
    PortCodes portCodes = opd3.getPortCodes();
    String optionalDischargePort3 = _stowplan.getContainerargoOpdPort3UnLoc();
    if (isNotEmpty(optionalDischargePort3)) {
      opd3.setPortId(optionalDischargePort3);
      portCodes.setUnLocCode(optionalDischargePort3);
    }
    String id = _stowplan.getContainerargoOptionalDischargePort3Id();
    if (isNotEmpty(id)) {
      portCodes.setId(id);
    }
    String scheduleKCode = _stowplan.getContainerargoOptionalDischargePort3ScheduleKCode();
    if (isNotEmpty(scheduleKCode)) {
      portCodes.setScheduleKCode(scheduleKCode);
    }
    String scheduleDCode = _stowplan.getContainerargoOptionalDischargePort3ScheduleDCode();
    if (isNotEmpty(scheduleDCode)) {
      portCodes.setScheduleDCode(scheduleDCode);
    }
    String splcCode = _stowplan.getContainerargoOptionalDischargePort3SplcCode();
    if (isNotEmpty(splcCode)) {
      portCodes.setSplcCode(splcCode);
    }

    String portName =  _stowplan.getContainerargoOptionalDischargePort3Name();
    if (isNotEmpty(portName)) {
      opd3.setPortName(portName);
    }
  }

  /**
   * Written unconditionally; a null group code is passed straight to the setter.
   */
  private void setGroup(EdiContainer inEdiContainer) {
    if (inEdiContainer == null) {
      throw BizFailure.create("inEdiContainer object is null");
    }
    inEdiContainer.setContainerGroupCode(_stowplan.getContainerargoGroup());

  }

  /**
   * Skipped when the commodity code is empty. The description falls back to the short name only
   * when it is null; an empty description is kept as is.
   */
  private void setCommodity() {
    if (StringUtils.isEmpty(_stowplan.getContainerargoCommodity())) {
      return;
    }
    EdiCommodity commodity = getEdiCommodity();
    commodity.setCommodityCode(_stowplan.getContainerargoCommodity());
    String commodityDescription = _stowplan.getContainerargoCommodityDescription();
    if (commodityDescription == null) {
      commodityDescription = _stowplan.getContainerargoCommodityShortName();
    }

    commodity.setCommodityDescription(commodityDescription);
  }

  /**
   * Writes onto the same commodity element as setCommodity. If the commodity code was empty, this
   * step creates that element just to hold the destination.
   */
  private void setDestination() {
    if (StringUtils.isEmpty(_stowplan.getContainerargoDestination())) {
      return;
    }
    EdiCommodity commodity = getEdiCommodity();
    commodity.setDestination(_stowplan.getContainerargoDestination());

  }

  private void setSealNbrs(EdiContainer inEdiContainer) {
    if (inEdiContainer == null) {
        throw BizFailure.create("inEdiContainer object is null");
    }
    inEdiContainer.setContainerSealNumber1(_stowplan.getContainerargoSealNbr1());
    inEdiContainer.setContainerSealNumber2(_stowplan.getContainerargoSealNbr2());
  }

  /**
   * The vent setting goes on the commodity, and the temperature on the container.
   */
  private void setReeferRequirements(EdiContainer inEdiContainer) {
    if (inEdiContainer == null) {
      throw BizFailure.create("inEdiContainer object is null");
    }
    setVentPct();
    setTempSetPoint(inEdiContainer);
  }

  /**
   * The accessor's vent text is converted by ArgoEdiUtils. When that conversion returns null, the
   * value is left unset, while a non-null unit is still written.
   */
  private void setVentPct() {
    if (StringUtils.isEmpty(_stowplan.getContainerargoReeferVentPct())) {
      return;
    }
    EdiCommodity ediCommodity = getEdiCommodity();
    VentSettings ventSettings =  getVentSettings(ediCommodity);
    String ventValue = ArgoEdiUtils.ediRfrVentSettingValue2Code(_stowplan.getContainerargoReeferVentPct());
    if (ventValue != null) {
      ventSettings.setValue(ventValue);
    }
    String ventUnit =  _stowplan.getContainerargoReeferVentUnitAsString();
    if (ventUnit != null) {
      ventSettings.setUnit(ventUnit);
    }
  }

  /**
   * Writes the temperature text unchanged, only when non-empty, onto the container's lazily
   * created temperature element.
   */
  private void setTempSetPoint(EdiContainer inEdiContainer) {
    if (StringUtils.isEmpty(_stowplan.getContainerargoReeferTempAsString())) {
      return;
    }
    Temperature temp = getTemperature(inEdiContainer);
    temp.setPreferredTemperature(_stowplan.getContainerargoReeferTempAsString());
  }

  /**
   * Each bundle id becomes its own attached-equipment entry with class CONTAINER and the host
   * container's ISO and reefer types. For example, two bundle ids give two entries, in array
   * order. A null or empty array adds nothing.
   */
  private void attachBundleEquipment() {
    String[] bundles = _stowplan.getContainerargoBundles();
    if (bundles == null || bundles.length == 0 ) {
       return;
    }
    for (int i = 0; i < bundles.length; i++) {
      EdiAttachedEquipment ediAttachedEquipment = _stowPlanTransaction.addNewEdiAttachedEquipment();
      ediAttachedEquipment.setAttachedEquipmentNbr(bundles[i]);
      ediAttachedEquipment.setAttachedEquipmentClass(EquipClassEnum.CONTAINER.getKey());
      ediAttachedEquipment.setAttachedEquipmentType(_stowplan.getContainerargoEquipmentType());
      ediAttachedEquipment.setAttachedEquipmentRfrType(_stowplan.getContainerargoEquipmentRfrType());
      int count = _stowPlanTransaction.getEdiAttachedEquipmentArray().length;
      _stowPlanTransaction.setEdiAttachedEquipmentArray(count -1, ediAttachedEquipment);

    }
  }

  /**
   * The accessory is appended after any bundles in the same attached-equipment list. Its class is
   * set only when an accessory type exists, mapped through ArgoEdiUtils; its type and notes are
   * written even when null.
   */
  private void attachAccessory() {
    String eqIdFull = _stowplan.getContainerargoAccessoryId();
    if (StringUtils.isEmpty(eqIdFull)) {
      return;
    }

    EdiAttachedEquipment ediAttachedEquipment = _stowPlanTransaction.addNewEdiAttachedEquipment();
    ediAttachedEquipment.setAttachedEquipmentNbr(eqIdFull);
    ediAttachedEquipment.setAttachedEquipmentType(_stowplan.getContainerargoAcryEqtypId());
    String acryType =_stowplan.getContainerargoAcryTypeId();
   if (acryType != null) {
     ediAttachedEquipment.setAttachedEquipmentClass(ArgoEdiUtils.acryType2EdiAccClassValue(acryType));
   }
    ediAttachedEquipment.setAttachedEquipmentNotes(_stowplan.getContainerargoAcryDescription());
    int count = _stowPlanTransaction.getEdiAttachedEquipmentArray().length;
    _stowPlanTransaction.setEdiAttachedEquipmentArray(count -1, ediAttachedEquipment);
  }

  /**
   * The departure equipment order number becomes a "BOOKING" reference and the arrival one an
   * "ERO" reference. With both present on a new transaction, the references read [BOOKING, ERO].
   */
  private void attachReferenceNbrs() {

    String eqoNbr = _stowplan.getDepartureEquipmentOrderNbr();
    if (eqoNbr != null) {
      EdiReference ediReference = _stowPlanTransaction.addNewEdiReference();
      ediReference.setReferenceNbr(eqoNbr);
      ediReference.setReferenceType(_booking_ref_type);
      _stowPlanTransaction.setEdiReferenceArray(0, ediReference);
    }

    eqoNbr = _stowplan.getArrivalEquipmentOrderNbr();
    if (eqoNbr != null) {
        EdiReference ediReference = _stowPlanTransaction.addNewEdiReference();
        ediReference.setReferenceNbr(eqoNbr);
        ediReference.setReferenceType(_ero_ref_type);
        int count = _stowPlanTransaction.getEdiReferenceArray().length;
        _stowPlanTransaction.setEdiReferenceArray(count - 1, ediReference);
    }
  }

  /**
   * Each hazard item becomes one hazard entry, in array order. Field values are cast directly to
   * Atom, String, HazardPackingGroupEnum or Boolean, so a value of another type throws
   * ClassCastException. Limited quantity alone is checked with instanceof and skipped when not a
   * Boolean.
   */
  private void attachHazard() {
    ValueHolder[] hazItems = _stowplan.getContainerargoHazItemsVao();
    if (hazItems == null || hazItems.length == 0) {
      return;
    }
    for (int haziCount = 0; haziCount < hazItems.length; haziCount++ ) {
      ValueHolder hazItem =  hazItems[haziCount];
      EdiHazard ediHazard = _stowPlanTransaction.addNewEdiHazard();
      Atom imdgId = (Atom) hazItem.getFieldValue(UnitField.HZRDI_IMDG_CLASS);
      if (imdgId != null) {
        ediHazard.setImdgClass(imdgId.getKey());
      }
      ediHazard.setUnNbr((String)hazItem.getFieldValue(UnitField.HZRDI_U_NNUM));
      Object limitedQty = hazItem.getFieldValue(UnitField.HZRDI_LTD_QTY);
      if (limitedQty instanceof Boolean) {
        ediHazard.setLimitedQty((Boolean) limitedQty);
      }
      if (hazItem.getFieldValue(UnitField.HZRDI_PACKING_GROUP) != null) {
        ediHazard.setPackingGroup(((HazardPackingGroupEnum)hazItem.getFieldValue(UnitField.HZRDI_PACKING_GROUP)).getKey());
      }
      if (hazItem.getFieldValue(UnitField.HZRDI_MARINE_POLLUTANTS) != null) {
        ediHazard.setMarinePollutants((Boolean)hazItem.getFieldValue(UnitField.HZRDI_MARINE_POLLUTANTS));
      }
      ediHazard.setHazardProperName((String) hazItem.getFieldValue(UnitField.HZRDI_PROPER_NAME));
      ediHazard.setHazardTechnicalName((String) hazItem.getFieldValue(UnitField.HZRDI_TECH_NAME));
      if (hazItem.getFieldValue(UnitField.HZRDI_QUANTITY) != null) {
        // Quantity uses toString and weight and flash point use String.valueOf. Each is written
        // only when non-null, so absent values leave the fields unset rather than holding "null".
        ediHazard.setHazardQuantity(hazItem.getFieldValue(UnitField.HZRDI_QUANTITY).toString());
      }
      ediHazard.setPackingInstruction((String) hazItem.getFieldValue(UnitField.HZRDI_PACKAGE_TYPE));
      if (hazItem.getFieldValue(UnitField.HZRDI_WEIGHT) != null) {
        ediHazard.setHazardWt(String.valueOf(hazItem.getFieldValue(UnitField.HZRDI_WEIGHT)));
      }
      if (hazItem.getFieldValue(UnitField.HZRDI_FLASH_POINT) != null) {
        ediHazard.setFlashPoint(String.valueOf(hazItem.getFieldValue(UnitField.HZRDI_FLASH_POINT)));
      }
      ediHazard.setExplosiveClass((String) hazItem.getFieldValue(UnitField.HZRDI_EXPLOSIVE_CLASS));

      // The placard table may arrive as an array or as a List; any other type leaves the hazard
      // without labels.
      if (hazItem.getFieldValue(InventoryBizMetafield.UNIT_HAZARD_ITEM_PLACARD_TABLE_KEY) != null) {
        Object placards = hazItem.getFieldValue(InventoryBizMetafield.UNIT_HAZARD_ITEM_PLACARD_TABLE_KEY);
        if (placards instanceof ValueHolder[]) {
          setPlacards(ediHazard, (ValueHolder[])placards);
        } else if (placards instanceof List) {
          setPlacards(ediHazard, (List)placards);
        }
      }
      int count = _stowPlanTransaction.getEdiHazardArray().length;
      _stowPlanTransaction.setEdiHazardArray(count - 1, ediHazard);
    }
  }

  /**
   * Only the first three placards become labels 1 to 3. For example, four placards fill labels 1,
   * 2 and 3 from the first three, and the fourth is dropped. The caller's instanceof check
   * guarantees the array is non-null.
   */
  private void setPlacards(EdiHazard inEdiHazard, ValueHolder[] inPlacards) {
    if (inEdiHazard == null) {
      throw BizFailure.create("null inEdiHazard");
    }
    for (int placardCount = 0; placardCount < inPlacards.length; placardCount++) {
      ValueHolder placard = inPlacards[placardCount];
      String hazardLabel = (String) placard.getFieldValue(UnitField.HZRDIP_PLACARD);
      switch (placardCount) {
        case 0:
          inEdiHazard.setHazardLabel1(hazardLabel);
          break;
        case 1:
          inEdiHazard.setHazardLabel2(hazardLabel);
          break;
        case 2:
          inEdiHazard.setHazardLabel3(hazardLabel);
          break;
        default:
          break;
      }
    }
  }

  /**
   * Same mapping as the array form, counting in iterator order; each element is cast to
   * ValueHolder.
   */
  private void setPlacards(EdiHazard inEdiHazard, List inPlacards) {
    if (inEdiHazard == null) {
      throw BizFailure.create("null inEdiHazard");
    }
    Iterator itr = inPlacards.iterator();
    int placardCount = 0;
    while (itr.hasNext()) {
      ValueHolder placard = (ValueHolder) itr.next();
      String hazardLabel = (String) placard.getFieldValue(UnitField.HZRDIP_PLACARD);
      switch (placardCount) {
        case 0:
          inEdiHazard.setHazardLabel1(hazardLabel);
          break;
        case 1:
          inEdiHazard.setHazardLabel2(hazardLabel);
          break;
        case 2:
          inEdiHazard.setHazardLabel3(hazardLabel);
          break;
        default:
          break;
      }
      placardCount++;
    }
  }


  /**
   * The dimension element is created only when at least one side is non-null and non-zero. For
   * example, back 0 and front 30 yield a dimension holding only front "30". Negative values are
   * non-zero and are written too.
   */
  private void setOogDimension(EdiContainer inEdiContainer) {
    if (inEdiContainer == null) {
      throw BizFailure.create("inEdiContainer object is null");
    }
    Long backCm = _stowplan.getContainerargoOverdimensionBack();
    if (backCm != null && backCm.longValue() != 0) {
      Dimension dimension = getDimension(inEdiContainer);
      dimension.setBack(String.valueOf(backCm.longValue()));
    }

    Long frontCm = _stowplan.getContainerargoOverdimensionFront();
    if (frontCm != null && frontCm.longValue() != 0) {
      Dimension dimension = getDimension(inEdiContainer);
      dimension.setFront(String.valueOf(frontCm.longValue()));
    }

    Long leftCm = _stowplan.getContainerargoOverdimensionLeft();
    if (leftCm != null && leftCm.longValue() != 0) {
      Dimension dimension = getDimension(inEdiContainer);
      dimension.setLeft(String.valueOf(leftCm.longValue()));
    }

    Long rightCm = _stowplan.getContainerargoOverdimensionRight();
    if (rightCm != null&& rightCm.longValue() != 0) {
      Dimension dimension = getDimension(inEdiContainer);
      dimension.setRight(String.valueOf(rightCm.longValue()));
    }

    Long topCm = _stowplan.getContainerargoOverdimensionTop();
    if (topCm != null && topCm.longValue() != 0) {
      Dimension dimension = getDimension(inEdiContainer);
      dimension.setTop(String.valueOf(topCm.longValue()));
    }
  }

   /**
    * Calendar.getInstance uses the JVM default zone and locale. These yard times are therefore not
    * converted to the facility zone the way the vessel visit times are.
    */
   private void setInOutTimes(EdiContainer inEdiContainer) {
    if (inEdiContainer == null) {
      throw BizFailure.create("inEdiContainer object is null");
    }
    Date inDate =  _stowplan.getContainerargoYardInTime();
    if (inDate != null) {
      Calendar inCalendar = Calendar.getInstance();
      inCalendar.setTime(inDate);
      inEdiContainer.setContainerArrivedDateTime(inCalendar);
    }

    Date outDate =  _stowplan.getContainerargoYardOutTime();
    if (outDate != null) {
      Calendar outCalendar = Calendar.getInstance();
      outCalendar.setTime(outDate);
      inEdiContainer.setContainerDepartedDateTime(outCalendar);
    }

   }

  /**
   * Get-or-create, so the header values land on the transaction's single interchange element.
   */
  protected Interchange getInterchange() {
    Interchange interchange =  _stowPlanTransaction.getInterchange();
    if (interchange == null) {
      interchange = _stowPlanTransaction.addNewInterchange();
    }
    return interchange;
  }

  private EdiContainer getEdiContainer() {
    EdiContainer ediContainer =  _stowPlanTransaction.getEdiContainer();
    if (ediContainer == null) {
      ediContainer = _stowPlanTransaction.addNewEdiContainer();
    }
    return ediContainer;
  }

  private EdiCommodity getEdiCommodity() {
    EdiCommodity ediCommodity = _stowPlanTransaction.getEdiCommodity();
    if (ediCommodity == null) {
      ediCommodity = _stowPlanTransaction.addNewEdiCommodity();
    }
    return ediCommodity;
  }

  /**
   * Get-or-create, so subclasses overriding addEdiVesselVisit still share the one vessel visit
   * element.
   */
  protected EdiVesselVisit getEdiVesselVisit() {
    EdiVesselVisit ediVesselVisit = _stowPlanTransaction.getEdiVesselVisit();
    if (ediVesselVisit == null) {
      ediVesselVisit = _stowPlanTransaction.addNewEdiVesselVisit();
    }
    return ediVesselVisit;
  }

  /**
   * All five overdimension sides write into this one shared element.
   */
  private Dimension getDimension(EdiContainer inEdiContainer) {
    if (inEdiContainer == null) {
      throw BizFailure.create("inEdiContainer object is null");
    }
    Dimension dimension = inEdiContainer.getDimension();
    if (dimension == null) {
        dimension = inEdiContainer.addNewDimension();
    }
    return dimension;
  }

  /**
   * Ensures PortCodes exists before returning, because setPOL calls getPortCodes and uses the
   * result without a null check; the getters below keep the same rule.
   */
  protected Port getLoadPort(EdiContainer inEdiContainer) {
    if (inEdiContainer == null) {
      throw BizFailure.create("inEdiContainer object is null");
    }
    Port loadPort = inEdiContainer.getLoadPort();
    if (loadPort == null) {
      loadPort = inEdiContainer.addNewLoadPort();
    }
    PortCodes portCodes = loadPort.getPortCodes();
    if (portCodes ==  null) {
      portCodes = loadPort.addNewPortCodes();
    }
    return loadPort;
  }

  protected Port getOriginalLoadPort(EdiContainer inEdiContainer) {
    if (inEdiContainer == null) {
      throw BizFailure.create("inEdiContainer object is null");
    }
    Port originalLoadPort = inEdiContainer.getOriginalLoadPort();
    if (originalLoadPort == null) {
      originalLoadPort = inEdiContainer.addNewOriginalLoadPort();
    }
    PortCodes portCodes = originalLoadPort.getPortCodes();
    if (portCodes ==  null) {
      portCodes = originalLoadPort.addNewPortCodes();
    }

    return originalLoadPort;
  }

  protected Port getDischargePort1(EdiContainer inEdiContainer) {
    if (inEdiContainer == null) {
      throw BizFailure.create("inEdiContainer object is null");
    }
    Port dischargePort1 = inEdiContainer.getDischargePort1();
    if (dischargePort1 == null) {
      dischargePort1 = inEdiContainer.addNewDischargePort1();
    }
    PortCodes portCodes = dischargePort1.getPortCodes();
    if (portCodes ==  null) {
      portCodes = dischargePort1.addNewPortCodes();
    }

    return dischargePort1;

  }


  protected Port getDischargePort2(EdiContainer inEdiContainer) {
    if (inEdiContainer == null) {
      throw BizFailure.create("inEdiContainer object is null");
    }
    Port dischargePort2 = inEdiContainer.getDischargePort2();
    if (dischargePort2 == null) {
      dischargePort2 = inEdiContainer.addNewDischargePort2();
    }

    PortCodes portCodes = dischargePort2.getPortCodes();
    if (portCodes ==  null) {
      portCodes = dischargePort2.addNewPortCodes();
    }
    return dischargePort2;
  }

  private Port getOptionalDischargePort1(EdiContainer inEdiContainer) {
    if (inEdiContainer == null) {
      throw BizFailure.create("inEdiContainer object is null");
    }
    Port optionalDischargePort1 = inEdiContainer.getOptionalPort1();
    if (optionalDischargePort1 == null) {
      optionalDischargePort1 = inEdiContainer.addNewOptionalPort1();
    }

    PortCodes portCodes = optionalDischargePort1.getPortCodes();
    if (portCodes ==  null) {
      portCodes = optionalDischargePort1.addNewPortCodes();
    }
    return optionalDischargePort1;

  }

  private Port getOptionalDischargePort2(EdiContainer inEdiContainer) {
    if (inEdiContainer == null) {
      throw BizFailure.create("inEdiActivityContainer object is null");
    }
    Port optionalDischargePort2 = inEdiContainer.getOptionalPort2();
    if (optionalDischargePort2 == null) {
      optionalDischargePort2 = inEdiContainer.addNewOptionalPort2();
    }

    PortCodes portCodes = optionalDischargePort2.getPortCodes();
    if (portCodes ==  null) {
      portCodes = optionalDischargePort2.addNewPortCodes();
    }
    return optionalDischargePort2;

  }

  private Port getOptionalDischargePort3(EdiContainer inEdiContainer) {
    if (inEdiContainer == null) {
      throw BizFailure.create("inEdiActivityContainer object is null");
    }
    Port optionalDischargePort3 = inEdiContainer.getOptionalPort3();
    if (optionalDischargePort3 == null) {
      optionalDischargePort3 = inEdiContainer.addNewOptionalPort3();
    }

    PortCodes portCodes = optionalDischargePort3.getPortCodes();
    if (portCodes ==  null) {
      portCodes = optionalDischargePort3.addNewPortCodes();
    }

    return optionalDischargePort3;
  }


  private Temperature getTemperature(EdiContainer inEdiContainer) {
    if (inEdiContainer == null) {
      throw BizFailure.create("inEdiContainer object is null");
    }
    Temperature temp = inEdiContainer.getTemperature();
    if (temp == null) {
      temp = inEdiContainer.addNewTemperature();
    }
    return temp;
  }

  private VentSettings getVentSettings(EdiCommodity inEdiCommodity) {
    if (inEdiCommodity == null) {
      throw BizFailure.create("inEdiCommodity object is null");
    }
    VentSettings ventSettings = inEdiCommodity.getCommodityVentSettings();
    if (ventSettings == null) {
      ventSettings = inEdiCommodity.addNewCommodityVentSettings();
    }
    return ventSettings;
  }

  /**
   * The manager bean is looked up by name on every call. It is protected so a subclass can supply
   * another manager.
   */
  protected ArgoVesselManager getArgoVesselManager() {
    return (ArgoVesselManager) Roastery.getBean("argoVesselManager");
  }


  private StowplanTransactionDocument.StowplanTransaction getTran() {
    return _stowPlanTransaction;
  }

  /**
   * Trims first, so "   " counts as empty, unlike StringUtils.isEmpty. A null string is empty too.
   */
  protected boolean isEmpty(String inStr) {
    return inStr == null || StringUtils.isEmpty(inStr.trim());
  }

  protected boolean isNotEmpty(String inStr) {
    return inStr != null && StringUtils.isNotEmpty(inStr.trim());
  }


  /**
   * isNotBlank also rejects whitespace-only values, so a purpose id of "  " is not written.
   */
  private void addOrderPurpose(EqoOrderPurpose inOrderPurpose) {
    String purposeId = _stowplan.getOrderPurposeId();
    if (StringUtils.isNotBlank(purposeId)) {
      inOrderPurpose.setOrderPurposeId(purposeId);
    }

    String desc = _stowplan.getOrderPurposeDescription();
    if (StringUtils.isNotBlank(desc)) {
      inOrderPurpose.setOrderPurposeDescription(desc);
    }
  }

  /**
   * Root document returned by getXmlObject; it holds every transaction appended through
   * _stowPlanTransactions.
   */
  private StowplanTransactionsDocument  _stowPlanXmlObject;
  /**
   * The transaction currently being filled; each addStowplan replaces it, and every get-or-create
   * helper reads it.
   */
  private StowplanTransactionDocument.StowplanTransaction _stowPlanTransaction;
  private StowplanTransactionsDocument.StowplanTransactions _stowPlanTransactions;
  private String _task;
  private String _recipientName;
  private String _msgReferenceNbr;
  /**
   * Accessor for the current transaction; replaced on each addStowplan, alongside
   * _stowPlanTransaction.
   */
  private ISuperContainerAccessor _stowplan;
  /**
   * Reference type written for departure equipment order numbers; _ero_ref_type below marks
   * arrival ones.
   */
  private String _booking_ref_type = "BOOKING";
  private String _ero_ref_type = "ERO";

}
