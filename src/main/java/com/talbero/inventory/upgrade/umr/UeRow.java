/*
 * Wraps one attached unit-equipment row read from a JDBC ResultSet as untyped column values, and a
 * role-specific subclass is chosen from its eq_role column. The static create method decides the
 * subclass, and the constructor copies the columns. Keys created later (gkey, ufv gkey, goods
 * gkey, facility gkey, related unit, master ufv row) are filled in afterwards through
 * package-private setters. Most of these setters assert that the field is still null, so each is
 * meant to be called once per row. getGkey merges two of these keys: primary rows answer with
 * their unit gkey, and every other role answers with the later-assigned gkey.
 */
package com.talbero.inventory.upgrade.umr;

import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.framework.util.BizFailure;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;

import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class UeRow {

  /**
   * Compares eq_role with the EqUnitRoleEnum keys in this order: primary, carriage, accessory,
   * accessory-on-chassis, payload. The first match picks the subclass, which then reads the same
   * ResultSet row. A role that matches none of them, including a null column, leaves ueRow null.
   */
  public static UeRow create(final ResultSet inResultSet) throws SQLException {
    String eqRole = inResultSet.getString("eq_role");
    UeRow ueRow = null;
    if (isPrimary(eqRole)) {
      ueRow = new PrimaryUeRow(inResultSet);
    } else if (EqUnitRoleEnum.CARRIAGE.getKey().equals(eqRole)) {
      ueRow = new CarriageUeRow(inResultSet);
    } else if (EqUnitRoleEnum.ACCESSORY.getKey().equals(eqRole)) {
      ueRow = new AccesoryOnCtrUeRow(inResultSet);
    }else if (EqUnitRoleEnum.ACCESSORY_ON_CHS.getKey().equals(eqRole)) {
      ueRow = new AccesoryOnChsUeRow(inResultSet);
    } else if (EqUnitRoleEnum.PAYLOAD.getKey().equals(eqRole)) {
      ueRow = new PayloadUeRow(inResultSet);
    }

    // An unmatched role becomes a BizFailure instead of a null return, so callers never get a null
    // row; a null column gives the message "Role <null> is not valid!".
    if (ueRow == null) {
      throw BizFailure.create("Role <" + eqRole + "> is not valid!");
    }

    return ueRow;

  }

  /**
   * The column labels must all be in the select list. UeRows.SELECT_UE_SQL supplies exactly these,
   * and a missing label makes JDBC throw SQLException. Note that "id" is the unit's id (the master
   * unit id), while "id_full" is the equipment id returned by getId.
   */
  UeRow(final ResultSet inResultSet) throws SQLException {
    _eqRole = inResultSet.getString("eq_role");
    _masterUnitId = inResultSet.getObject("id");
    _eqGkey = inResultSet.getObject("eq_gkey");
    _unitGkey = inResultSet.getObject("unit_gkey");
    _id = inResultSet.getObject("id_full");
    _visitState = inResultSet.getObject("visit_state");
    _complexGkey = inResultSet.getObject("complex_gkey");
    _declaredIbCvGkey = inResultSet.getObject("declrd_ib_cv");
    _declaredObCvGkey = inResultSet.getObject("cv_gkey");
    _category = inResultSet.getObject("category");
    _lineOpGkey = inResultSet.getObject("line_op");
    _eqsGkey = inResultSet.getObject("eqs_gkey");
    _damage = inResultSet.getObject("damage");
    _sparcsDmdCode = inResultSet.getObject("sparcs_damage_code");
    _dmgsGkey = inResultSet.getObject("dmgs_gkey");
    _conditionGkey = inResultSet.getObject("condition_gkey");
    _badNbr = inResultSet.getObject("bad_nbr");
    // A null is_folded is stored as Integer 0 so readers never see null. Any other value keeps the
    // driver's own type. is_reserved below gets the same treatment.
    _isFolded = inResultSet.getObject("is_folded") == null ? 0 : inResultSet.getObject("is_folded");
    _arriveOrderItemGkey = inResultSet.getObject("arrive_order_item_gkey");
    _departOrderItemGkey = inResultSet.getObject("depart_order_item_gkey");
    _isReserved = inResultSet.getObject("is_reserved") == null ? 0 : inResultSet.getObject("is_reserved");
    _mnrStatusGkey = inResultSet.getObject("mnr_status_gkey");
    _placarded = inResultSet.getObject("placarded");
    _createTime = inResultSet.getObject("attach_time");
    _ucGkey = inResultSet.getObject("unit_combo");
    _ueGkey = inResultSet.getObject("gkey");
    _activeUfvGkey = inResultSet.getObject("active_ufv");
    _tareWeight = inResultSet.getObject("tare_weight_kg");
    _freightKind = inResultSet.getObject("freight_kind");
    _carriageUeGkey = inResultSet.getObject("carriage_ue");
  }

  public boolean isAcryOnChs() {
    return EqUnitRoleEnum.ACCESSORY_ON_CHS.getKey().equals(_eqRole);
  }

  public boolean isPrimary() {
    return EqUnitRoleEnum.PRIMARY.getKey().equals(_eqRole);
  }

  private static boolean isPrimary(final String inRole) {
    return EqUnitRoleEnum.PRIMARY.getKey().equals(inRole);

  }

  public boolean isCarriage() {
    return EqUnitRoleEnum.CARRIAGE.getKey().equals(_eqRole);
  }

  public boolean isPayload() {
    return EqUnitRoleEnum.PAYLOAD.getKey().equals(_eqRole);
  }

  public boolean isAcryOnCtr() {
    return EqUnitRoleEnum.ACCESSORY.getKey().equals(_eqRole);
  }


  /**
   * Each role subclass supplies its own attach event type; the base class has none.
   */
  public abstract Object getAttachEventTypeId();

  /**
   * Empty by default; subclasses can override it to act on the shared context.
   */
  protected void postInsert(IUeContext inUeContext) {

  }

  /**
   * Overwrites the freight_kind value read from the row with the MTY key.
   */
  final void setFreightKindEmty() {
    _freightKind = FreightKindEnum.MTY.getKey();
  }

  final void setCategory(UnitCategoryEnum inUnitCategoryEnum) {
    _category = inUnitCategoryEnum.getKey();
  }

  /**
   * Makes this row's own unit the related unit. The assertion, checked only when assertions are
   * enabled, rejects a second assignment of either related-unit setter.
   */
  final void setMasterAsRelatedUnit() {
    assert _relatedUnitGkey == null;
    _relatedUnitGkey = _unitGkey;
  }

  /**
   * Asks the context for the carriage identity of this row's unit. When there is none, both the
   * related unit gkey and id stay null.
   */
  void setRelatedUnitToCarriageUnit(IUeContext inUeContext) {
    assert _relatedUnitGkey == null;

    EntityIdentity carriageIdentity = inUeContext.getCarriageIdentity(getUnitGkey());
    if (carriageIdentity != null) {
      _relatedUnitGkey = carriageIdentity.getEntityGkey();
      _relatedUnitId = carriageIdentity.getEntityId();
    }
  }

  /**
   * Stores into _gkey, which is what getGkey returns for every non-primary role; _unitGkey from
   * the row is left unchanged.
   */
  void setUnitGkey(final Object inGkey) {
    assert _gkey == null;
    _gkey = inGkey;
  }

  /**
   * The constructor already loads _ucGkey from unit_combo, so the assertion passes only for rows
   * whose unit_combo column was null.
   */
  void setUnitComboGkey(final Object inGkey) {
    assert _ucGkey == null;
    _ucGkey = inGkey;
  }

  public String getEqRole() {
    return _eqRole;
  }

  public Object getEqGkey() {
    return _eqGkey;
  }

  public Object getUnitGkey() {
    return _unitGkey;
  }

  public Object getId() {
    return _id;
  }

  public Object getVisitState() {
    return _visitState;
  }

  public Object getComplexGkey() {
    return _complexGkey;
  }

  public Object getFcyGkey() {
    return _fcyGkey;
  }

  public Object getDeclaredIbCvGkey() {
    return _declaredIbCvGkey;
  }

  public Object getDeclaredObCvGkey() {
    return _declaredObCvGkey;
  }

  public Object getCategory() {
    return _category;
  }

  public Object getLineOpGkey() {
    return _lineOpGkey;
  }

  public Object getEqsGkey() {
    return _eqsGkey;
  }

  public Object getDamage() {
    return _damage;
  }

  public Object getSparcsDmdCode() {
    return _sparcsDmdCode;
  }

  public Object getDmgsGkey() {
    return _dmgsGkey;
  }

  public Object getConditionGkey() {
    return _conditionGkey;
  }

  public Object getBadNbr() {
    return _badNbr;
  }

  public Object getIsFolded() {
    return _isFolded;
  }

  public Object getArriveOrderItemGkey() {
    return _arriveOrderItemGkey;
  }

  public Object getDepartOrderItemGkey() {
    return _departOrderItemGkey;
  }

  public Object getIsReserved() {
    return _isReserved;
  }

  public Object getMnrStatusGkey() {
    return _mnrStatusGkey;
  }

  public Object getPlacarded() {
    return _placarded;
  }

  public Object getCreateTime() {
    return _createTime;
  }

  public Object getUcGkey() {
    return _ucGkey;
  }

  public Object getUeGkey() {
    return _ueGkey;
  }

  public Object getActiveUfvGkey() {
    return _activeUfvGkey;
  }

  public Object getTareWeight() {
    return _tareWeight;
  }

  public Object getFreightKind() {
    return _freightKind;
  }

  public Object getRelatedUnitGkey() {
    return _relatedUnitGkey;
  }

  public Object getRelatedUnitId() {
    return _relatedUnitId;
  }

  public Object getCarriageUnitGkey() {
    return _carriageUnitGkey;
  }

  public Object getCarriageUeGkey() {
    return _carriageUeGkey;
  }

  public Object getGoodsGkey() {
    return _goodsGkey;
  }

  /**
   * For example, a primary row with unit_gkey 42 returns 42 even after setUnitGkey(99); a carriage
   * row returns 99, or null before the setter runs.
   */
  public Object getGkey() {
    return isPrimary() ? _unitGkey : _gkey;
  }

  public Object getUfvGkey() {
    return _ufvGkey;
  }

  void setUfvGkey(final Object inGkey) {
    assert _ufvGkey == null;
    _ufvGkey = inGkey;
  }

  void setGoodsGkey(final Object inGkey) {
    assert _goodsGkey == null;
    _goodsGkey = inGkey;
  }

  void setFcyGkey(final Object inGkey) {
    assert _fcyGkey == null;
    _fcyGkey = inGkey;
  }

  public UfvRow getMasterUfvRow() {
    return _masterUfvRow;
  }

  /**
   * Links this row to the visit row it uses as master; the assertion allows a single link.
   */
  final void setMasterUfvRow(final UfvRow inUfvRow) {
    assert _masterUfvRow == null;
    _masterUfvRow = inUfvRow;
  }

  /**
   * Value of the unit's "id" column, not the equipment id held in _id.
   */
  public Object getMasterUnitId() {
    return _masterUnitId;
  }

  /**
   * Raw role key; all the is* checks compare against EqUnitRoleEnum keys with it and never change
   * it.
   */
  private String _eqRole;
  private Object _eqGkey;

  private Object _unitGkey;
  private Object _id;
  private Object _visitState;
  private Object _complexGkey;
  private Object _declaredIbCvGkey;
  private Object _declaredObCvGkey;
  private Object _category;
  private Object _lineOpGkey;
  private Object _eqsGkey;
  private Object _damage;
  private Object _sparcsDmdCode;
  private Object _dmgsGkey;
  private Object _conditionGkey;
  private Object _badNbr;
  private Object _isFolded;
  private Object _arriveOrderItemGkey;
  private Object _departOrderItemGkey;
  private Object _isReserved;
  private Object _mnrStatusGkey;
  private Object _placarded;
  private Object _createTime;
  private Object _ucGkey;
  private Object _ueGkey;

  private Object _activeUfvGkey;

  private Object _tareWeight;
  private Object _freightKind;

  private Object _relatedUnitGkey;
  private Object _relatedUnitId;
  private Object _carriageUnitGkey;
  private Object _carriageUeGkey;

  private Object _goodsGkey;

  /**
   * Assigned only through setUnitGkey; read through getGkey for non-primary roles.
   */
  private Object _gkey;
  private Object _ufvGkey;
  private Object _fcyGkey;
  private UfvRow _masterUfvRow;
  private Object _masterUnitId;
}
