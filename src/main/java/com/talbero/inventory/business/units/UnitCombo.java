package com.talbero.inventory.business.units;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.IArchiveable;

import java.util.HashSet;
import java.util.Set;

/**
 * The units that travel together: a container with its chassis, bundled payloads, accessories.
 */
public class UnitCombo extends UnitComboHbr implements IArchiveable {

  /** A saved combo with no unit collection yet. */
  public static UnitCombo internalCreate() {
    UnitCombo combo = new UnitCombo();
    HibernateApi.getInstance().save(combo);
    return combo;
  }

  /** A saved combo with an empty unit collection. */
  public static UnitCombo create() {
    UnitCombo combo = internalCreate();
    combo.setUcUnits(new HashSet<Unit>());
    return combo;
  }

  public void addUnit(Unit inUnit) {
    if (getUcUnits() == null) {
      setUcUnits(new HashSet<Unit>());
    }
    getUcUnits().add(inUnit);
    inUnit.setUnitCombo(this);
  }

  public void add(UnitNode inNode) {
    addUnit(inNode.getUnit());
  }

  public void removeUnit(Unit inUnit) {
    if (getUcUnits() != null) {
      getUcUnits().remove(inUnit);
    }
  }

  public int size() {
    Set units = getUcUnits();
    return units == null ? 0 : units.size();
  }

  public Class getArchiveClass() {
    return ArchiveUnitCombo.class;
  }

  public boolean doArchive() {
    return true;
  }
}
