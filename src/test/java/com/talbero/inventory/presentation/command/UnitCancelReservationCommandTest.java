/*
 * Checks the cancel-reservation command end to end. A persistence transaction creates an empty
 * booking with one order item and reserves the units of two yard visits against it. The command
 * then runs on both visit keys under a stand-alone presentation request context. Afterwards
 * neither unit keeps a departure order item, and a direct call to invUnReserveEquipmentByUfvs for
 * the first visit reports UNIT_NOT_RESERVED.
 */
package com.talbero.inventory.presentation.command;

import com.talbero.argo.business.api.IArgoEquipmentOrderManager;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.StandAloneTestPresentationRequestContext;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;
import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The desktop's Cancel Reservation (bean unitCancelReservationCommand) unreserves the selected visits' units through the API
 * invUnReserveEquipmentByUfvs; a unit reserved for nothing is refused.
 */
public class UnitCancelReservationCommandTest {

  @Test
  public void reservedUnitsAreUnreservedAndAnUnreservedOneRefused() throws Exception {
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    // The array is final and is filled inside the lambda, because a lambda can only capture
    // effectively final locals; it carries the created visits out of the transaction.
    final UnitFacilityVisit[] ufvs = new UnitFacilityVisit[2];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      IArgoEquipmentOrderManager orders = (IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager");
      Serializable booking = orders.createBooking(LineOperator.findOrCreateLineOperator("T28R"), "BKG28", null, FreightKindEnum.MTY, null, null, null);
      orders.createEquipmentOrderItem(booking, EquipType.findOrCreateEquipType("2200"), Long.valueOf(2));
      ufvs[0] = InventoryTestUtils.makeUfv("RSVU2800014", UfvTransitStateEnum.S40_YARD);
      ufvs[1] = InventoryTestUtils.makeUfv("RSVU2800020", UfvTransitStateEnum.S40_YARD);
      // The reservation is made by visit gkeys, the same keys the command gets as its source
      // below.
      orders.reserveEquipmentByUfvs(booking, new Serializable[]{ufvs[0].getUfvGkey(), ufvs[1].getUfvGkey()}, null, true);
    }).throwIfError();
    PresentationContextUtils.RequestContextManager contexts = new PresentationContextUtils.RequestContextManager();
    // The command runs inside a request context built from the same user context, so it must be
    // set before execute.
    contexts.setContext(new StandAloneTestPresentationRequestContext(uc));
    try {
      UnitCancelReservationCommand command = (UnitCancelReservationCommand) Roastery.getBean(UnitCancelReservationCommand.BEAN_ID);
      command.setSource(Arrays.<Serializable>asList(ufvs[0].getUfvGkey(), ufvs[1].getUfvGkey()));
      command.execute(null);
    } finally {
      // Cleared in finally so a failing command does not leave this context installed for later
      // code.
      contexts.clearContext();
    }
    // A null departure order item on both units shows that the command unreserved every selected
    // visit, not only the first.
    assertNull(ufvs[0].getUfvUnit().getUnitDepartureOrderItem());
    assertNull(ufvs[1].getUfvUnit().getUnitDepartureOrderItem());
    BizRequest again = new BizRequest(uc);
    // The first visit is sent again, now unreserved; the 2 and the nulls are passed to
    // CrudOperation as they stand.
    again.addCrudOperation(new CrudOperation(null, 2, "UnitFacilityVisit", null, new Serializable[]{ufvs[0].getUfvGkey()}));
    // The API reports the refusal as a message in the response rather than throwing, so the test
    // looks for UNIT_NOT_RESERVED there.
    assertTrue(CrudDelegate.executeBizRequest(again, "invUnReserveEquipmentByUfvs").containsMessage(PropertyKeyFactory.valueOf("UNIT_NOT_RESERVED")));
  }
}
