/*
 * Inside one desktop transaction, the test creates a container type and, for chassis and for
 * accessory, two types of that class, plus a chassis and an accessory unit visit each on its first
 * type. For each visit it then opens the unit update editor, checks the type field and its value
 * list, picks the class's second type and saves. Finally it reads the type back from the stored
 * unit.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;

import org.junit.After;
import org.junit.Test;

import static com.talbero.inventory.ulc.server.application.navigation.DesktopNavigationTest.*;
import static org.junit.Assert.*;

/** The unit editor (INV049) on a chassis and on an accessory lists the types of its class, shows its type by id and saves the one picked. */
public class UnitUpdateDetailsEditorFormTest {
  /**
   * desktopContext fills this manager, and tearDown clears it after each test, including a failing
   * one.
   */
  private final PresentationContextUtils.RequestContextManager _contexts = new PresentationContextUtils.RequestContextManager();

  @After
  public void tearDown() {
    _contexts.clearContext();
  }

  @Test
  public void chassisAndAccessoryListTheTypesOfTheirClass() throws Exception {
    final String[][] types = {{"INVCH1", "INVCH2", "INVAC2"}, {"INVAC1", "INVAC2", "INVCH2"}}; // its own type, another of its class, one of the other
    final Serializable[] ufvs = new Serializable[2];
    // desktopContext sets the request context and returns the user context that the transaction
    // runs under.
    new PersistenceTemplate(desktopContext(_contexts)).invokeRunnable(() -> {
      EquipType.createEquipType("INVCT", EquipClassEnum.CONTAINER);
      for (int i = 0; i < 2; i++) {
        // Only the first two ids of each row are created here; the third id of each row is the
        // second id of the other row, so every excluded type exists once the loop ends.
        EquipType.createEquipType(types[i][0], i == 0 ? EquipClassEnum.CHASSIS : EquipClassEnum.ACCESSORY);
        EquipType.createEquipType(types[i][1], i == 0 ? EquipClassEnum.CHASSIS : EquipClassEnum.ACCESSORY);
        // The chassis gets INVCH1 and the accessory INVAC1, which are types[i][0], the value the
        // editor must open on.
        Equipment eq = i == 0 ? Chassis.findOrCreateChassis("INVC4900000", "INVCH1", DataSourceEnum.TESTING)
            : Accessory.findOrCreateAccessory("INVA4900001", "INVAC1", DataSourceEnum.TESTING);
        UnitFacilityVisit ufv = InventoryTestUtils.makeUfv(eq, UfvTransitStateEnum.S40_YARD);
        ufv.getUfvUnit().setUnitGoodsAndCtrWtKg(3000.0); // an empty unit's weight, which a change of type checks
        ufvs[i] = ufv.getUfvGkey();
      }
    }).throwIfError();
    for (int i = 0; i < 2; i++) {
      FormController editor = open(ArgoUserActions.INV_SHOW_UNIT_UPDATE_EDITOR, ufvs[i]);
      ICarinaWidget type = editor.getFormWidget(UnitField.UFV_PRIMARY_EQTYPE);
      assertEquals(types[i][0], type.getUiValue());
      // On failure the value list is printed; it must hold the unit's own type but neither the
      // container type nor the other class's type.
      assertTrue(lov(type).toString(), lov(type).containsKey(types[i][0]) && !lov(type).containsKey("INVCT") && !lov(type).containsKey(types[i][2]));
      pick(type, types[i][1]);
      save(editor);
      // The visit is hydrated again by its gkey, so this reads the saved type rather than the
      // editor's value.
      assertEquals(types[i][1], UnitFacilityVisit.hydrate(ufvs[i]).getUfvUnit().getPrimaryEq().getEqEquipType().getEqtypId());
    }
  }
}
