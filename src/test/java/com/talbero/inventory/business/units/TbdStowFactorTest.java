/*
 * Checks the facade's validateTbdStowFactor for empty units set against TBD units planned to
 * vessel slots. One PersistenceTemplate creates a vessel visit with two TBD export units, each
 * given a stow factor and a planned vessel-load work instruction to its own slot. The same
 * template creates two empty storage units in the yard, each with its own stow factor. The keys
 * array carries the two unit facility visit gkeys out of the transaction to the facade calls,
 * which name the visit by id and the slot.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.portal.IInventoryBizFacade;

import java.util.List;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The hatch clerk's check (validateTbdStowFactor) that an empty unit may take the place of the TBD unit planned to a
 * vessel slot: their stow factors must match once the category and POD chunks are left out.
 */
public class TbdStowFactorTest {

  @Test
  public void emptyUnitTakesATbdSlotOnlyWhenTheStowFactorsMatch() throws Exception {
    // The user comes from UnitLifecycleTest and is shared by the setup template and the facade
    // calls.
    final UserContext uc = UnitLifecycleTest.user();
    final Long[] ufvKeys = new Long[2];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      CarrierVisit cv = BaseArgoTestCase.createTestVesselVisit("TBDSF1", "TBSF");
      List<TbdUnit> tbdus = ((UnitManager) Roastery.getBean("unitManager")).createTbdUnits(ContextHelper.getThreadFacility(),
          Long.valueOf(2), cv, EquipType.findOrCreateEquipType("2200"), LineOperator.findOrCreateLineOperator("TBSF"),
          RoutingPoint.findOrCreateRoutingPoint("TBPD", "NLRTM"), UnitCategoryEnum.EXPORT, null, null);
      // Slot "010202" asks for "E/X" and slot "010204" asks for an empty stow factor.
      plan(tbdus.get(0), "E/X", cv, "010202");
      plan(tbdus.get(1), "", cv, "010204");
      // The first unit has an empty stow factor and is checked against "010202"; the second has
      // "M" and is checked against "010204".
      ufvKeys[0] = emptyUnit("TBSU4100015", "B41", "");
      ufvKeys[1] = emptyUnit("TBSU4100020", "B42", "M");
    }).throwIfError();

    IInventoryBizFacade facade = (IInventoryBizFacade) Roastery.getBean("inventoryBizFacade");
    // the slot asks for stow factor X, the unit has none
    assertFalse(facade.validateTbdStowFactor(uc, ufvKeys[0], "TBDSF1", "010202"));
    // the slot asks for none, the unit's holds only its category
    assertTrue(facade.validateTbdStowFactor(uc, ufvKeys[1], "TBDSF1", "010204"));
  }

  /**
   * Sets the TBD unit's stow factor, then saves a PLANNED VeslLoad work instruction placing that
   * TBD unit at the given vessel slot, within the caller's transaction.
   */
  private static void plan(TbdUnit inTbdu, String inStowFactor, CarrierVisit inCv, String inSlot) {
    inTbdu.setTbduStowFactor(inStowFactor);
    WorkInstruction wi = new WorkInstruction();
    wi.setWiMoveKind(WiMoveKindEnum.VeslLoad);
    wi.setWiMoveStage(WiMoveStageEnum.PLANNED);
    wi.setWiPosition(LocPosition.createVesselPosition(inCv, inSlot, null));
    wi.setWiTbdUnit(inTbdu);
    HibernateApi.getInstance().save(wi);
  }

  private static Long emptyUnit(String inCtrId, String inYardSlot, String inStowFactor) throws BizViolation {
    // Creates a unit visit in the yard (S40_YARD) at the given yard slot, made empty (MTY) and of
    // STORAGE category, with the stow factor set on the visit; its gkey is returned.
    UnitFacilityVisit ufv = InventoryTestUtils.makeUfv(inCtrId, UfvTransitStateEnum.S40_YARD, null, null, inYardSlot);
    ufv.getUfvUnit().setUnitFreightKind(FreightKindEnum.MTY);
    ufv.getUfvUnit().setUnitCategory(UnitCategoryEnum.STORAGE);
    ufv.setUfvStowFactor(inStowFactor);
    return ufv.getUfvGkey();
  }
}
