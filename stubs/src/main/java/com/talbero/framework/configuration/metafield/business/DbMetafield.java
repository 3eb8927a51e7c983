package com.talbero.framework.configuration.metafield.business;

import com.talbero.framework.business.atoms.FieldImportanceEnum;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.util.unit.MeasurementUnit;

import java.io.Serializable;

/**
 * Stand-in for the host framework: a field's settings overridden at a scope (importance, short
 * name, user unit), kept by the stand-in persistence; the metafield dictionary applies them.
 */
public class DbMetafield extends HibernatingEntity {

  private Long _mfdoGkey;
  private String _mfdoId;
  private FieldImportanceEnum _mfdoImportance;
  private Long _mfdoScope;
  private String _mfdoScopeGkey;
  private String _mfdoShortName;
  private MeasurementUnit _mfdoMeasuredUserUnit;
  private String _mfdoLongName;
  private String _mfdoHelpLabel;
  private Integer _mfdoMaxChars;

  public Serializable getPrimaryKey() {
    return _mfdoGkey;
  }

  public Long getMfdoGkey() {
    return _mfdoGkey;
  }

  public void setMfdoGkey(Long inMfdoGkey) {
    _mfdoGkey = inMfdoGkey;
  }

  public String getMfdoId() {
    return _mfdoId;
  }

  public void setMfdoId(String inMfdoId) {
    _mfdoId = inMfdoId;
  }

  public FieldImportanceEnum getMfdoImportance() {
    return _mfdoImportance;
  }

  public void setMfdoImportance(FieldImportanceEnum inMfdoImportance) {
    _mfdoImportance = inMfdoImportance;
  }

  public Long getMfdoScope() {
    return _mfdoScope;
  }

  public void setMfdoScope(Long inMfdoScope) {
    _mfdoScope = inMfdoScope;
  }

  public String getMfdoScopeGkey() {
    return _mfdoScopeGkey;
  }

  public void setMfdoScopeGkey(String inMfdoScopeGkey) {
    _mfdoScopeGkey = inMfdoScopeGkey;
  }

  public String getMfdoShortName() {
    return _mfdoShortName;
  }

  public void setMfdoShortName(String inMfdoShortName) {
    _mfdoShortName = inMfdoShortName;
  }

  public MeasurementUnit getMfdoMeasuredUserUnit() {
    return _mfdoMeasuredUserUnit;
  }

  public void setMfdoMeasuredUserUnit(MeasurementUnit inMfdoMeasuredUserUnit) {
    _mfdoMeasuredUserUnit = inMfdoMeasuredUserUnit;
  }

  public String getMfdoLongName() {
    return _mfdoLongName;
  }

  public void setMfdoLongName(String inMfdoLongName) {
    _mfdoLongName = inMfdoLongName;
  }

  public String getMfdoHelpLabel() {
    return _mfdoHelpLabel;
  }

  public void setMfdoHelpLabel(String inMfdoHelpLabel) {
    _mfdoHelpLabel = inMfdoHelpLabel;
  }

  public Integer getMfdoMaxChars() {
    return _mfdoMaxChars;
  }

  public void setMfdoMaxChars(Integer inMfdoMaxChars) {
    _mfdoMaxChars = inMfdoMaxChars;
  }
}
