/*
 * Checks that the damage items sent with a unit update replace the unit's stored items. One
 * transaction creates a yard unit, a damage type and a component. The test then sends items
 * through `submit`, reads the stored items back and edits them. It also checks that a request with
 * an unknown damage type fails, before a last transaction checks the items, the severity and the
 * event history. Keys and read values cross the transaction lambdas in arrays, since a lambda
 * cannot assign a local.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.services.business.api.EventManager;
import com.talbero.services.business.rules.EventType;

import java.io.Serializable;

import org.junit.Test;

import static org.junit.Assert.*;

/** The damages form of a unit (its update of the unit's damage items): an edit keeps the items it lists, deletes the one it drops and records one event. */
public class UnitDamagesTest {

  @Test
  public void damagesEditRecordsOneEvent() throws Exception {
    UserContext uc = UnitLifecycleTest.user();
    // Slot 0 holds the unit gkey, slot 1 the damage type gkey and slot 2 the component gkey. Every
    // later step reads these keys.
    final Serializable[] gkeys = new Serializable[3];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      gkeys[0] = InventoryTestUtils.makeUfv("DMGU1800014", UfvTransitStateEnum.S40_YARD).getUfvUnit().getUnitGkey();
      gkeys[1] = EquipDamageType.findOrCreateEquipDamageType("T18DNT", "dent", null).getEqdmgtypGkey();
      gkeys[2] = EqComponent.findOrCreateEqComponent("T18DOR", "door", null).getEqcmpGkey();
    }).throwIfError();
    // The first item carries a type, a component and severity `MINOR`. The second carries only the
    // type, so the first submit stores two items.
    ValueObject item = new ValueObject("UnitEquipDamageItem");
    item.setFieldValue(InventoryField.DMGITEM_TYPE, gkeys[1]);
    item.setFieldValue(InventoryField.DMGITEM_COMPONENT, gkeys[2]);
    item.setFieldValue(InventoryField.DMGITEM_SEVERITY, EqDamageSeverityEnum.MINOR);
    ValueObject second = new ValueObject("UnitEquipDamageItem");
    second.setFieldValue(InventoryField.DMGITEM_TYPE, gkeys[1]);
    assertSubmitted(submit(uc, gkeys[0], item, second));

    ValueHolder[][] edited = new ValueHolder[1][];
    // The items are read back from the store, so they now carry their gkeys. The test treats
    // element 0 as the item to keep and element 1 as the one to drop.
    new PersistenceTemplate(uc).invokeRunnable(() -> edited[0] = Unit.hydrate(gkeys[0]).getUnitPrimaryUe().getUnitDamageVao()).throwIfError();
    ((ValueObject) edited[0][0]).setFieldValue(InventoryField.DMGITEM_SEVERITY, EqDamageSeverityEnum.MAJOR);
    // the edit drops the second item, which goes from the store (and the damages table)
    assertSubmitted(submit(uc, gkeys[0], edited[0][0]));
    // The dropped item's gkey, taken from the earlier read, must no longer load a stored row.
    assertNull(HibernateApi.getInstance().get(UnitEquipDamageItem.class, (Serializable) edited[0][1].getFieldValue(InventoryField.DMGITEM_GKEY)));

    ValueObject unknown = new ValueObject("UnitEquipDamageItem");
    // No type created here has the negative key -18, so the response must carry the invalid damage
    // code message.
    unknown.setFieldValue(InventoryField.DMGITEM_TYPE, Long.valueOf(-18L));
    assertTrue(submit(uc, gkeys[0], unknown).containsMessage(InventoryPropertyKeys.INVALID_DAMAGE_CODE));

    // The failed third submit must have changed nothing. One item is left, and the unit's damage
    // severity is the `MAJOR` set by the edit.
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      Unit unit = Unit.hydrate(gkeys[0]);
      assertEquals(1, unit.getUnitPrimaryUe().getUeDamages().getDmgsItems().size());
      assertEquals(EqDamageSeverityEnum.MAJOR, unit.getUnitPrimaryUe().getUeDamageSeverity());
      EventManager em = (EventManager) Roastery.getBean("eventManager");
      // The three submits together leave two `UNIT_DAMAGED` entries and a single
      // `UNIT_DAMAGES_UPDATED` entry in the unit's event history.
      assertEquals(2, em.getEventHistory(EventType.resolveIEventType(EventEnum.UNIT_DAMAGED), unit).size());
      assertEquals(1, em.getEventHistory(EventType.resolveIEventType(EventEnum.UNIT_DAMAGES_UPDATED), unit).size());
    }).throwIfError();
  }

  /**
   * Sends the given items as the whole `UNIT_DAMAGE_VAO` field of the `Unit` with that gkey. Any
   * stored item left out of the array is deleted, as the edit step shows.
   */
  private static BizResponse submit(UserContext inUc, Serializable inUnitGkey, ValueHolder... inItems) {
    FieldChanges changes = new FieldChanges();
    changes.setFieldChange(InventoryBizMetafield.UNIT_DAMAGE_VAO, inItems);
    return CrudDelegate.requestUpdate(inUc, "Unit", inUnitGkey, changes);
  }

  /**
   * Fails with the response messages as the assertion text, so a rejected submit shows why.
   */
  private static void assertSubmitted(BizResponse inResponse) {
    assertFalse(String.valueOf(inResponse.getMessages()), inResponse.hasError());
  }
}
