package com.talbero.inventory.web;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.web.IMobleActionsWorkFlow;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.web.FrameworkGuiMetafield;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.Unit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The mobile yard inspection of a bundle (a container with payloads): a slave inspected by itself stays in its bundle with its
 * damages, and a master inspected again in the session commits its slave damages once.
 */
public class MobileBundleInspectionTest {

  private static final String SEND = FrameworkGuiMetafield.MOBILE_BUTTON_SEND.getFieldId();
  private final InventoryMobileYardInventory _program = new InventoryMobileYardInventory();
  private MobilePageDriver _page;
  private final Unit[] _bundle = new Unit[3];
  private final Object[] _damage = new Object[2];

  @Before
  public void start() throws Exception {
    _page = new MobilePageDriver();
    assertNull(_program.initAction(_page._rc, "one", _page._data));
  }

  @After
  public void stop() {
    _page.stop();
  }

  /** A yard master of the id with two payloads (its id + 1 and + 2), each with a damage. */
  private void makeBundle(final String inMasterId) {
    _page.run(() -> {
      _bundle[0] = InventoryTestUtils.makeUfv(inMasterId, UfvTransitStateEnum.S40_YARD).getUfvUnit();
      for (int i = 1; i <= 2; i++) {
        _bundle[i] = _bundle[0].attachPayload(InventoryTestUtils.findOrCreateTestContainer(inMasterId.substring(0, 10) + i, "PP2P"));
        EquipDamageType type = EquipDamageType.findOrCreateEquipDamageType("BUND65", "dent", EquipClassEnum.CONTAINER);
        EqComponent component = EqComponent.findOrCreateEqComponent("BUNC65", "door", EquipClassEnum.CONTAINER);
        _bundle[i].addDamageItem(type, component, EqDamageSeverityEnum.MAJOR, new Date(), null);
        _damage[0] = type.getPrimaryKey();
        _damage[1] = component.getPrimaryKey();
      }
    });
  }

  @Test
  public void aSlaveInspectedByItselfKeepsItsBundleAndItsDamages() throws Exception {
    makeBundle("BUNU6500010");
    _page.set("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D, "BUNU6500011");
    assertNull(inspection("one", Collections.singletonList("MYI001"), SEND));
    MessageCollector mc = ((InventoryMobileYardInspection) _page._rc.getBean("inventoryMobileGateInspection")).commitContainerInformation(_page._rc, _page._data);
    assertFalse(String.valueOf(mc.getMessages()), mc.hasError());
    _page.run(() -> assertEquals(_bundle[1], ((UnitFinder) Roastery.getBean("unitFinder")).findActiveUnit(ContextHelper.getThreadComplex(),
        _bundle[1].getUnitPrimaryUe().getUeEquipment())));
    assertEquals(Arrays.asList(_bundle[0], 1, 1), Arrays.asList(_bundle[1].getUnitRelatedUnit(),
        _bundle[1].getUnitDamageVao().length, _bundle[2].getUnitDamageVao().length));
  }

  @Test
  public void aMasterInspectedTwiceInTheSessionMakesItsSlaveDamagesOnce() throws Exception {
    makeBundle("BUNU6500020");
    List<List<Object>> made = new ArrayList<List<Object>>();
    for (int pass = 0; pass < 2; pass++) {
      click("one", Collections.singletonList("YINVOpSelection"), "yinvQueryButton");
      _page.set("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, "BUNU6500020");
      assertNull(click("one", Collections.singletonList("YINVContainerPrompt"), SEND));
      assertFalse(click("two", Collections.singletonList("YINVUnit"), InventoryMobileGuiMetafield.YINV_UNIT_INSPECTION_BUTTON.getFieldId()).hasError());
      if (pass == 0) {
        assertFalse(click("two", Collections.singletonList("MYI009"), "myDMGButton1").hasError());
        _page.set("MYI020", InventoryMobileGuiMetafield.MY_DAMAGE_S2, "MINOR");
        _page.set("MYI020", InventoryMobileGuiMetafield.MY_DAMAGE_T2, _damage[0]);
        _page.set("MYI020", InventoryMobileGuiMetafield.MY_DAMAGE_L2, _damage[1]);
        assertFalse(click("optional", Collections.singletonList("MYI020"), SEND).hasError());
      }
      MessageCollector mc = _program.commitAction(_page._rc, "two", FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT.getFieldId(), _page._data);
      assertFalse(String.valueOf(mc.getMessages()), mc.hasError());
      made.add(new ArrayList<Object>(_bundle[1].getUeDamages().getDmgsItems()));
    }
    // the second COMMIT keeps the slave damages the first made (one new), and the other slave's
    assertEquals(made.get(0), made.get(1));
    assertEquals(Arrays.asList(2, 1), Arrays.asList(made.get(1).size(), _bundle[2].getUnitDamageVao().length));
    // a third inspection shows the slave's damages as stored, by their keys
    assertFalse(click("two", Collections.singletonList("YINVUnit"), InventoryMobileGuiMetafield.YINV_UNIT_INSPECTION_BUTTON.getFieldId()).hasError());
    assertFalse(click("two", Collections.singletonList("MYI009"), "myDMGButton1").hasError());
    assertNotNull(_page.value("MYI020", InventoryMobileGuiMetafield.MY_DAMAGE_ITEM_GKEY2));
  }

  private MessageCollector inspection(String inPage, List<String> inForms, String inButton) {
    return ((IMobleActionsWorkFlow) _page._rc.getBean("invYardInspectionWorkFlow")).getAction(_page._rc, inPage, inForms, _page._data, inButton)
        .executeAction(_page._rc, inPage, inForms, _page._data, inButton);
  }

  private MessageCollector click(String inPage, List<String> inForms, String inButton) {
    return _program.executeAction(_page._rc, inPage, inForms, _page._data, inButton);
  }
}
