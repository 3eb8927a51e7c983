package com.talbero.inventory.business;

import com.talbero.argo.business.atoms.EquipRfrTypeEnum;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.QuartzJobs;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import static com.talbero.inventory.ulc.server.application.navigation.DesktopNavigationTest.desktopContext;
import static com.talbero.inventory.ulc.server.application.navigation.DesktopNavigationTest.lov;
import static com.talbero.inventory.ulc.server.application.navigation.DesktopNavigationTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * The storage/reefer extract API, called as the first commit calls it: its job makes the STORAGE charge of each unit in
 * the yard, the REEFER charge of a reefer and the LINE_STORAGE charge of the roles the setting lists, once; a unit not
 * in the yard gets none. The record-guarantee form of a unit then offers its charges.
 */
public class StorageReeferExtractTest {

  private final PresentationContextUtils.RequestContextManager _contexts = new PresentationContextUtils.RequestContextManager();

  @After
  public void tearDown() {
    _contexts.clearContext();
  }

  @Test
  public void extractChargesTheYardUnitsOnceAndTheGuaranteeFormOffersThem() throws Exception {
    final UserContext uc = desktopContext(_contexts);
    final Serializable[] ufvs = new Serializable[3];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      ufvs[0] = InventoryTestUtils.makeUfv("EXTU1000011", UfvTransitStateEnum.S40_YARD).getUfvGkey();
      UnitFacilityVisit reefer = InventoryTestUtils.makeUfv("EXTU1000027", UfvTransitStateEnum.S40_YARD);
      reefer.getUfvUnit().getPrimaryEq().setEqRfrType(EquipRfrTypeEnum.INTEG_AIR);
      ufvs[1] = reefer.getUfvGkey();
      ufvs[2] = InventoryTestUtils.makeUfv("EXTU1000032", UfvTransitStateEnum.S20_INBOUND).getUfvGkey();
      lineStorage(uc, "PRIMARY");
    }).throwIfError();
    try {
      for (int run = 0; run < 2; run++) {
        final BizResponse[] response = new BizResponse[1];
        assertNull(QuartzJobs.await("CreateStorageRefferExtractEventsJob",
            () -> response[0] = CrudDelegate.executeBizRequest(new BizRequest(uc), "apxCreateStorageReeferExtractEvents")));
        assertFalse(response[0].toString(), response[0].hasError());
      }
    } finally {
      new PersistenceTemplate(uc).invokeRunnable(() -> lineStorage(uc, null)).throwIfError();
    }
    assertEquals(Arrays.asList("LINE_STORAGE", "STORAGE"), charges(ufvs[0]));
    assertEquals(Arrays.asList("LINE_STORAGE", "REEFER", "STORAGE"), charges(ufvs[1]));
    assertEquals(Collections.emptyList(), charges(ufvs[2]));
  }

  private static void lineStorage(UserContext inUc, String inRoles) {
    int depth = inUc.getScopeCoordinate().getDepth();
    ((ConfigProvider) Roastery.getBean("configProvider")).persistConfigSetting(inUc, InventoryConfig.BILLING_CREATE_LINE_STORAGE, inRoles,
        depth, inUc.getScopeCoordinate().getScopeLevelCoord(depth));
  }

  /** The event types the record-guarantee form of the unit visit offers, sorted. */
  private static List<String> charges(Serializable inUfvGkey) {
    List<String> types = new ArrayList<String>(lov(open(ArgoUserActions.INV_RECORD_GUARANTEE, inUfvGkey)
        .getFormWidget(InventoryBizMetafield.EXTRACT_EVENT_TYPE)).keySet());
    Collections.sort(types);
    return types;
  }
}
