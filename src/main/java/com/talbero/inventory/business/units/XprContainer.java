/*
 * Wraps one unit yard visit so a planning consumer can read it through the
 * IXpeContainerArgoAccessor getters. The one-argument constructor walks yard visit, facility visit
 * and unit, then caches the primary equipment and its type, an order number, the routing, the
 * goods, the reefer requirement and the latest reefer record. Each getter reads those cached
 * references. Most getters turn enums into the numeric codes declared at the top of the class or
 * into SparcsConsts characters, and fall back to a default when a value is missing. Carrier-based
 * getters all go through getInboundCarrier and getOutboundCarrier, which take the first carrier
 * visit found in a fixed order. The order number in _eqoNbr is shared state: the constructor sets
 * it and getContainerargoBookingRelease may overwrite it.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipRfrTypeEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.RailConeStatusEnum;
import com.talbero.argo.business.atoms.RestowTypeEnum;
import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipCondition;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.MnrStatus;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.reference.SpecialStow;
import com.talbero.argo.business.sparcsio.SparcsConsts;
import com.talbero.argo.business.xps.mediators.IXpeContainerArgoAccessor;
import com.talbero.argo.business.xps.model.XpeContainerArgoBundleSlaves;
import com.talbero.community.bento.datatypes.Point3D;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.CodedConfig;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.BizWarning;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.InventoryCargoManager;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.CarrierIncompatibilityReasonEnum;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.HandlingReasonEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.atoms.VslDeckRqmntEnum;
import com.talbero.inventory.business.atoms.YardStowRqmntEnum;
import com.talbero.inventory.business.imdg.HazardFireCode;
import com.talbero.inventory.business.imdg.Hazards;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * This class packages information about a container in N4 for XPS.
 */
public class XprContainer implements IXpeContainerArgoAccessor {

  // -------------------------------------------------------------------
  // Static
  // -------------------------------------------------------------------
  // Dray status ids for XPS
  private static final Long DRAY_STATUS_DEFAULT = 999L;
  /**
   * Codes returned by getContainerargoDrayStatus. DRAY_STATUS_DEFAULT, declared just above, covers
   * both a null dray status and one that matches none of these.
   */
  private static final Long DRAY_STATUS_FORWARD = 0L;
  private static final Long DRAY_STATUS_RETURN = 1L;
  private static final Long DRAY_STATUS_IN = 2L;
  private static final Long DRAY_STATUS_OFFSITE = 3L;
  private static final Long DRAY_STATUS_XFER = 4L;

  /**
   * Set only by the two-argument constructor. getContainerargoBundleSlaves compares it with a
   * fixed loader user name to decide whether to append the unbundled marker slave.
   */
  private String _originatingUserName;

  // Tank rail type codes
  private static final Long TANK_RAIL_TYPE_NONE = 0L;
  /**
   * Codes returned by getContainerargoTankRailType. TANK_RAIL_TYPE_NONE, above, is also returned
   * when there is no unit, no primary equipment or no container.
   */
  private static final Long TANK_RAIL_TYPE_TOP = 1L;
  private static final Long TANK_RAIL_TYPE_BOTTOM = 2L;
  private static final Long TANK_RAIL_TYPE_BOTH = 3L;
  private static final Long TANK_RAIL_TYPE_UNKNOWN = 4L;

  /**
   * Codes returned by getContainerargoCarrierIncompatibilityReason. The NONE code also covers a
   * missing facility visit and any reason not listed.
   */
  private static final Long CARRIER_INCOMP_REASON_NONE = 0L;
  private static final Long CARRIER_INCOMP_REASON_PIN_MISMATCHED = 1L;
  private static final Long CARRIER_INCOMP_REASON_CONES_NEEDED = 2L;
  private static final Long CARRIER_INCOMP_REASON_CONES_NEED_REMOVING = 3L;
  private static final Long CARRIER_INCOMP_REASON_CONES_NEED_UNLOCKING = 4L;
  private static final Long CARRIER_INCOMP_REASON_CONES_NEED_LOCKING = 5L;

  //Rail Car container status codes
  private static final Long CTR_CONE_STATUS_UNKNOWN = 0L;
  /**
   * Codes returned by getContainerargoRailConeStatus. CTR_CONE_STATUS_UNKNOWN, above, also covers
   * a missing facility visit or an unmatched status.
   */
  private static final Long CTR_CONE_STATUS_NO_CONES = 1L;
  private static final Long CTR_CONE_STATUS_UNLOCKED = 2L;
  private static final Long CTR_CONE_STATUS_LOCKED = 3L;

  //Super unit role enum code
  private static final Long UNIT_ROLE_PRIMARY = 0L;
  /**
   * Codes returned by getContainerargoEqUnitRole. UNIT_ROLE_PRIMARY is the fallback for any role
   * not listed, including a null role.
   */
  private static final Long UNIT_ROLE_CARRIAGE = 1L;
  private static final Long UNIT_ROLE_ACCESSORY = 2L;
  private static final Long UNIT_ROLE_ACCESSORY_ON_CHS = 3L;
  private static final Long UNIT_ROLE_PAYLOAD = 4L;
  /**
   * Substituted by n4ToXpsNullableTemperature for a null temperature, so the reefer temperature
   * getters return this value rather than null.
   */
  private static final float NULL_TEMPERATURE_INDICATOR = -999f;


  /**
   * The one-argument constructor fills these references; the no-argument constructor leaves every
   * one of them null. Many getters dereference _unit and _ufv without a null check.
   */
  protected Unit _unit;
  protected ReeferRqmnts _reeferRqmnts;
  protected Routing _routing;

  /**
   * Filled only if the unit required power when this object was built. Otherwise it is null:
   * getContainerargoLastReeferTime then returns null and getContainerargoLastReeferTemp returns
   * the null temperature indicator.
   */
  private ReeferRecord _latestReeferRecord;
  protected LocPosition _lastKnownPosition;
  protected UnitYardVisit _uyv;
  protected UnitFacilityVisit _ufv;
  /**
   * Null when the unit has no goods. Several getters guard against this, but
   * getContainerargoBillOfLading and getContainerargoArchCommodity dereference it on some paths.
   */
  private GoodsBase _goods;
  /**
   * A snapshot of the facility visit state taken at construction. getContainerargoVisitState and
   * getContainerargoWasDelivered read this snapshot, not the live visit.
   */
  private UnitVisitStateEnum _visitState;
  protected UnitEquipment _ue;
  /**
   * _equipType is derived from this in the constructor. Both stay null when the unit has no
   * equipment.
   */
  private Equipment _equipment; // Primary equipment
  private EquipType _equipType;   // Primary eq type
  /**
   * getContainerargoBookingRelease can replace this value for storage units, which also changes
   * what getContainerargoBookingNumber returns afterwards.
   */
  private String _eqoNbr; // Order number, populated in the constructor if available


  /**
   * Lookup tables for getContainerargoQRehandle. A reason missing from the table falls back to 'A'
   * for a restow and 'I' for a shift, so a shift for CUSTOMS yields 'I' because CUSTOMS appears
   * only in the restow table.
   */
  private static final Map<HandlingReasonEnum, Character> RESTOW_HANDLING_MAP;
  private static final Map<HandlingReasonEnum, Character> SHIFT_HANDLING_MAP;

  static {
    RESTOW_HANDLING_MAP = new HashMap<HandlingReasonEnum, Character>();
    RESTOW_HANDLING_MAP.put(HandlingReasonEnum.LINEOP, 'B');
    RESTOW_HANDLING_MAP.put(HandlingReasonEnum.VESSELOP, 'C');
    RESTOW_HANDLING_MAP.put(HandlingReasonEnum.CUSTOMS, 'D');

    SHIFT_HANDLING_MAP = new HashMap<HandlingReasonEnum, Character>();
    SHIFT_HANDLING_MAP.put(HandlingReasonEnum.LINEOP, 'J');
    SHIFT_HANDLING_MAP.put(HandlingReasonEnum.VESSELOP, 'K');
  }


  /**
   * Leaves every field null. On such an instance, any getter that reads _uyv, _ufv or _unit
   * without a check throws NullPointerException.
   */
  public XprContainer() {
  }

  // Initialize from unitYardVisit
  @SuppressWarnings({"ConstantConditions"})
  public XprContainer(UnitYardVisit inUyv) {
    // The chain yard visit → facility visit → unit is dereferenced step by step, so inUyv must be
    // non-null and must lead to a facility visit and a unit.
    _uyv = inUyv;
    _ufv = _uyv.getUyvUfv();
    _unit = _ufv.getUfvUnit();
    _visitState = _ufv.getUfvVisitState();

    _ue = _unit.getUnitPrimaryUe();
    if (_unit != null) {
      _equipment = _unit.getUnitEquipment();
      if (_equipment != null) {
        _equipType = _equipment.getEqEquipType();
      }

      // With a departure order item, the order number is first read as a single field through a
      // domain query keyed on the unit gkey. Exactly one row uses that value. Zero rows fall back
      // to walking item → order → number. Any other row count leaves _eqoNbr null.
      if (_unit.getUnitDepartureOrderItem() != null) {
        DomainQuery dq = QueryUtils.createDomainQuery("Unit").
                addDqPredicate(PredicateFactory.eq(UnitField.UNIT_GKEY, _unit.getUnitGkey())).
                addDqField(UnitField.UNIT_DEPARTURE_ORDER_NBR);
        QueryResult result = HibernateApi.getInstance().findValuesByDomainQuery(dq);
        if (result.getTotalResultCount() == 1) {
          _eqoNbr = (String) result.getValue(0, UnitField.UNIT_DEPARTURE_ORDER_NBR);
        } else if (result.getTotalResultCount() == 0) {
          // Fallback for the zero-row case; the order reached through the item is dereferenced
          // without a null check.
          EqBaseOrderItem item = _unit.getUnitDepartureOrderItem();
          _eqoNbr = item == null ? null : item.getEqboiOrder().getEqboNbr();
        }
      }else if (UnitCategoryEnum.IMPORT.equals(_unit.getUnitCategory())||UnitCategoryEnum.TRANSSHIP.equals(_unit.getUnitCategory())){
        // An import or transship unit with no departure order item takes the import delivery order
        // id instead, or null when there is no such order.
        _eqoNbr = _unit.getUnitImportDeliveryOrder()==null?null:_unit.getUnitImportDeliveryOrder().getIdoId();
      }
    }

    // Read by getContainerargoPositionOnTruck, which reports it only when it is a truck location.
    _lastKnownPosition = _ufv.getUfvLastKnownPosition();
    // The reefer record and the reefer requirements below are kept only for units that need power.
    // A non-reefer therefore reports no reefer times, and its temperatures come back as the null
    // indicator.
    if (_unit.getUnitRequiresPower()) {
      _latestReeferRecord = _unit.getLatestReeferRecord();
    } else {
      _latestReeferRecord = null;
    }
    // The routing getters read _routing, while getOutboundCarrier reads the unit's routing
    // directly through _unit.getUnitRouting().
    _routing = _unit.getCopyOfRouting();
    _goods = _unit.getUnitGoods();

    // When goods are null, _reeferRqmnts stays null. getContainerargoPreferCelsiusTemp then
    // returns TRUE and the required and limit temperatures return the null indicator.
    if (_goods != null) {
      if (_unit.getUnitRequiresPower()) {
        _reeferRqmnts = _goods.getGdsReeferRqmnts();
      } else {
        _reeferRqmnts = null;
      }
    }
  }

  /**
   * Runs the full one-argument initialisation first, then records the user name that
   * getContainerargoBundleSlaves checks.
   */
  public XprContainer(UnitYardVisit inEntity, String inOriginatingUserName) {
    this(inEntity);
    _originatingUserName = inOriginatingUserName;
  }

  /**
   * The key is that of the yard visit, not of the unit or the facility visit.
   */
  public Long getContainerargoGkey() {
    return _uyv.getUyvGkey();
  }

  @Nullable
  public Long getContainerargoPkey() {
    return null;
  }

  @Nullable
  public Long getContainerargoBundleKey() {
    return null;
  }

  public Date getContainerargoUpdateTime() {
    return _unit.getUnitTimeDenormalizeCalc();
  }

  @Override
  public Date getContainerargoLastMoveTime() {
    return _ufv.getUfvTimeOfLastMove();
  }

  @Override
  public Boolean getContainerargoPreferCelsiusTemp() {
    // With no reefer requirement, Celsius is preferred. Otherwise the result is the negation of
    // the show-Fahrenheit flag: a flag of true gives FALSE.
    if (_reeferRqmnts == null) {
      return Boolean.TRUE;
    }

    return !_reeferRqmnts.getRfreqTempShowFahrenheit();
  }

  @Override
  public Boolean getContainerargoDesiredOnPowerState() {
    return _unit.getUnitWantPowered();
  }

  public Boolean getContainerargoSentReeferRequest() {
    return Boolean.FALSE;
  }

  public Boolean getContainerargoOD() {
    return _unit.getUnitIsOog();
  }

  public Boolean getContainerargoTynes() {
    return Boolean.FALSE;
  }

  @Override
  public Boolean getContainerargoLiveReefer() {
    return _unit.getUnitRequiresPower();
  }

  /**
   * A null severity or any severity other than MAJOR gives FALSE.
   */
  public Boolean getContainerargoDamage() { // true only for major damage
    if (_unit == null) {
      return Boolean.FALSE;
    }
    EqDamageSeverityEnum sev = _unit.getUnitDamageSeverity();
    return EqDamageSeverityEnum.MAJOR.equals(sev);
  }

  @Nullable
  public String getContainerargoDamageCode() {
    if (_unit == null) {
      return null;
    }
    return _unit.getUnitSparcsDamageCode();
  }

  public Long getContainerargoVisitState() { // 0 unknown, 1 active, 2 advised, 3 departed, 4 retired
    // Maps the visit-state snapshot to a number. For example, ADVISED gives 2; a null or unlisted
    // state gives 0.
    if (UnitVisitStateEnum.ACTIVE.equals(_visitState)) {
      return 1L;
    } else if (UnitVisitStateEnum.ADVISED.equals(_visitState)) {
      return 2L;
    } else if (UnitVisitStateEnum.DEPARTED.equals(_visitState)) {
      return 3L;
    } else if (UnitVisitStateEnum.RETIRED.equals(_visitState)) {
      return 4L;
    }
    return 0L;
  }

  @Nullable
  public Long getContainerargoTransitState() {
    if (_ufv == null) {
      return null;
    }
    // The int transit-state value is widened to long. The result is null only when there is no
    // facility visit.
    return (long) _ufv.calculateTransitStateValue();
  }

  /**
   * Returns the worst fire code of the hazards on our goods.
   *
   * @return the fire code, or null if there are no goods, no hazards or no fire code.
   */
  @Nullable
  public String getContainerargoFireCode() {
    // Null is returned when there are no goods, no hazards, or no worst fire code.
    if (_goods != null) {
      Hazards haz = _goods.getGdsHazards();
      if (haz != null) {
        HazardFireCode fc = haz.getHzrdWorstFireCode();
        return fc == null ? null : fc.getFirecodeFireCode();
      }
    }
    return null;
  }

  public Long getContainerargoDrayStatus() {
    // Each known dray status has its own code; for example, DRAYIN gives DRAY_STATUS_IN (2). Null
    // or any unlisted status gives DRAY_STATUS_DEFAULT.
    DrayStatusEnum ds = _unit.getUnitDrayStatus();
    if (ds == null) {
      return DRAY_STATUS_DEFAULT;
    }

    if (DrayStatusEnum.FORWARD.equals(ds)) {
      return DRAY_STATUS_FORWARD;
    }

    if (DrayStatusEnum.RETURN.equals(ds)) {
      return DRAY_STATUS_RETURN;
    }

    if (DrayStatusEnum.DRAYIN.equals(ds)) {
      return DRAY_STATUS_IN;
    }

    if (DrayStatusEnum.OFFSITE.equals(ds)) {
      return DRAY_STATUS_OFFSITE;
    }

    if (DrayStatusEnum.TRANSFER.equals(ds)) {
      return DRAY_STATUS_XFER;
    }

    return DRAY_STATUS_DEFAULT;
  }

  @Nullable
  public String getContainerargoSeal1() {
    if (_unit == null) {
      return null;
    }
    return _unit.getUnitSealNbr1();
  }

  @Nullable
  public String getContainerargoSeal2() {
    if (_unit == null) {
      return null;
    }
    return _unit.getUnitSealNbr2();
  }

  @Nullable
  public String getContainerargoSeal3() {
    if (_unit == null) {
      return null;
    }
    return _unit.getUnitSealNbr3();
  }

  @Nullable
  public String getContainerargoSeal4() {
    if (_unit == null) {
      return null;
    }
    return _unit.getUnitSealNbr4();
  }

  @Nullable
  public String getContainerargoPositionOnTruck() {
    LOGGER.debug("Inside PositionOnTruck");
    // Only a last known position whose location type is TRUCK produces a value; any yard, vessel
    // or rail position returns null.
    if (_lastKnownPosition == null) {
      return null;
    }
    if (!LocTypeEnum.TRUCK.equals(_lastKnownPosition.getPosLocType())) {
      return null;
    }
    LOGGER.debug("For Truck returning PositionOnTruck as " + _lastKnownPosition.getPosLocId());
    return _lastKnownPosition.getPosLocId();
  }

  @Nullable
  public String getContainerargoTruckLicense() {
    // The inbound carrier is tried first. The outbound carrier is used only when the inbound one
    // is not a truck visit or has no vehicle id.
    String licNbr = getLicNbrIfTruckVisit(getInboundCarrier());
    if (licNbr == null) {
      licNbr = getLicNbrIfTruckVisit(getOutboundCarrier());
    }
    return licNbr;
  }


  @Nullable
  private String getLicNbrIfTruckVisit(CarrierVisit inCv) {
    String licNbr = null;
    // Any non-truck visit, or a null visit, yields null.
    if (inCv != null && LocTypeEnum.TRUCK.equals(inCv.getCvCarrierMode())) {
      licNbr = inCv.getCarrierVehicleId();
    }
    return licNbr;
  }

  @Nullable
  public String getContainerargoTruckCompany() {
    String company = null;

    // Tried in order. First, while the unit is in the yard (S40_YARD), the routing's trucking
    // company is used. Next, if the transit state is beyond S30_ECIN, the outbound truck visit's
    // operator is used. Last, the inbound truck visit's operator is used.
    if (_ufv != null && UfvTransitStateEnum.S40_YARD.equals(_ufv.getUfvTransitState())) {
      company = _unit != null && _unit.getUnitRtgTruckingCompany() != null ? _unit.getUnitRtgTruckingCompany().getBzuId() : null;
    }

    if (company == null && _ufv != null && _ufv.isTransitStateBeyond(UfvTransitStateEnum.S30_ECIN)) {
      company = getCompanyIfTruckVisit(getOutboundCarrier());
    }

    if (company == null) {
      company = getCompanyIfTruckVisit(getInboundCarrier());
    }
    return company;
  }

  @Nullable
  private String getCompanyIfTruckVisit(CarrierVisit inCv) {
    String company = null;
    if (inCv != null && LocTypeEnum.TRUCK.equals(inCv.getCvCarrierMode())) {
      company = inCv.getCarrierOperatorName();
    }
    return company;
  }

  @Nullable
  public String getContainerargoTruckDriver() {
    String driver = getDriverIfTruckVisit(getInboundCarrier());
    if (driver == null) {
      driver = getDriverIfTruckVisit(getOutboundCarrier());
    }
    return driver;
  }

  @Nullable
  private String getDriverIfTruckVisit(CarrierVisit inCv) {
    String driver = null;
    if (inCv != null && LocTypeEnum.TRUCK.equals(inCv.getCvCarrierMode())) {
      // Driver name is not available on the truck visit
    }
    return driver;
  }

  @Nullable
  public String getContainerargoCustomsAgent() {
    return null;
  }

  @Nullable
  public String getContainerargoShipper() {
    return _goods == null ? null : _goods.getShipperAsString();
  }

  @Nullable
  public String getContainerargoConsignee() {
    return _goods == null ? null : _goods.getConsigneeAsString();
  }

  @Nullable
  public String getContainerargoExchangeLane() {
    return null;
  }

  @Nullable
  public String getContainerargoContainerGrade() {
    // Null when there is no unit or the unit has no grade.
    return _unit != null && _unit.getUnitGradeID() != null ? _unit.getUnitGradeID().getEqgrdId() : null;
  }

  @Nullable
  public String getContainerargoImportDelivGroup() {
    // Reads the same routing group as getContainerargoGroup.
    if (_routing != null) {
      Group group = _routing.getRtgGroup();
      if (group != null) {
        return group.getGrpId();
      }
    }

    return null;
  }

  @Nullable
  public String getContainerargoECn() {
    return _routing == null ? null : _routing.getRtgExportClearanceNbr();
  }

  @Nullable
  public String getContainerargoReeferComment() {
    // The remark comes from the latest reefer record, which exists only for units that needed
    // power at construction.
    return _unit != null && _latestReeferRecord != null ? _latestReeferRecord.getRfrecRemark() : null;
  }

  @Nullable
  public String getContainerargoDeliveryTask() {
    return null;
  }

  @Nullable
  public String getContainerargoOpdPort1() {
    // The three optional port getters differ only in which routing point they read; each returns
    // null when the routing or the point is missing.
    RoutingPoint rp = _routing == null ? null : _routing.getRtgOPT1();
    if (rp == null) {
      return null;
    }
    return rp.getPointId();
  }

  @Nullable
  public String getContainerargoOpdPort2() {
    RoutingPoint rp = _routing == null ? null : _routing.getRtgOPT2();
    if (rp == null) {
      return null;
    }
    return rp.getPointId();
  }

  @Nullable
  public String getContainerargoOpdPort3() {
    RoutingPoint rp = _routing == null ? null : _routing.getRtgOPT3();
    if (rp == null) {
      return null;
    }
    return rp.getPointId();
  }

  @Nullable
  public String getContainerargoBillOfLading() {
    String theBillOfLadingNbr;
    // An empty import unit gets no bill of lading when the BILLS_OF_LADING_FOR_ALL_IMPORT_EMPTIES
    // setting is on for the thread's user context. Every other unit reads the goods' number, which
    // requires non-null goods.
    if (UnitCategoryEnum.IMPORT.equals(_unit.getUnitCategory()) && FreightKindEnum.MTY.equals(_unit.getUnitFreightKind()) && InventoryConfig.BILLS_OF_LADING_FOR_ALL_IMPORT_EMPTIES.isOn(ContextHelper.getThreadUserContext())) {
      theBillOfLadingNbr = null;
    } else {
      theBillOfLadingNbr = _goods.getGdsBlNbr();

      // Strip a trailing '+' from the bill of lading number
      if (theBillOfLadingNbr != null && theBillOfLadingNbr.endsWith("+")) {
        // Removes a single trailing '+'. For example, "ABC123+" becomes "ABC123" and "ABC++"
        // becomes "ABC+".
        theBillOfLadingNbr = theBillOfLadingNbr.substring(0, theBillOfLadingNbr.length() - 1);
      }
    }
    return theBillOfLadingNbr;
  }

  @Nullable
  public String getContainerargoBoxStrength() {
    return _equipment == null ? null : _equipment.getEqStrengthCode();
  }

  @Nullable
  public String getContainerargoLowBillOfLading() {
    // Returns the same value as getContainerargoBillOfLading, with the same empty-import rule.
    return getContainerargoBillOfLading();
  }

  @Nullable
  public String getContainerargoBookingRelease() {
    // For a storage unit with an arrival order item, _eqoNbr is overwritten with the arrival
    // order's number, or with null when the order is missing. That side effect changes later
    // getContainerargoBookingNumber results.
    if (_unit != null  && UnitCategoryEnum.STORAGE.equals(_unit.getUnitCategory()) && _unit.getUnitArrivalOrderItem() != null){
      EqBaseOrderItem item = _unit.getUnitArrivalOrderItem();
      _eqoNbr = item == null ? null : item.getEqboiOrder()!=null?item.getEqboiOrder().getEqboNbr():null;
    }
    // A non-empty order number wins. Otherwise an empty import under the same setting gets null,
    // and everything else falls back to the bill of lading.
    if(_eqoNbr!=null&&!_eqoNbr.isEmpty())
      return _eqoNbr;
    else if (UnitCategoryEnum.IMPORT.equals(_unit.getUnitCategory()) && FreightKindEnum.MTY.equals(_unit.getUnitFreightKind()) && InventoryConfig.BILLS_OF_LADING_FOR_ALL_IMPORT_EMPTIES.isOn(ContextHelper.getThreadUserContext())) {
      return null;
    } else {
      return getContainerargoBillOfLading();
    }

  }

  public Boolean getContainerargoHold1() { // vessel
    return _unit.getUnitStoppedVessel();
  }

  public Boolean getContainerargoHold2() { // road
    return _unit.getUnitStoppedRoad();
  }

  public Boolean getContainerargoHold3() { // rail
    return _unit.getUnitStoppedRail();
  }

  @Override
  public Boolean getContainerargoChanged() {
    return _ufv.getUfvHasChanged();
  }

  public Boolean getContainerargoFolded() {
    return _unit == null ? Boolean.FALSE : _unit.getUnitIsFolded();
  }

  public Boolean getContainerargoCOU() {
    return Boolean.FALSE;
  }

  @Override
  @Nullable
  public Boolean getContainerargoUnVerified() {
    // Null stays null; TRUE (verified) becomes FALSE.
    return invert(_ufv.getUfvVerifiedYardPosition());
  }

  public Boolean getContainerargoMultHazard() {
    return Boolean.FALSE;
  }

  @Override
  public Boolean getContainerargoOnPower() {
    return _unit.getUnitIsPowered();
  }

  @Override
  public Boolean getContainerargoWasDelivered() {
    // Combines the departed state from the construction snapshot with the retired state read live
    // from the unit.
    return UnitVisitStateEnum.DEPARTED.equals(_visitState) || UnitVisitStateEnum.RETIRED.equals(_unit.getUnitVisitState());
  }

  @Override
  public Boolean getContainerargoTransferableRelease() {
    return _unit.getUnitIsTransferableRelease();
  }

  @Override
  public Boolean getContainerargoValidateReleaseGroup() {
    return _unit.getUnitValidateReleaseGroup();
  }

  @Override
  public Boolean getContainerargoWheeledCare() {
    // TRUE for any yard stowage type except EITHER, including null.
    // getContainerargoMustPlanToWheels, below, is TRUE only for WHEELS.
    return !YardStowRqmntEnum.EITHER.equals(_ufv.getUfvYardStowageType());
  }

  @Override
  public Boolean getContainerargoMustPlanToWheels() {
    return YardStowRqmntEnum.WHEELS.equals(_ufv.getUfvYardStowageType());
  }

  public Boolean getContainerargoSpecialBox() {
    return Boolean.FALSE;
  }

  @Override
  @Nullable
  public Boolean getContainerargoAddSlaveHeights() {
    // The two slave getters turn the unit's ignore flags into add flags; a null flag stays null.
    return invert(_unit.getUnitIgnorePayloadHeights());
  }

  @Override
  @Nullable
  public Boolean getContainerargoAddSlaveWeights() {
    return invert(_unit.getUnitIgnorePayloadWeights());
  }

  // verified for load list
  @Override
  public Boolean getContainerargoVerifiedLoadList() {
    return _ufv.getUfvVerifiedForLoad();
  }

  public Boolean getContainerargoPlugProjection() {
    return Boolean.FALSE;
  }

  public Boolean getContainerargoDirectHandling() {
    // When the declared inbound carrier is a truck, the facility visit's direct-move flag is
    // returned as it is. Otherwise that flag is the starting value. If the last known position
    // exists and is not a yard position, the flag is replaced by isDirectDelivery. For example, a
    // non-truck arrival still on its carrier takes the isDirectDelivery result.
    Boolean directHandling = Boolean.FALSE;
    CarrierVisit cv = _unit != null ? _unit.getUnitDeclaredIbCv() : null;
    if (cv != null && LocTypeEnum.TRUCK.equals(cv.getCvCarrierMode())) {
      return _ufv.getUfvIsDirectIbToObMove();
    }

    if (_ufv != null) {
      directHandling = _ufv.getUfvIsDirectIbToObMove();
      if (_ufv.getUfvLastKnownPosition() != null && !_ufv.getUfvLastKnownPosition().isYardPosition()) {
        directHandling = _unit != null && _unit.isDirectDelivery(_ufv);
      }
    }

    return directHandling;
  }

  @Override
  public Boolean getContainerargoRailRASPriorityContainer() {
    return _ufv.getUfvIsRASPriority();
  }

  @Nullable
  public String getContainerargoProjDischPort() {
    RoutingPoint rp = _routing == null ? null : _routing.getRtgProjectedPOD();
    if (rp == null) {
      return null;
    }
    return rp.getPointId();
  }

  public Long getContainerargoReservedForCheId() {
    return -1L;
  }

  @Override
  public Boolean getContainerargoStop() {
    return _ufv.getUfvIsSparcsStopped();
  }

  @Nullable
  public Long getContainerargoEquipmentHeight() {
    // The equipment's own height is preferred, then the type's height; null when neither is set.
    Long hgt = _equipment == null ? null : _equipment.getEqHeightMm();
    if (hgt == null) {
      hgt = _equipType == null ? null : _equipType.getEqtypHeightMm();
    }
    return hgt;
  }

  @Override
  @Nullable
  public Long getContainerargoWeight() {
    // Rounded through UnitUtils.roundOfToValueLong, unlike the advised, gate-measured and
    // yard-measured weights below. Those use longValue, which drops the fraction: 1234.9 kg
    // becomes 1234.
    final Double goodsAndWtKg = _unit.getUnitGoodsAndCtrWtKg();
    if (goodsAndWtKg != null) {
      return UnitUtils.roundOfToValueLong(goodsAndWtKg);
    }
    return null;
  }

  @Nullable
  public Long getContainerargoWeightAdvised() {
    final Double goodsAndWtKg = _unit.getUnitGoodsAndCtrWtKgAdvised();
    if (goodsAndWtKg != null) {
      return goodsAndWtKg.longValue();
    }
    return null;
  }

  @Nullable
  public Long getContainerargoWeightGateMeasured() {
    final Double goodsAndWtKg = _unit.getUnitGoodsAndCtrWtKgGateMeasured();
    if (goodsAndWtKg != null) {
      return goodsAndWtKg.longValue();
    }
    return null;
  }

  @Nullable
  public Long getContainerargoWeightYardMeasured() {
    final Double goodsAndWtKg = _unit.getUnitGoodsAndCtrWtKgYardMeasured();
    if (goodsAndWtKg != null) {
      return goodsAndWtKg.longValue();
    }
    return null;
  }

  // Missing temperatures are sent as NULL_TEMPERATURE_INDICATOR
  @Override
  public Float getContainerargoReeferTemp() { // temperature required
    // Celsius values from the reefer requirement. A missing requirement or a null field comes back
    // as NULL_TEMPERATURE_INDICATOR.
    return n4ToXpsNullableTemperature(_reeferRqmnts == null ? null : _reeferRqmnts.getRfreqTempRequiredC());
  }

  @Override
  public Float getContainerargoUpperReeferTemp() { // temperature top limit
    return n4ToXpsNullableTemperature(_reeferRqmnts == null ? null : _reeferRqmnts.getRfreqTempLimitMaxC());
  }

  @Override
  public Float getContainerargoLowerReeferTemp() { // temperature bottom limit
    return n4ToXpsNullableTemperature(_reeferRqmnts == null ? null : _reeferRqmnts.getRfreqTempLimitMinC());
  }

  @Override
  public Long getContainerargoOverdimensionTop() {
    // Out-of-gauge extents are passed through in centimetres, as the unit stores them.
    return _unit.getUnitOogTopCm();
  }

  @Override
  public Long getContainerargoOverdimensionRight() {
    return _unit.getUnitOogRightCm();
  }

  @Override
  public Long getContainerargoOverdimensionLeft() {
    return _unit.getUnitOogLeftCm();
  }

  @Override
  public Long getContainerargoOverdimensionFront() {
    return _unit.getUnitOogFrontCm();
  }

  @Override
  public Long getContainerargoOverdimensionBack() {
    return _unit.getUnitOogBackCm();
  }

  @Override
  public String getContainerargoArriveVisit() {
    // The visit id is derived through getVisitId, so a generic or truck carrier yields a fixed
    // mode name instead of its id.
    CarrierVisit cv = getInboundCarrier();
    return getVisitId(cv);
  }

  @Override
  public String getContainerargoDepartVisit() {
    CarrierVisit cv = getOutboundCarrier();
    return getVisitId(cv);
  }

  @Override
  public Character getContainerargoQArrive() {
    // The qualifier comes from the carrier mode of the same carrier visit the arrive and depart
    // visit ids use.
    CarrierVisit cv = getInboundCarrier();
    return getPosQualForVisit(cv);
  }

  @Override
  public Character getContainerargoQDepart() {
    CarrierVisit cv = getOutboundCarrier();
    return getPosQualForVisit(cv);
  }

  @Override
  public Character getContainerargoQCategory() {
    // The restow type matters only for THROUGH units; see categoryEnumToSparcsQualifier.
    return categoryEnumToSparcsQualifier(_unit.getUnitCategory(), _ufv.getUfvRestowType());
  }

  @Override
  public Character getContainerargoQStatus() {
    return frieghtKindEnumToSparcsQualifier(_unit.getUnitFreightKind());
  }

  public Character getContainerargoQReeferType() {
    // The reefer type comes from the container record when the equipment resolves to one, then
    // from the equipment type, otherwise NON_RFR. Comparison is by enum identity, and any unlisted
    // type maps to the non-reefer qualifier.
    final Container ctr = Container.resolveCtrFromEq(_equipment);
    final EquipRfrTypeEnum reeferType;
    if (ctr != null) {
      reeferType = ctr.getEqRfrType();
    } else if (_equipType != null) {
      reeferType = _equipType.getEqtypRfrType();
    } else {
      reeferType = EquipRfrTypeEnum.NON_RFR;
    }
    //noinspection IfStatementWithTooManyBranches
    final Character result;
    if (reeferType == EquipRfrTypeEnum.NON_RFR) {
      result = SparcsConsts.RFRQ_NON_REEFER;
    } else if (reeferType == EquipRfrTypeEnum.INTEG_AIR) {
      result = SparcsConsts.RFRQ_AIR_COOLED;
    } else if (reeferType == EquipRfrTypeEnum.INTEG_AIR_SINGLE) {
      result = SparcsConsts.RFRQ_AIR_COOLED_SINGLE_VOLTAGE;
    } else if (reeferType == EquipRfrTypeEnum.INTEG_H20) {
      result = SparcsConsts.RFRQ_WATER_COOLED;
    } else if (reeferType == EquipRfrTypeEnum.INTEG_H20_SINGLE) {
      result = SparcsConsts.RFRQ_WATER_COOLED_SINGLE_VOLTAGE;
    } else if (reeferType == EquipRfrTypeEnum.FANTAINER) {
      result = SparcsConsts.RFRQ_FANTAINER;
    } else if (reeferType == EquipRfrTypeEnum.PORTHOLE) {
      result = SparcsConsts.RFRQ_PORT_HOLE;
    } else if (reeferType == EquipRfrTypeEnum.INTEG_UNK) {
      result = SparcsConsts.RFRQ_INTEGRAL;
    } else {
      result = SparcsConsts.RFRQ_NON_REEFER;
    }
    return result;
  }

  public Character getContainerargoQRehandle() { // Whether we re-handle unit
    // Blank for IMPORT and STORAGE units, and for any unit that is neither a restow nor a shift.
    // For example, an EXPORT restow for VESSELOP gives 'C', and a shift with a null reason gives
    // 'I'.
    Character result = ' ';
    final UnitCategoryEnum unitCategory = _unit.getUnitCategory();
    if (!UnitCategoryEnum.IMPORT.equals(unitCategory) && !UnitCategoryEnum.STORAGE.equals(unitCategory)) {
      HandlingReasonEnum reasonEnum = _ufv.getUfvHandlingReason();
      if (RestowTypeEnum.RESTOW.equals(_ufv.getUfvRestowType())) {
        result = RESTOW_HANDLING_MAP.get(reasonEnum);
        if (result == null) {
          result = 'A';
        }
      } else if (RestowTypeEnum.SHIFT.equals(_ufv.getUfvRestowType())) {
        result = SHIFT_HANDLING_MAP.get(reasonEnum);
        if (result == null) {
          result = 'I';
        }
      }
    }
    return result;
  }

  @Override
  public Character getContainerargoQHazStowReq() {
    // Only ABOVE and BELOW have their own qualifier; null or any other requirement gives
    // RSTQ_UNDEF.
    final VslDeckRqmntEnum vslDeckRqmntEnum = _unit.getUnitDeckRqmnt();
    final Character deckRqmnt;
    if (vslDeckRqmntEnum == VslDeckRqmntEnum.ABOVE) {
      deckRqmnt = SparcsConsts.RSTQ_ABOVE;
    } else if (vslDeckRqmntEnum == VslDeckRqmntEnum.BELOW) {
      deckRqmnt = SparcsConsts.RSTQ_BELOW;
    } else {
      deckRqmnt = SparcsConsts.RSTQ_UNDEF;
    }
    return deckRqmnt;
  }

  @Override
  public Character getContainerargoQEquipmentType() {
    // The null check here guards getSparcsEquipmentQualifier, which dereferences _equipment.
    // Without equipment the container qualifier is assumed.
    if (_equipment != null) {
      return getSparcsEquipmentQualifier();
    } else {
      return SparcsConsts.EQPQ_CTR;
    }
  }

  @Nullable
  public String getContainerargoEquipmentClass() {
    // The equipment class is dereferenced without a null check once the equipment exists.
    return _equipment == null ? null : _equipment.getEqClass().getKey();
  }

  public Character getContainerargoQCheckDigit() {
    // Takes the first character of the check-digit string, so that string must be non-empty when
    // equipment exists.
    if (_equipment == null) {
      return ' ';
    }

    return _equipment.getEqIdCheckDigit().charAt(0);
  }

  @Nullable
  public Character getContainerargoQFtxQualifier() {
    return null;
  }

  @Override
  public String getContainerargoEquipmentId() {
    // The STRIP_CHECK_DIGIT setting is read on each call. When it is on and equipment exists, the
    // equipment id without its check digit is returned; otherwise the unit id is returned
    // unchanged.
    UserContext userContext = ContextHelper.getThreadUserContext();
    boolean hideCheckDigit = InventoryConfig.STRIP_CHECK_DIGIT.isOn(userContext);
    return (hideCheckDigit && _equipment != null) ? _equipment.getEqIdNoCheckDigit() : _unit.getUnitId();
  }

  @Override
  @Nullable
  public String getContainerargoBookingNumber() {
    // Reflects any replacement made earlier by getContainerargoBookingRelease.
    return _eqoNbr;
  }

  @Nullable
  public String getContainerargoService() {
    // The routing's carrier service is used when present. Only an import unit without one falls
    // back. If CARRIER_SERVICE_VISIBLE_XPS is set to OUTBOUND_CARRIER_SERVICE, the outbound
    // visit's detail service is used; otherwise the actual inbound visit's detail service is used.
    CarrierService carrierSrvc = _routing == null ? null : _routing.getRtgCarrierService();
    if (carrierSrvc == null && UnitCategoryEnum.IMPORT.equals(_unit.getUnitCategory())) {
      final UserContext uc = ContextHelper.getThreadUserContext();
      final CodedConfig setting = ArgoConfig.CARRIER_SERVICE_VISIBLE_XPS;
      if (setting.isSetTo("OUTBOUND_CARRIER_SERVICE", uc)) {
        final CarrierVisit obCv = _ufv == null ? null : getOutboundCarrier();
        if (obCv != null && obCv.getCvCvd() != null) {
          carrierSrvc = obCv.getCvCvd().getCvdService();
        }
      } else if (_ufv != null && _ufv.getUfvActualIbCv() != null && _ufv.getUfvActualIbCv().getCvCvd() != null) {
        carrierSrvc = _ufv.getUfvActualIbCv().getCvCvd().getCvdService();
      }
    }
    return carrierSrvc == null ? null : carrierSrvc.getSrvcId();
  }

  @Override
  @Nullable
  public String getContainerargoEquipmentType() {
    return _equipType == null ? null : _equipType.getEqtypId();
  }

  @Override
  @Nullable
  public String getContainerargoLoadPort() {
    RoutingPoint rp = _routing == null ? null : _routing.getRtgPOL();
    if (rp == null) {
      return null;
    }
    return rp.getPointId();
  }

  @Override
  @Nullable
  public String getContainerargoDischargePort() {
    RoutingPoint rp = _routing == null ? null : _routing.getRtgPOD1();
    if (rp == null) {
      return null;
    }
    return rp.getPointId();
  }

  @Override
  @Nullable
  public String getContainerargoDestination() {
    return _goods == null ? null : _goods.getGdsDestination();
  }

  @Nullable
  public String getContainerargoOrigin() {
    return _goods == null ? null : _goods.getGdsOrigin();
  }

  @Nullable
  public String getContainerargoEquipmentFeature() {
    return _equipType == null ? null : _equipType.getEqtypFeatures();
  }

  @Override
  @Nullable
  public String getContainerargoLineOperator() {
    ScopedBizUnit bu = _unit.getUnitLineOperator();
    return bu == null ? null : bu.getBzuId();
  }

  @Override
  @Nullable
  public String getContainerargoGroup() {
    Group group = _routing == null ? null : _routing.getRtgGroup();
    return group == null ? null : group.getGrpId();
  }

  @Override
  @Nullable
  public String getContainerargoStow1() {
    SpecialStow stow = _unit.getUnitSpecialStow();
    return stow == null ? null : stow.getStwId();
  }

  @Nullable
  public String getContainerargoStow2() {
    SpecialStow stow = _unit.getUnitSpecialStow2();
    return stow == null ? null : stow.getStwId();
  }

  @Nullable
  public String getContainerargoStow3() {
    SpecialStow stow = _unit.getUnitSpecialStow3();
    return stow == null ? null : stow.getStwId();
  }

  @Override
  @Nullable
  public String getContainerargoCommodity() {
    // With no commodity, an empty unit reports "MT" unless the archetype display setting is on, in
    // which case it reports null.
    Commodity commodity = _goods == null ? null : _goods.getGdsCommodity();
    if (commodity == null) {
      return _unit.getUnitFreightKind() == FreightKindEnum.MTY && !displayUnitCommodityArcheType() ? "MT" : null;
    }
    return commodity.getCmdyId();
  }

  @Nullable
  public String getContainerargoArchCommodity() {
    // Non-empty units reach _goods without a null check, so they need goods. A commodity without
    // an archetype gives null.
    if (_unit.getUnitFreightKind() == FreightKindEnum.MTY && !displayUnitCommodityArcheType()) {
      return "MT";
    }
    Commodity commodity = _goods.getGdsCommodity();
    if (commodity != null) {
      return commodity.getCmdyArchetype() == null ? null : commodity.getCmdyArchetype().getCmdyId();
    }
    return null;
  }

  @Nullable
  public String getContainerargoCommodityDescription() {
    // Every empty unit reports "MT" here, whatever the archetype display setting.
    if (_unit.getUnitFreightKind() == FreightKindEnum.MTY) {
      return "MT";
    }

    Commodity commodity = _goods == null ? null : _goods.getGdsCommodity();
    return commodity == null ? null : commodity.getCmdyDescription();
  }

  public String getContainerargoRemarks() {
    return _unit.getUnitRemark();
  }

  @Override
  @Nullable
  public String[] getContainerargoHazards() {
    // Returns null rather than an empty array when there are no goods or no IMDG types.
    Collection<String> imdgTypes = _goods == null ? null : _goods.getImdgTypes(true);
    if (null == imdgTypes || imdgTypes.isEmpty()) {
      return null;
    } else {
      return imdgTypes.toArray(new String[imdgTypes.size()]);
    }
  }

  @Nullable
  public String getContainerargoUserValidated1() {
    return null;
  }

  @Nullable
  public String getContainerargoUserValidated2() {
    return null;
  }

  @Nullable
  public String getContainerargoUserValidated3() {
    return null;
  }

  @Nullable
  public String getContainerargoUserValidated4() {
    return null;
  }

  @Nullable
  public String getContainerargoUserValidated5() {
    return null;
  }

  /**
   * User1-User10 read unit flex strings 01-10, UserA-UserD read facility-visit flex strings 01-04,
   * UserE-UserI read unit flex strings 11-15, and UserJ-UserO read facility-visit flex strings
   * 05-10.
   */
  public String getContainerargoUser1() {
    return _unit.getUnitFlexString01();
  }

  public String getContainerargoUser2() {
    return _unit.getUnitFlexString02();
  }

  public String getContainerargoUser3() {
    return _unit.getUnitFlexString03();
  }

  public String getContainerargoUser4() {
    return _unit.getUnitFlexString04();
  }

  public String getContainerargoUser5() {
    return _unit.getUnitFlexString05();
  }

  public String getContainerargoUser6() {
    return _unit.getUnitFlexString06();
  }

  public String getContainerargoUser7() {
    return _unit.getUnitFlexString07();
  }

  public String getContainerargoUser8() {
    return _unit.getUnitFlexString08();
  }

  public String getContainerargoUser9() {
    return _unit.getUnitFlexString09();
  }

  public String getContainerargoUser10() {
    return _unit.getUnitFlexString10();
  }

  public String getContainerargoUserA() {
    return _ufv.getUfvFlexString01();
  }

  public String getContainerargoUserB() {
    return _ufv.getUfvFlexString02();
  }

  public String getContainerargoUserC() {
    return _ufv.getUfvFlexString03();
  }

  public String getContainerargoUserD() {
    return _ufv.getUfvFlexString04();
  }

  public String getContainerargoUserE() {
    return _unit.getUnitFlexString11();
  }

  public String getContainerargoUserF() {
    return _unit.getUnitFlexString12();
  }

  public String getContainerargoUserG() {
    return _unit.getUnitFlexString13();
  }

  public String[] getContainerargoFlexStringsCntr() {
    // The fixed order is N, O, H, I, that is facility-visit flex 09 and 10, then unit flex 14 and
    // 15.
    String[] flexArray = new String[4];
    flexArray[0] = getContainerargoUserN();
    flexArray[1] = getContainerargoUserO();
    flexArray[2] = getContainerargoUserH();
    flexArray[3] = getContainerargoUserI();
    return flexArray;
  }

  public String getContainerargoUserH() {
    return _unit.getUnitFlexString14();
  }

  public String getContainerargoUserI() {
    return _unit.getUnitFlexString15();
  }

  public String getContainerargoUserJ() {
    return _ufv.getUfvFlexString05();
  }

  public String getContainerargoUserK() {
    return _ufv.getUfvFlexString06();
  }

  public String getContainerargoUserL() {
    return _ufv.getUfvFlexString07();
  }

  public String getContainerargoUserM() {
    return _ufv.getUfvFlexString08();
  }

  public String getContainerargoUserN() {
    return _ufv.getUfvFlexString09();
  }

  public String getContainerargoUserO() {
    return _ufv.getUfvFlexString10();
  }

  @Nullable
  public String getContainerargoHostKey() {
    return null;
  }

  @Override
  @Nullable
  public String getContainerargoChassis() {
    // Reads the unit equipment in the CARRIAGE role; its equipment is dereferenced without a null
    // check, unlike in getContainerargoChassisType.
    final UnitEquipment ue = _unit.getUeInRole(EqUnitRoleEnum.CARRIAGE);
    if (null != ue) {
      final Equipment chs = ue.getUeEquipment();
      return chs.getEqIdFull();
    }
    return null;
  }

  @Override
  @Nullable
  public String getContainerargoTransId() {
    // The transaction id is the second natural key of a truck visit's details, with the inbound
    // visit tried before the outbound one.
    String batNbr = getBatNbrIfTruckVisit(getInboundCarrier());
    if (batNbr == null) {
      batNbr = getBatNbrIfTruckVisit(getOutboundCarrier());
    }
    return batNbr;
  }

  public Date getContainerargoUfvFlexDate1() {
    return _ufv.getUfvFlexDate01();
  }

  public Date getContainerargoUfvFlexDate2() {
    return _ufv.getUfvFlexDate02();
  }

  public Date getContainerargoUfvFlexDate3() {
    return _ufv.getUfvFlexDate03();
  }

  public Date getContainerargoUfvFlexDate4() {
    return _ufv.getUfvFlexDate04();
  }

  public Date getContainerargoUfvFlexDate5() {
    return _ufv.getUfvFlexDate05();
  }

  public Date getContainerargoUfvFlexDate6() {
    return _ufv.getUfvFlexDate06();
  }

  public Date getContainerargoUfvFlexDate7() {
    return _ufv.getUfvFlexDate07();
  }

  public Date getContainerargoUfvFlexDate8() {
    return _ufv.getUfvFlexDate08();
  }

  @Nullable
  private String getBatNbrIfTruckVisit(CarrierVisit inCv) {
    // Null for a non-truck visit or a truck visit without details.
    String batNbr = null;
    if (inCv != null && LocTypeEnum.TRUCK.equals(inCv.getCvCarrierMode())) {
      VisitDetails cvd = inCv.getCvCvd();
      if (cvd != null) {
        batNbr = cvd.getSecondNaturalKey();
      }
    }
    return batNbr;
  }

  @Override
  @Nullable
  public Date getContainerargoRnDTime() {
    // Three cases. Past the yard with a recorded time-in, the EC-out time is returned. In the yard
    // after arriving on a non-truck carrier, null is returned. In every other case, the EC-in time
    // is returned.
    if (_ufv.isTransitStateBeyond(UfvTransitStateEnum.S40_YARD) && _ufv.getUfvTimeIn() != null) {
      return _ufv.getUfvTimeEcOut();
    } else if (UfvTransitStateEnum.S40_YARD.equals(_ufv.getUfvTransitState()) && _ufv.getUfvActualIbCv() != null && !LocTypeEnum.TRUCK.equals(_ufv.getUfvActualIbCv().getLocType())) {
      //If the container moved into the yard from a carrier other than a truck, there is no ECIN time
      return null;
    } else {
      return _ufv.getUfvTimeEcIn();
    }
  }

  // Time the unit entered the yard
  @Override
  public Date getContainerargoYardInTime() {
    return _ufv.getUfvTimeIn();
  }

  // Time the unit left the yard
  @Override
  public Date getContainerargoYardOutTime() {
    return _ufv.getUfvTimeOut();
  }

  public Date getContainerargoEmptySelectionTime() {
    return null;
  }

  // Delivery appointment time
  @Override
  public Date getContainerargoAppointmentTime() {
    return _ufv.getUfvDlvTimeAppntmnt();
  }

  @Nullable
  public Date getContainerargoUserTime() {
    return null;
  }

  // Time of the most recent reefer record
  @Nullable
  public Date getContainerargoLastReeferTime() {
    if (_latestReeferRecord != null) {
      return _latestReeferRecord.getRfrecTime();
    }
    return null;
  }

  // Return temperature of the most recent reefer record
  public Float getContainerargoLastReeferTemp() {
    // The return temperature of the latest reefer record, with the null indicator when there is no
    // record or no value.
    return n4ToXpsNullableTemperature(_latestReeferRecord == null ? null : _latestReeferRecord.getRfrecReturnTmp());
  }

  @Override
  public Date getContainerargoInventoryTime() {
    return _ufv.getUfvTimeInventory();
  }

  @Nullable
  public String getContainerargoBundledOn() {
    return null;
  }

  @Nullable
  public Long getContainerargoTareWeight() {
    // Falls back from the equipment's tare to the type's tare, then rounds with UnitUtils; null
    // when neither is known.
    Double weight = _equipment == null ? null : _equipment.getEqTareWeightKg();
    if (weight == null) {
      weight = _equipType == null ? null : _equipType.getEqtypTareWeightKg();
    }

    if (weight == null) {
      return null;
    }

    return UnitUtils.roundOfToValueLong(weight);
  }

  @Nullable
  public Long getContainerargoPayload() {
    return null;
  }

  @Nullable
  public String getContainerargoEquipRequestId() {
    return null;
  }

  public String getContainerargoNote() {
    return _ufv.getUfvSparcsNote();
  }

  public Collection getContainerargoBundleSlaves() {
    // Each payload unit that has not been detached becomes a slave carrying its full id, type id
    // and tare weight. The tare is truncated by longValue and must be non-null.
    Collection<XpeContainerArgoBundleSlaves> items = new ArrayList<XpeContainerArgoBundleSlaves>();
    Collection eqList = _unit.getPayloadUnits();

    if (eqList != null) {
      for (final Object anEqList : eqList) {
        final Unit ue = (Unit) anEqList;
        final EqUnitRoleEnum role = ue.getUnitEqRole();
        // Payload units in any other role, or units already detached, are skipped.
        if (EqUnitRoleEnum.PAYLOAD.equals(role) && ue.hasNotBeenDetached()) {
          XpeContainerArgoBundleSlaves slave = new XpeContainerArgoBundleSlaves();
          final Equipment eq = ue.getUnitEquipment();
          slave.setContainerargobundleslavesEquipId(eq.getEqIdFull());
          slave.setContainerargobundleslavesEquipType(eq.getEqEquipType().getEqtypId());
          slave.setContainerargobundleslavesEquipWeight(eq.getEqTareWeightKg().longValue());
          items.add(slave);
        }
      }
      // The unbundled marker is skipped for the loader user. When the payload list is null, the
      // method returns an empty collection with no marker at all.
      if (!"n4.loader".equals(_originatingUserName)) {
        // An empty slave marks a unit that has been unbundled
        if (_unit.hasBeenUnbundled()) {
          items.add(new XpeContainerArgoBundleSlaves());
        }
      }
    }

    return items;
  }

  @Nullable
  public String getContainerargoContainerCondition() {
    if (_unit == null) {
      return null;
    }

    // Null when there is no unit or the unit has no condition.
    EquipCondition equipCondition = _unit.getUnitConditionID();
    if (equipCondition == null) {
      return null;
    }
    return _unit.getUnitConditionID().getEqcondId();
  }

  @Nullable
  public String getContainerargoMnRStatus() {
    if (_unit == null) {
      return null;
    }
    // Null when there is no unit or no maintenance-and-repair status.
    MnrStatus mnrStatus = _unit.getUnitMnrStatus();
    if (mnrStatus == null) {
      return null;
    }
    return mnrStatus.getMnrstatId();
  }

  @Nullable
  public String getContainerargoFacilityId() {
    // The facility visit is dereferenced without a null check here.
    Facility fcy = _ufv.getUfvFacility();
    if (fcy != null) {
      return fcy.getFcyId();
    }

    return null;
  }

  public Long getContainerargoLocOrientation() {
    // Door directions map to 0-7 in declaration order. For example, AFT gives 3 and WEST gives 7;
    // a missing facility visit, UNKNOWN or a null direction gives 0.
    if (_ufv == null) {
      return Long.valueOf(0);
    }

    final DoorDirectionEnum doorDirectionEnum = _ufv.getUfvDoorDirection();
    if (DoorDirectionEnum.UNKNOWN.equals(doorDirectionEnum)) {
      return 0L;
    }

    if (DoorDirectionEnum.ANY.equals(doorDirectionEnum)) {
      return 1L;
    }

    if (DoorDirectionEnum.FWD.equals(doorDirectionEnum)) {
      return 2L;
    }

    if (DoorDirectionEnum.AFT.equals(doorDirectionEnum)) {
      return 3L;
    }

    if (DoorDirectionEnum.NORTH.equals(doorDirectionEnum)) {
      return 4L;
    }

    if (DoorDirectionEnum.SOUTH.equals(doorDirectionEnum)) {
      return 5L;
    }

    if (DoorDirectionEnum.EAST.equals(doorDirectionEnum)) {
      return 6L;
    }

    if (DoorDirectionEnum.WEST.equals(doorDirectionEnum)) {
      return 7L;
    }

    // default to 0
    return 0L;
  }

  protected CarrierVisit getInboundCarrier() {
    final CarrierVisit cv;
    // The actual inbound visit is preferred, then the unit's declared one, then the generic truck
    // visit of the unit's complex.
    if (_ufv.getUfvActualIbCv() == null) {
      if (_unit.getUnitDeclaredIbCv() != null) {
        cv = _unit.getUnitDeclaredIbCv();
      } else {
        // Default to truck
        cv = CarrierVisit.getGenericTruckVisit(_unit.getUnitComplex());
      }
    } else {
      cv = _ufv.getUfvActualIbCv();
    }
    return cv;
  }

  protected CarrierVisit getOutboundCarrier() {
    final CarrierVisit cv;
    // Tried in order: actual outbound, intended outbound, the routing's declared visit, then the
    // generic visit of the thread's complex. The last fallback uses the thread's complex, unlike
    // getInboundCarrier, which uses the unit's complex.
    if (_ufv.getUfvActualObCv() != null) {
      cv = _ufv.getUfvActualObCv();
    } else if (_ufv.getUfvIntendedObCv() != null) {
      cv = _ufv.getUfvIntendedObCv();
    } else if (_unit.getUnitRouting() != null && _unit.getUnitRouting().getRtgDeclaredCv() != null) {
      cv = _unit.getUnitRouting().getRtgDeclaredCv();
    } else {
      cv = CarrierVisit.getGenericCarrierVisit(ContextHelper.getThreadComplex());
    }
    return cv;
  }

  private Character getPosQualForVisit(CarrierVisit inCv) {
    // Compared by enum identity. TRAIN and RAILCAR share the rail qualifier, and any other mode is
    // unknown.
    if (inCv == null) {
      return SparcsConsts.LOCQ_UNKNOWN;
    } else if (inCv.getCvCarrierMode() == LocTypeEnum.VESSEL) {
      return SparcsConsts.LOCQ_VESSEL;
    } else if (inCv.getCvCarrierMode() == LocTypeEnum.TRUCK) {
      return SparcsConsts.LOCQ_TRUCK;
    } else if (inCv.getCvCarrierMode() == LocTypeEnum.TRAIN) {
      return SparcsConsts.LOCQ_RAIL;
    } else if (inCv.getCvCarrierMode() == LocTypeEnum.RAILCAR) {
      return SparcsConsts.LOCQ_RAIL;
    }
    return SparcsConsts.LOCQ_UNKNOWN;
  }

  private String getVisitId(CarrierVisit inCv) {
    // A generic vessel, train or railcar visit yields a fixed mode name. Any truck visit, generic
    // or not, yields "TRUCK". Every other visit, including a generic one of another mode, yields
    // its own id.
    if (inCv == null) {
      return "???";
    }

    final LocTypeEnum mode = inCv.getCvCarrierMode();
    if (inCv.isGenericCv()) {
      if (LocTypeEnum.VESSEL.equals(mode)) {
        return "VESSEL";
      } else if (LocTypeEnum.TRAIN.equals(mode)) {
        return "RAIL";
      } else if (LocTypeEnum.RAILCAR.equals(mode)) {
        return "RAIL";
      }
    }

    if (LocTypeEnum.TRUCK.equals(mode)) {
      return "TRUCK";
    }
    return inCv.getCvId();
  }

  @Nullable
  private Boolean invert(Boolean inBoolean) {
    if (inBoolean == null) {
      return null;
    }
    return !inBoolean;
  }

  private static Float n4ToXpsNullableTemperature(Double inN4TemperatureValue) {
    // A null input becomes the indicator; any other value is narrowed from double to float.
    return inN4TemperatureValue == null ? NULL_TEMPERATURE_INDICATOR : inN4TemperatureValue.floatValue();
  }

  /**
   * Returns the PDS coordinates of the primary equipment as a Point3D object.
   */
  @Nullable
  public Point3D getContainerargoLocPdsCoordinates() {
    // The cached equipment is dereferenced without a null check.
    return _equipment.getEqLocPdsCoordinates();
  }

  @Nullable
  public String getContainerargoChassisType() {
    // Returns null when there is no carriage unit equipment, no equipment, or no equipment type.
    final UnitEquipment ue = _unit.getUeInRole(EqUnitRoleEnum.CARRIAGE);
    if (null != ue) {
      final Equipment chs = ue.getUeEquipment();
      if (chs != null) {
        final EquipType eqType = chs.getEqEquipType();
        if (eqType != null) {
          return eqType.getEqtypId();
        }
      }

    }
    return null;
  }

  @Nullable
  public String getContainerargoChassisLineOp() {
    // The operator comes from the carriage unit equipment, not from the chassis equipment record.
    final UnitEquipment ue = _unit.getUeInRole(EqUnitRoleEnum.CARRIAGE);
    if (null != ue) {
      final ScopedBizUnit bizUnit = ue.getUeEqOperator();
      if (bizUnit != null) {
        return bizUnit.getBzuId();
      }
    }
    return null;
  }

  @Nullable
  public String getContainerargoN4StowFactor() {
    // Uses obtainUfvStowFactor; the other factor getters read stored fields directly.
    if (_ufv == null) {
      return null;
    }

    return _ufv.obtainUfvStowFactor();
  }

  @Nullable
  public String getContainerargoN4StackingFactor() {
    if (_ufv == null) {
      return null;
    }

    return _ufv.getUfvStackingFactor();
  }

  @Nullable
  public String getContainerargoN4SectionFactor() {
    if (_ufv == null) {
      return null;
    }

    return _ufv.getUfvSectionFactor();
  }

  @Nullable
  public String getContainerargoN4SegregationFactor() {
    if (_ufv == null) {
      return null;
    }

    return _ufv.getUfvSegregationFactor();
  }

  /**
   * Returns a null Boolean, not FALSE, when there is no facility visit.
   */
  public Boolean getContainerargoAutoCheSuitable() {
    if (_ufv == null) {
      return null;
    }

    return _ufv.getUfvIsAutoCheSuitable();
  }

  public Long getContainerargoTankRailType() {
    if (_unit == null) {
      return TANK_RAIL_TYPE_NONE;
    }

    // Reads the unit's primary equipment afresh instead of the cached _equipment.
    final Equipment eq = _unit.getPrimaryEq();
    if (eq == null) {
      return TANK_RAIL_TYPE_NONE;
    }

    final Container container = Container.resolveCtrFromEq(eq);
    if (container == null) {
      return TANK_RAIL_TYPE_NONE;
    }

    TankRailTypeEnum tankRailTypeEnum = container.getEqTankRails();
    if (TankRailTypeEnum.TOP.equals(tankRailTypeEnum)) {
      return TANK_RAIL_TYPE_TOP;
    }

    if (TankRailTypeEnum.BOTTOM.equals(tankRailTypeEnum)) {
      return TANK_RAIL_TYPE_BOTTOM;
    }

    if (TankRailTypeEnum.BOTH.equals(tankRailTypeEnum)) {
      return TANK_RAIL_TYPE_BOTH;
    }

    if (TankRailTypeEnum.UNKNOWN.equals(tankRailTypeEnum)) {
      return TANK_RAIL_TYPE_UNKNOWN;
    }

    return TANK_RAIL_TYPE_NONE;
  }

  public Long getContainerargoCarrierIncompatibilityReason() {
    if (_ufv == null) {
      return CARRIER_INCOMP_REASON_NONE;
    }

    // Only the five listed reasons get their own code; for example, RAIL_CONES_NEED_LOCKING gives
    // 5.
    final CarrierIncompatibilityReasonEnum incompatibilityReasonEnum = _ufv.getUfvCarrierIncompatibleReason();
    if (CarrierIncompatibilityReasonEnum.PIN_MISMATCHED.equals(incompatibilityReasonEnum)) {
      return CARRIER_INCOMP_REASON_PIN_MISMATCHED;
    }

    if (CarrierIncompatibilityReasonEnum.RAIL_CONES_NEEDED.equals(incompatibilityReasonEnum)) {
      return CARRIER_INCOMP_REASON_CONES_NEEDED;
    }

    if (CarrierIncompatibilityReasonEnum.RAIL_CONES_NEED_REMOVING.equals(incompatibilityReasonEnum)) {
      return CARRIER_INCOMP_REASON_CONES_NEED_REMOVING;
    }

    if (CarrierIncompatibilityReasonEnum.RAIL_CONES_NEED_UNLOCKING.equals(incompatibilityReasonEnum)) {
      return CARRIER_INCOMP_REASON_CONES_NEED_UNLOCKING;
    }

    if (CarrierIncompatibilityReasonEnum.RAIL_CONES_NEED_LOCKING.equals(incompatibilityReasonEnum)) {
      return CARRIER_INCOMP_REASON_CONES_NEED_LOCKING;
    }

    return CARRIER_INCOMP_REASON_NONE;
  }


  @Nullable
  public String getContainerargoN4OptimalRailTZSlot() {
    if (_ufv != null) {
      return _ufv.getUfvOptimalRailTZSlot();
    }

    return null;
  }

  @Nullable
  public Collection getContainerargoBillOfLadings() {
    // The cargo manager is looked up by bean name on every call.
    final InventoryCargoManager inventoryCargoMgr = (InventoryCargoManager) Roastery.getBean("inventoryCargoManager");
    Collection billOfLadings = null;
    try {
      // A BizViolation is not rethrown: it becomes a warning on the bound message collector, or on
      // a newly created one when none is bound, and the method returns null.
      billOfLadings = inventoryCargoMgr.getBlsForGoodsBl(_unit);
    }
    catch (BizViolation inBv) {
      final TransactionParms parms = TransactionParms.getBoundParms();
      MessageCollector msgCollector = parms.getMessageCollector();
      if (msgCollector == null) {
        msgCollector = MessageCollectorFactory.createMessageCollector();
      }
      msgCollector.appendMessage(BizWarning.create(InventoryPropertyKeys.BL_DOESNOT_EXISTS_FOR_UNIT, null, _unit.getUnitId()));
    }
    return billOfLadings;
  }

  /**
   * The housekeeping getters each return null when there is no facility visit.
   */
  public String getContainerargoHousekeepingCurrentSlot() {
    if (_ufv == null) {
      return null;
    }
    return _ufv.getUfvHousekeepingCurrentSlot();
  }

  public String getContainerargoHousekeepingFutureSlot() {
    if (_ufv == null) {
      return null;
    }
    return _ufv.getUfvHousekeepingFutureSlot();
  }

  public Long getContainerargoHousekeepingCurrentScore() {
    if (_ufv == null) {
      return null;
    }
    return _ufv.getUfvHousekeepingCurrentScore();
  }

  public Long getContainerargoHousekeepingFutureScore() {
    if (_ufv == null) {
      return null;
    }
    return _ufv.getUfvHousekeepingFutureScore();
  }

  public Date getContainerargoHousekeepingTimeStamp() {
    if (_ufv == null) {
      return null;
    }
    return _ufv.getUfvHousekeepingTimeStamp();
  }

  // --------------------------------------------------------
  // Utility Methods
  // --------------------------------------------------------

  static Character categoryEnumToSparcsQualifier(UnitCategoryEnum inCategory, final RestowTypeEnum inRestowType) {
    //noinspection IfStatementWithTooManyBranches
    final Character result;
    // For example, a THROUGH unit with restow type NONE gives CTGY_THROUGH, while a THROUGH unit
    // with RESTOW, SHIFT or a null restow type gives CTGY_RESTOW; an unlisted category gives
    // CTGY_UNKNOWN.
    if (UnitCategoryEnum.EXPORT.equals(inCategory)) {
      result = SparcsConsts.CTGY_EXPORT;
    } else if (UnitCategoryEnum.IMPORT.equals(inCategory)) {
      result = SparcsConsts.CTGY_IMPORT;
    } else if (UnitCategoryEnum.TRANSSHIP.equals(inCategory)) {
      result = SparcsConsts.CTGY_TRANSHIP;
    } else if (UnitCategoryEnum.STORAGE.equals(inCategory)) {
      result = SparcsConsts.CTGY_STORAGE;
    } else if (UnitCategoryEnum.DOMESTIC.equals(inCategory)) {
      result = SparcsConsts.CTGY_DOMESTIC;
    } else if (UnitCategoryEnum.THROUGH.equals(inCategory)) {
      if (RestowTypeEnum.NONE.equals(inRestowType)) {
        result = SparcsConsts.CTGY_THROUGH;
      } else {
        result = SparcsConsts.CTGY_RESTOW;
      }
    } else {
      result = SparcsConsts.CTGY_UNKNOWN;
    }
    return result;
  }

  static Character frieghtKindEnumToSparcsQualifier(final FreightKindEnum inFreightKind) {
    //noinspection IfStatementWithTooManyBranches
    final Character result;
    // Break-bulk and any unlisted or null freight kind both map to STAT_UNK.
    if (FreightKindEnum.FCL.equals(inFreightKind)) {
      result = SparcsConsts.STAT_FCL;
    } else if (FreightKindEnum.LCL.equals(inFreightKind)) {
      result = SparcsConsts.STAT_LCL;
    } else if (FreightKindEnum.MTY.equals(inFreightKind)) {
      result = SparcsConsts.STAT_MTY;
    } else if (FreightKindEnum.BBK.equals(inFreightKind)) {
      result = SparcsConsts.STAT_UNK;
    } else {
      result = SparcsConsts.STAT_UNK;
    }
    return result;
  }

  /**
   * Only CHASSIS changes the result; null or any other class keeps the container qualifier.
   */
  static Character equipClassEnumToSparcsQualifier(final EquipClassEnum inEqClass) {

    //noinspection IfStatementWithTooManyBranches
    Character typeChar = SparcsConsts.EQPQ_CTR;
    if (EquipClassEnum.CONTAINER.equals(inEqClass)) {
      typeChar = SparcsConsts.EQPQ_CTR;
    } else if (EquipClassEnum.CHASSIS.equals(inEqClass)) {
      typeChar = SparcsConsts.EQPQ_CHS;
    }
    return typeChar;
  }

  // Chassis types flagged as cassette or bomb cart get their own qualifiers
  Character getSparcsEquipmentQualifier() {
    // Needs non-null _equipment, and for chassis also a non-null _equipType. A chassis type
    // flagged as both cassette and bomb cart reports cassette, because that check runs first.
    Character typeChar = SparcsConsts.EQPQ_CTR;
    final EquipClassEnum inEqClass = _equipment.getEqClass();
    if (EquipClassEnum.CONTAINER.equals(inEqClass)) {
      typeChar = SparcsConsts.EQPQ_CTR;
    } else if (EquipClassEnum.CHASSIS.equals(inEqClass)) {
      if (_equipType.isCassette()) {
        typeChar = SparcsConsts.EQPQ_CAS;
      } else if (_equipType.isBombCart()) {
        typeChar = SparcsConsts.EQPQ_BMB;
      } else {
        typeChar = SparcsConsts.EQPQ_CHS;
      }
    }
    return typeChar;
  }

  public Long getContainerargoUnitCombo() {
    // Returns the combo's gkey, or null when the unit belongs to no combo.
    if (_unit.getUnitCombo() != null) {
      return _unit.getUnitCombo().getUcGkey();
    }

    return null;
  }

  public Long getContainerargoEqUnitRole() {
    // Each role listed has its own code; for example, PAYLOAD gives 4, while a null or unlisted
    // role gives the primary code 0.
    final EqUnitRoleEnum eqUnitRoleEnum = _unit.getUnitEqRole();
    if (EqUnitRoleEnum.CARRIAGE.equals(eqUnitRoleEnum)) {
      return UNIT_ROLE_CARRIAGE;
    }

    if (EqUnitRoleEnum.ACCESSORY.equals(eqUnitRoleEnum)) {
      return UNIT_ROLE_ACCESSORY;
    }

    if (EqUnitRoleEnum.ACCESSORY_ON_CHS.equals(eqUnitRoleEnum)) {
      return UNIT_ROLE_ACCESSORY_ON_CHS;
    }

    if (EqUnitRoleEnum.PAYLOAD.equals(eqUnitRoleEnum)) {
      return UNIT_ROLE_PAYLOAD;
    }

    return UNIT_ROLE_PRIMARY;
  }

  public Long getContainerargoRailConeStatus() {
    if (_ufv == null) {
      return CTR_CONE_STATUS_UNKNOWN;
    }

    // Only the three listed statuses have their own code; null or any other status gives UNKNOWN.
    final RailConeStatusEnum ufvRailConeStatus = _ufv.getUfvRailConeStatus();
    if (RailConeStatusEnum.NO_CONES.equals(ufvRailConeStatus)) {
      return CTR_CONE_STATUS_NO_CONES;
    } else if (RailConeStatusEnum.UNLOCKED_CONES.equals(ufvRailConeStatus)) {
      return CTR_CONE_STATUS_UNLOCKED;
    } else if (RailConeStatusEnum.LOCKED_CONES.equals(ufvRailConeStatus)) {
      return CTR_CONE_STATUS_LOCKED;
    }

    return CTR_CONE_STATUS_UNKNOWN;
  }

  private boolean displayUnitCommodityArcheType() {
    // The setting is read from the thread's user context on every call, so a change takes effect
    // without rebuilding this object.
    boolean displayUnitCommodityArcheTyp = InventoryConfig.DISPLAY_UNIT_COMMODITY_ARCHE_TYPE.isOn(ContextHelper.getThreadUserContext());
    if (displayUnitCommodityArcheTyp) {
      return true;
    }
    return false;
  }

  /**
   * Used only for the debug messages in getContainerargoPositionOnTruck.
   */
  private static final Logger LOGGER = Logger.getLogger(XprContainer.class);
}
