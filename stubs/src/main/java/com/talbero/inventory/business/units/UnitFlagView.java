package com.talbero.inventory.business.units;

import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.services.business.ServicesStore;
import com.talbero.services.business.rules.Flag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

/**
 * Stand-in for the host's database view behind UnitFlag (a view of the stand-in persistence, see HibernateApi "views"):
 * a row per hold or permission flag that the services stand-in keeps on a unit, keyed by the flag's gkey.
 */
public class UnitFlagView implements Supplier<Collection> {
  public Collection get() {
    List<UnitFlag> rows = new ArrayList<UnitFlag>();
    for (Object o : ServicesStore.find("Flag", "flagAppliedToClass", LogicalEntityEnum.UNIT)) {
      Flag flag = (Flag) o;
      Unit unit = HibernateApi.getInstance().get(Unit.class, flag.getFlagAppliedToPrimaryKey());
      if (unit != null) {
        UnitFlag row = new UnitFlag();
        row.setUnitflgGkey(flag.getFlagGkey());
        row.setUnitflgUnit(unit);
        row.setUnitflgId(unit.getUnitId());
        row.setUnitflgFlag(flag.getFlagFlagType().getFlgtypId());
        row.setUnitflgAppliedTo(flag.getFlagAppliedToNaturalKey());
        row.setUnitflgAppliedBy(flag.getFlagAppliedBy());
        row.setUnitflgAppliedDate(flag.getFlagAppliedDate());
        row.setUnitflgRefId(flag.getFlagReferenceId());
        row.setUnitflgNote(flag.getFlagNote());
        rows.add(row);
      }
    }
    return rows;
  }
}
