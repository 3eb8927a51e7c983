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
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

import static com.talbero.inventory.ulc.server.application.navigation.DesktopNavigationTest.*;
import static org.junit.Assert.*;

/** The unit editor (INV049) on a chassis or an accessory lists the types of its class, shows its type by id and saves the one picked. */
public class UnitUpdateDetailsEditorFormTest {
  private final PresentationContextUtils.RequestContextManager _contexts = new PresentationContextUtils.RequestContextManager();

  @After
  public void tearDown() {
    _contexts.clearContext();
  }

  @Test
  public void chassisAndAccessoryListTheTypesOfTheirClass() throws Exception {
    final Serializable[] ufvs = new Serializable[3];
    new PersistenceTemplate(desktopContext(_contexts)).invokeRunnable(() -> {
      EquipType.createEquipType("INVCT", EquipClassEnum.CONTAINER);
      EquipType.createEquipType("INVCH2", EquipClassEnum.CHASSIS);
      EquipType.createEquipType("INVAC2", EquipClassEnum.ACCESSORY);
      for (int i = 0; i < 3; i++) {
        EquipType.createEquipType("INV" + (i < 2 ? "CH1" : "AC1") + i, i < 2 ? EquipClassEnum.CHASSIS : EquipClassEnum.ACCESSORY);
        Equipment eq = i < 2 ? Chassis.findOrCreateChassis("INVC490000" + i, "INVCH1" + i, DataSourceEnum.TESTING)
            : Accessory.findOrCreateAccessory("INVA4900002", "INVAC12", DataSourceEnum.TESTING);
        UnitFacilityVisit ufv = InventoryTestUtils.makeUfv(eq, UfvTransitStateEnum.S40_YARD);
        ufv.getUfvUnit().setUnitGoodsAndCtrWtKg(3000.0); // an empty unit's weight, which a change of type checks
        ufvs[i] = ufv.getUfvGkey();
      }
    }).throwIfError();
    String[] kept = new String[3];
    for (int i = 0; i < 3; i++) {
      FormController editor = open(ArgoUserActions.INV_SHOW_UNIT_UPDATE_EDITOR, ufvs[i]);
      ICarinaWidget type = editor.getFormWidget(UnitField.UFV_PRIMARY_EQTYPE);
      String own = (i < 2 ? "INVCH1" : "INVAC1") + i;
      String other = i < 2 ? "INVCH2" : "INVAC2";
      assertEquals(own, type.getUiValue());
      assertTrue(lov(type).toString(), lov(type).containsKey(own) && !lov(type).containsKey("INVCT") && !lov(type).containsKey(i < 2 ? "INVAC2" : "INVCH2"));
      pick(type, other);
      save(editor);
      kept[i] = UnitFacilityVisit.hydrate(ufvs[i]).getUfvUnit().getPrimaryEq().getEqEquipType().getEqtypId();
    }
    assertEquals(Arrays.asList("INVCH2", "INVCH2", "INVAC2"), Arrays.asList(kept));
  }
}
