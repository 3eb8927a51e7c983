/*
 * One test makes a vessel visit and two departed yard visits, then submits rectify twice: first
 * with an unknown outbound carrier id, then with the vessel visit's id. Afterwards a fresh run
 * reloads each visit and its event history. rectify packs the form's fields into one FieldChanges,
 * applies it to all given gkeys in a single CrudOperation and runs it as invRectifyUnit.
 */
package com.talbero.inventory.business;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.services.ServicesBizMetafield;
import com.talbero.services.business.event.Event;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The rectify form's submit (API invRectifyUnit with the fields of INV050) sets the selected visits' states, outbound
 * carrier and time in, recorded as UNIT_RECTIFY with the request's note; an outbound carrier that does not exist is refused
 * and records nothing.
 */
public class InventoryFacadeRectifyTest {

  @Test
  public void rectifyChangesTheVisitAsTheFormFieldsSay() throws Exception {
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    // The gkeys are kept outside the run so the later run can reload the visits.
    Serializable[] ufvGkeys = new Serializable[2];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      // This vessel visit supplies the carrier id RCT16V that the accepted submit names.
      BaseArgoTestCase.createTestVesselVisit("RCT16V", "RCT");
      for (int i = 0; i < ufvGkeys.length; i++) {
        // Appending i gives the ids RCTU1600010 and RCTU1600011.
        UnitFacilityVisit ufv = InventoryTestUtils.makeUfv("RCTU160001" + i, UfvTransitStateEnum.S40_YARD);
        // Departing the visits gives rectify states to change back to yard and active.
        ufv.makeDeparted();
        ufvGkeys[i] = ufv.getUfvGkey();
      }
    }).throwIfError();
    // The time in is one day before now (86400000 ms = 24 hours), so it differs from the time the
    // visits were made.
    Date timeIn = new Date(System.currentTimeMillis() - 86400000L);

    BizResponse refused = rectify(uc, ufvGkeys, "NOSUCHV16", timeIn);
    // The refused submit comes first. Its visits must keep no trace of it, which the later note
    // count checks.
    assertTrue(refused.containsMessage(InventoryPropertyKeys.RECTIFY_CV_DOESNOT_EXIST));
    BizResponse response = rectify(uc, ufvGkeys, "RCT16V", timeIn);
    // The messages are put in the assertion text, so an unexpected error shows its cause.
    assertFalse(String.valueOf(response.getMessages()), response.hasError());

    ServicesManager services = (ServicesManager) Roastery.getBean("servicesManager");
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      for (Serializable gkey : ufvGkeys) {
        // Each visit is reloaded by gkey in a new run, so the assertions see what was saved.
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(gkey);
        assertEquals(UfvTransitStateEnum.S40_YARD, ufv.getUfvTransitState());
        assertEquals(UnitVisitStateEnum.ACTIVE, ufv.getUfvVisitState());
        assertEquals("RCT16V", ufv.getUfvActualObCv().getCvId());
        assertEquals(timeIn, ufv.getUfvTimeIn());
        List<String> rectifyNotes = new ArrayList<String>();
        // Only the events of type UNIT_RECTIFY are kept, and only their notes.
        for (Object event : services.getEventHistory(ufv.getUfvUnit())) {
          if (EventEnum.UNIT_RECTIFY.getKey().equals(((Event) event).getEventTypeId())) {
            rectifyNotes.add(((Event) event).getEventNote());
          }
        }
        // Exactly one note per visit: the accepted submit recorded once for each selected visit,
        // and the refused one recorded nothing.
        assertEquals(Arrays.asList("RCT27 note"), rectifyNotes);
      }
    }).throwIfError();
  }

  /** The request the rectify form submits: its fields as field changes of the selected visits. */
  private static BizResponse rectify(UserContext inUc, Serializable[] inUfvGkeys, String inObCvId, Date inTimeIn) {
    // The outbound carrier is sent as a CarrierVisit value object that carries only its id.
    ValueObject obCv = new ValueObject("CarrierVisit");
    obCv.setFieldValue(ArgoField.CV_ID, inObCvId);
    FieldChanges changes = new FieldChanges();
    changes.setFieldChange(InventoryField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S40_YARD);
    changes.setFieldChange(InventoryField.UNIT_VISIT_STATE, UnitVisitStateEnum.ACTIVE);
    // Both flags are sent as false, as form values.
    changes.setFieldChange(InventoryBizMetafield.ERASE_HISTORY, Boolean.FALSE);
    changes.setFieldChange(InventoryBizMetafield.RECTIFY_UFV_ACTUAL_OB_CV, obCv);
    changes.setFieldChange(InventoryField.UFV_TIME_IN, inTimeIn);
    changes.setFieldChange(InventoryBizMetafield.EXPLICIT_DETACH, Boolean.FALSE);
    // This note is what each UNIT_RECTIFY event must carry.
    changes.setFieldChange(ServicesBizMetafield.EVNT_NOTE, "RCT27 note");
    BizRequest request = new BizRequest(inUc);
    // The same changes are applied to every gkey in the array as one operation.
    request.addCrudOperation(new CrudOperation(null, 2, "UnitFacilityVisit", changes, inUfvGkeys));
    return CrudDelegate.executeBizRequest(request, "invRectifyUnit");
  }
}
