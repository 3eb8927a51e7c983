/*
 * Drives the two unit update forms, INV015 and INV016, on the same two yard visits, opening each
 * form through VariformUiCommand by its id. Each save sets the POD widget and fires the save
 * button's onClick listeners directly. The first save, with a key of -2600, leaves both units
 * without a POD1. Saving INV015 with the first routing point and then INV016 with the second
 * changes both units each time. The steps depend on their order, since each starts from the
 * routing the previous one left.
 */
package com.talbero.inventory.presentation.command;

import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.StandAloneTestPresentationRequestContext;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Button;

import static org.junit.Assert.*;

/**
 * The unit update forms whose submit command is an IUnitUpdateAction (INV015 "update other stuff", INV016 "reroute"),
 * opened on two units and saved, submit to their form's API (submitApiName): an unknown POD is refused and changes
 * neither unit, a known one reaches both.
 */
public class UnitUpdateFormSubmitTest {

  @Test
  public void savingTheUpdateFormsChangesBothUnitsThroughTheirApi() throws Exception {
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    // These arrays are filled inside the transaction lambda, which cannot assign captured locals.
    UnitFacilityVisit[] ufvs = new UnitFacilityVisit[2];
    RoutingPoint[] pods = new RoutingPoint[2];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      ufvs[0] = InventoryTestUtils.makeUfv("UUFU2600010", UfvTransitStateEnum.S40_YARD);
      ufvs[1] = InventoryTestUtils.makeUfv("UUFU2600026", UfvTransitStateEnum.S40_YARD);
      pods[0] = RoutingPoint.findOrCreateRoutingPoint("U26A", "NLRTM");
      pods[1] = RoutingPoint.findOrCreateRoutingPoint("U26B", "DEHAM");
    }).throwIfError();

    // -2600 is used as a key the test expects to match no routing point, so this save should be
    // refused and leave POD1 unset on both units.
    save(uc, "INV015", ufvs, Long.valueOf(-2600L));
    for (UnitFacilityVisit ufv : ufvs) {
      assertNull(ufv.getUfvUnit().getUnitRouting().getRtgPOD1());
    }
    save(uc, "INV015", ufvs, pods[0].getPointGkey());
    for (UnitFacilityVisit ufv : ufvs) {
      // assertSame checks that each unit's POD1 is the very routing point instance found above,
      // not just an equal one.
      assertSame(pods[0], ufv.getUfvUnit().getUnitRouting().getRtgPOD1());
    }
    // Switching to INV016 with the other point means a changed POD1 can only come from this form's
    // own submit.
    save(uc, "INV016", ufvs, pods[1].getPointGkey());
    for (UnitFacilityVisit ufv : ufvs) {
      assertSame(pods[1], ufv.getUfvUnit().getUnitRouting().getRtgPOD1());
    }
  }

  /** Opens the form on the visits as the unit action does, sets its POD and clicks its save button. */
  private static void save(UserContext inUc, String inFormId, UnitFacilityVisit[] inUfvs, Serializable inPodGkey) throws Exception {
    PresentationContextUtils.RequestContextManager contexts = new PresentationContextUtils.RequestContextManager();
    contexts.setContext(new StandAloneTestPresentationRequestContext(inUc));
    try {
      VariformUiCommand command = new VariformUiCommand(inFormId);
      // Both visit keys form the selection, so one save must update two units.
      command.setSource(Arrays.<Serializable>asList(inUfvs[0].getUfvGkey(), inUfvs[1].getUfvGkey()));
      // The entityname attribute tells the opened form which entity its selection keys belong to.
      FormController form = (FormController) command.execute(Collections.<String, Object>singletonMap("entityname", "UnitFacilityVisit"));
      // Confirms the form's submit command is an IUnitUpdateAction, so the save goes through that
      // path and not a generic create or update.
      assertTrue(form.getCreateUpdateDataCommand() instanceof IUnitUpdateAction);
      form.getFormWidget(UnitField.UFV_POD).setValue(inPodGkey);
      // The framework's EXECUTE action is backed by a ZK Button, whose listeners hold the save
      // logic.
      Button save = (Button) form.getButton(FrameworkUserActions.EXECUTE).getAdapterButton();
      // Each onClick listener is called directly with a new Event, which performs the click
      // without a browser or ZK event queue.
      for (EventListener<? extends Event> listener : save.getEventListeners("onClick")) {
        ((EventListener<Event>) listener).onEvent(new Event("onClick", save));
      }
    } finally {
      // Clearing in finally keeps each save call's context from outliving it, so the next call can
      // install its own.
      contexts.clearContext();
    }
  }
}
