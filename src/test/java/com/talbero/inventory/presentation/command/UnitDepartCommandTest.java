/*
 * Creates two yard visits in a transaction and runs the depart command on only the first, under a
 * stand-alone request context. It then checks that the first visit reached S70_DEPARTED and the
 * second stayed at S40_YARD, which shows the command acts on its source selection alone.
 */
package com.talbero.inventory.presentation.command;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.StandAloneTestPresentationRequestContext;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;
import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The desktop's depart command (bean unitDepartCommand), confirmed, departs the selected visits through the API invDepartUnit. */
public class UnitDepartCommandTest {

  @Test
  public void confirmedDepartDepartsTheSelectedVisits() throws Exception {
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    // The visits are handed out of the lambda through a final array, because captured locals must
    // be effectively final.
    final UnitFacilityVisit[] ufvs = new UnitFacilityVisit[2];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      ufvs[0] = InventoryTestUtils.makeUfv("DPTU6100013", UfvTransitStateEnum.S40_YARD);
      ufvs[1] = InventoryTestUtils.makeUfv("DPTU6100024", UfvTransitStateEnum.S40_YARD);
    }).throwIfError();
    PresentationContextUtils.RequestContextManager contexts = new PresentationContextUtils.RequestContextManager();
    contexts.setContext(new StandAloneTestPresentationRequestContext(uc));
    try {
      UnitDepartCommand command = (UnitDepartCommand) Roastery.getBean(UnitDepartCommand.BEAN_ID);
      // Only the first visit's key is selected; the second visit is the control that must not
      // move.
      command.setSource(Arrays.<Serializable>asList(ufvs[0].getUfvGkey()));
      command.execute(null);
    } finally {
      // The context is cleared in finally even when execute throws.
      contexts.clearContext();
    }

    assertEquals(UfvTransitStateEnum.S70_DEPARTED, ufvs[0].getUfvTransitState());
    assertEquals(UfvTransitStateEnum.S40_YARD, ufvs[1].getUfvTransitState());
  }
}
