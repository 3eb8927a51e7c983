package com.talbero.argo.business.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EdiMessageClassEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.PropertyGroupEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.configuration.AbstractConfig;
import com.talbero.framework.configuration.BooleanConfig;
import com.talbero.framework.configuration.Config;
import com.talbero.framework.configuration.StringConfig;
import com.talbero.framework.configuration.provider.IConfigValueProvider;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.BizWarning;
import com.talbero.framework.util.MetafieldUserMessage;
import com.talbero.framework.util.internationalization.PropertyKey;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host framework: the context of posting one EDI transaction: where and by which data source it posts, the
 * violations and warnings it collects, the field changes it posts, traces and ignores, and what it posts to. A field is
 * posted when it has a value (or when posting an absent value is allowed); property groups are always posted.
 */
public class EdiPostingContext {

  private static final String DEPARTED = "3DEPARTED";
  private static final String RETIRED = "4RETIRED";

  private final UserContext _userContext = ContextHelper.getThreadUserContext();
  private Facility _facility;
  private DataSourceEnum _dataSource;
  private DataSourceEnum _existingDqDataSource;
  private EdiMessageClassEnum _ediMessageClass = messageClassOf(ContextHelper.getThreadDataSource());
  private Long _sessionGkey;
  private Long _bizContextGkey;
  private String _msgRefNbr;
  private TimeZone _timeZone;
  private Date _activityDate;
  private IConfigValueProvider _configValues;
  private boolean _ignorePropertyGroupChanges;
  private boolean _ignoreRouting;
  private boolean _postingToNewlyCreatedUnit;
  private boolean _postingToNewlyCreatedUfv;
  private AtomizedEnum _unitVisitState;
  private AtomizedEnum _ufvTransitState;
  private AtomizedEnum _unitGrossWeightSource;
  private UnitCategoryEnum _unitCategory;
  private FreightKindEnum _unitFreightKind;
  private CarrierVisit _inBoundCv;
  private CarrierVisit _outBoundCv;
  private BizViolation _violations;
  private List _warnings = new ArrayList();
  private final Map<MetafieldId, Object> _fieldValues = new HashMap<MetafieldId, Object>();
  private final FieldChanges _postedFieldChanges = new FieldChanges();
  private final FieldChanges _tracedFieldChanges = new FieldChanges();
  private final FieldChanges _ignoredFieldChanges = new FieldChanges();
  private final FieldChanges _newEntityFieldChanges = new FieldChanges();
  private final Map _interceptorParmMaps = new HashMap();
  private final HashMap<String, EquipType> _equipmentTypeMap = new HashMap<String, EquipType>();
  private final ConcurrentHashMap<String, UnitCategoryEnum> _categoryEnumMap = new ConcurrentHashMap<String, UnitCategoryEnum>();
  private final ConcurrentHashMap<String, RoutingPoint> _routingPointMap = new ConcurrentHashMap<String, RoutingPoint>();

  // violations and warnings

  public void addViolation(BizViolation inViolation) {
    _violations = _violations == null ? inViolation : _violations.appendToChain(inViolation);
  }

  public void addViolationAsWarning(BizViolation inViolation) {
    addWarning(inViolation);
  }

  public void addWarning(BizViolation inWarning) {
    _warnings.add(inWarning);
  }

  public void addWarning(PropertyKey inKey, Object inParm1, Object inParm2) {
    addWarning(BizWarning.create(inKey, null, inParm1, inParm2));
  }

  public void addAllWarnings(List<MetafieldUserMessage> inWarnings) {
    _warnings.addAll(inWarnings);
  }

  public List getWarnings() {
    return _warnings;
  }

  public void setWarnings(List inWarnings) {
    _warnings = inWarnings;
  }

  public boolean hasViolation() {
    return _violations != null;
  }

  public void throwIfAnyViolations() throws BizViolation {
    if (_violations != null) {
      BizViolation bv = _violations;
      _violations = null;
      throw bv;
    }
  }

  // posting fields

  public void updateField(Entity inEntity, MetafieldId inField, Object inValue) {
    updateField(inEntity, inField, inValue, false, null);
  }

  public void updateNullField(Entity inEntity, MetafieldId inField, Object inValue) {
    updateField(inEntity, inField, inValue, true, null);
  }

  /**
   * Posts the value (by the callback when there is one) when it is present or posting an absent value is allowed; the posted
   * change's prior value is the field as the entity holds it (a reference as its entity, like the value posted).
   */
  public void updateField(Entity inEntity, MetafieldId inField, Object inValue, boolean inPostNull, ICallBack inCallBack) {
    if (inValue == null && !inPostNull) {
      return;
    }
    Object prior = HibernatingEntity.readField(inEntity, inField);
    if (inCallBack != null) {
      inCallBack.execute();
    } else {
      inEntity.setFieldValue(inField, inValue);
    }
    registerPostedFieldChange(inField, prior, inValue);
  }

  public void updateField(Entity inEntity, Entity inOtherEntity, MetafieldId inField, Object inValue, boolean inPostNull, ICallBack inCallBack) {
    updateField(inEntity, inField, inValue, inPostNull, inCallBack);
  }

  public void updateProperty(Object inEntity, PropertyGroupEnum inGroup, ICallBack inCallBack) {
    inCallBack.execute();
  }

  public void updateProperty(String inValue, Object inEntity, PropertyGroupEnum inGroup, ICallBack inCallBack) {
    inCallBack.execute();
  }

  public void updatePropertyGroup(Object inEntity, PropertyGroupEnum inGroup, ICallBack inCallBack) {
    inCallBack.execute();
  }

  public void updatePropertyGroup(Object inEntity, Object inOtherEntity, PropertyGroupEnum inGroup, ICallBack inCallBack) {
    inCallBack.execute();
  }

  public void registerPostedFieldChange(MetafieldId inField, Object inPrior, Object inNew) {
    _postedFieldChanges.setFieldChange(inField, inPrior, inNew);
  }

  public void registerTracedFieldChange(MetafieldId inField, Object inPrior, Object inNew) {
    _tracedFieldChanges.setFieldChange(inField, inPrior, inNew);
  }

  public void registerIgnoredFieldChange(MetafieldId inField, Object inPrior, Object inNew) {
    _ignoredFieldChanges.setFieldChange(inField, inPrior, inNew);
  }

  public FieldChanges getPostedFieldChanges() {
    return _postedFieldChanges;
  }

  public FieldChanges getTracedFieldChanges() {
    return _tracedFieldChanges;
  }

  public FieldChanges getIgnoredFieldChanges() {
    return _ignoredFieldChanges;
  }

  public FieldChanges getNewEntityFieldChanges() {
    return _newEntityFieldChanges;
  }

  /** The general rule: nothing is posted to a unit that has departed or retired. */
  public boolean isOkToPostPerGeneralRule(Object inUnit) {
    return _unitVisitState == null || !(DEPARTED.equals(_unitVisitState.getKey()) || RETIRED.equals(_unitVisitState.getKey()));
  }

  public boolean isOkToPostPerGeneralRule(Object inUnit, boolean inCheckUnit) {
    return isOkToPostPerGeneralRule(inUnit);
  }

  // settings

  /** The setting of the configuration for this posting: from its configuration values if given, else the user's. */
  public String getConfigValue(AbstractConfig inConfig) {
    if (_configValues != null && inConfig instanceof Config) {
      return _configValues.getConfigValue((Config) inConfig);
    }
    if (inConfig instanceof BooleanConfig) {
      return String.valueOf(((BooleanConfig) inConfig).isOn(_userContext));
    }
    if (inConfig instanceof StringConfig) {
      return ((StringConfig) inConfig).getSetting(_userContext);
    }
    Object value = inConfig.getConfigDefaultValue();
    return value == null ? null : value.toString();
  }

  public void setConfigValues(IConfigValueProvider inConfigValues) {
    _configValues = inConfigValues;
  }

  public UserContext getUserContext() {
    return _userContext;
  }

  public Object getFieldValue(MetafieldId inField) {
    return _fieldValues.get(inField);
  }

  public Facility getFacility() {
    return _facility;
  }

  public void setFacility(Facility inFacility) {
    _facility = inFacility;
  }

  public DataSourceEnum getDataSourceEnum() {
    return _dataSource;
  }

  public DataSourceEnum getIncomingDataSource() {
    return _dataSource;
  }

  public void setIncomingDataSource(DataSourceEnum inDataSource) {
    _dataSource = inDataSource;
  }

  public DataSourceEnum getExistingDqDataSource() {
    return _existingDqDataSource;
  }

  public EdiMessageClassEnum getEdiMessageClass() {
    return _ediMessageClass;
  }

  /**
   * The message class of an EDI data source, as the thread's data source names the message being posted; a posting a user
   * enters (the stowplan screen's, the one poster a user drives) is a stowplan.
   */
  private static EdiMessageClassEnum messageClassOf(DataSourceEnum inDataSource) {
    String[][] classes = {{"EDI_STOW", "STOWPLAN"}, {"EDI_LDLT", "LOADLIST"}, {"EDI_DCLT", "DISCHLIST"}, {"EDI_PREADVISE", "PREADVISE"},
        {"EDI_INVENTORYUPDATES", "INVENTORYUPDATES"}, {"EDI_ACTIVITY", "ACTIVITY"}, {"EDI_RLWAYBILL", "RAILWAYBILL"},
        {"EDI_HAZRD", "HAZARD"}, {"EDI_RELS", "RELEASE"}, {"EDI_VERMAS", "VERMAS"}, {"USER_LCL", "STOWPLAN"}};
    for (String[] c : classes) {
      if (inDataSource != null && c[0].equals(inDataSource.getKey())) {
        return EdiMessageClassEnum.getEnum(c[1]);
      }
    }
    return null;
  }

  public Long getSessionGkey() {
    return _sessionGkey;
  }

  public Long getBizContextGkey() {
    return _bizContextGkey;
  }

  public void setBizContextGkey(Long inGkey) {
    _bizContextGkey = inGkey;
  }

  public String getMsgRefNbr() {
    return _msgRefNbr;
  }

  public void setMsgRefNbr(String inMsgRefNbr) {
    _msgRefNbr = inMsgRefNbr;
  }

  public TimeZone getTimeZone() {
    return _timeZone != null ? _timeZone : _facility != null ? _facility.getTimeZone() : ContextHelper.getThreadUserTimezone();
  }

  public void setTimeZone(TimeZone inTimeZone) {
    _timeZone = inTimeZone;
  }

  public void setActivityDate(Date inDate) {
    _activityDate = inDate;
  }

  public boolean isIgnorePropertyGroupChanges() {
    return _ignorePropertyGroupChanges;
  }

  public boolean isIgnoreRouting() {
    return _ignoreRouting;
  }

  public Map getInterceptorParmMaps() {
    return _interceptorParmMaps;
  }

  public HashMap<String, EquipType> getEquipmentTypeMap() {
    return _equipmentTypeMap;
  }

  public ConcurrentHashMap<String, UnitCategoryEnum> getCategoryEnumMap() {
    return _categoryEnumMap;
  }

  public ConcurrentHashMap<String, RoutingPoint> getRoutingPointMap() {
    return _routingPointMap;
  }

  // what is posted to

  public void setPostingToNewlyCreatedUnit(boolean inNew) {
    _postingToNewlyCreatedUnit = inNew;
  }

  public void setPostingToNewlyCreatedUfv(boolean inNew) {
    _postingToNewlyCreatedUfv = inNew;
  }

  public boolean isUpdatingExistingUnit() {
    return !_postingToNewlyCreatedUnit;
  }

  public boolean isUpdatingExistingUfv() {
    return !_postingToNewlyCreatedUfv;
  }

  public void setUnitVisitState(AtomizedEnum inState) {
    _unitVisitState = inState;
  }

  public void setUfvTransitState(AtomizedEnum inState) {
    _ufvTransitState = inState;
  }

  public void setUnitGrossWeightSource(AtomizedEnum inSource) {
    _unitGrossWeightSource = inSource;
  }

  public void setUnitCategory(UnitCategoryEnum inCategory) {
    _unitCategory = inCategory;
  }

  public void setUnitFreightKind(FreightKindEnum inFreightKind) {
    _unitFreightKind = inFreightKind;
  }

  public void setInBoundCvPostingContext(CarrierVisit inCv) {
    _inBoundCv = inCv;
  }

  public void setOutBoundCvPostingContext(CarrierVisit inCv) {
    _outBoundCv = inCv;
  }
}
