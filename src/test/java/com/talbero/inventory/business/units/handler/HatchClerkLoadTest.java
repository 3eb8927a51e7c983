package com.talbero.inventory.business.units.handler;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;

import java.io.Serializable;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * A hatch clerk's vessel load (invLoadThruXPS) done by N4 goes through the unit handler: a unit with no plan is told so
 * when it is in the yard, and that it can only be loaded from the yard when it is not. The load comes from automation,
 * which the hatch clerk's own plan check leaves to the handler.
 */
public class HatchClerkLoadTest {

  @Test
  public void unplannedLoadIsToldWhyItIsRefused() throws Exception {
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    Serializable[] cvdGkey = new Serializable[1];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      CarrierVisit cv = BaseArgoTestCase.createTestVesselVisit("HCL30V", "HCL");
      cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
      cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
      cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);
      cvdGkey[0] = cv.getCvCvd().getCvdGkey();
      InventoryTestUtils.makeUfv("HCLU3000013", UfvTransitStateEnum.S40_YARD, null, null, "H30");
      InventoryTestUtils.makeUfv("HCLU3000029", UfvTransitStateEnum.S20_INBOUND, BaseArgoTestCase.createTestVesselVisit("HCL30W", "HCL"), null, "010101")
          .makeActive();
    }).throwIfError();
    assertEquals("[SEVERE: UNIT_HAS_NO_PLAN [HCLU3000013] [HCLU3000013]]", load(uc, "HCLU3000013", cvdGkey[0]).getMessages().toString());
    assertEquals("[SEVERE: UNITS_CAN_ONLY_LOAD_FROM_YARD [HCLU3000029] [HCLU3000029]]", load(uc, "HCLU3000029", cvdGkey[0]).getMessages().toString());
  }

  private static BizResponse load(UserContext inUc, String inUnitId, Serializable inCvdGkey) {
    BizRequest request = new BizRequest(inUc);
    request.setParameter(InventoryBizMetafield.UNIT_DIGITS.getFieldId(), new String[]{inUnitId});
    request.setParameter(InventoryBizMetafield.UNIT_STOW_POS.getFieldId(), new String[]{"030200"});
    request.setParameter(InventoryBizMetafield.UNIT_LOAD_VESSEL.getFieldId(), inCvdGkey);
    ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
    try {
      return CrudDelegate.executeBizRequest(request, "invLoadThruXPS");
    } finally {
      ContextHelper.setThreadDataSource(null);
    }
  }
}
