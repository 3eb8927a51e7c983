package com.talbero.inventory.presentation.inspector;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.zk.controller.ArgoDefaultTableController;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.StandAloneTestPresentationRequestContext;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.zk.model.ZPrimaryKeyQueryTableModel;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.services.business.rules.ServiceTestUtils;

import java.io.Serializable;
import java.util.Collections;

import org.junit.Test;

import static org.junit.Assert.*;

/** The unit inspector (INSPECTOR_UNIT) opens on a visit and its holds inspection lists the unit's holds; an unknown visit is refused. */
public class UnitInspectorControllerTest {

  @Test
  public void inspectorShowsTheHoldsOfTheUnit() throws Exception {
    final UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    final UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];
    final Serializable[] hold = new Serializable[1];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      ServiceTestUtils.findOrCreateFlagType("T21_INSPECT_HOLD", "inspector hold", true, LogicalEntityEnum.UNIT);
      ufv[0] = InventoryTestUtils.makeUfv("INSU2100015", UfvTransitStateEnum.S40_YARD);
      hold[0] = ((ServicesManager) Roastery.getBean("servicesManager")).applyHold("T21_INSPECT_HOLD", ufv[0].getUfvUnit(), null, "R21", null);
    }).throwIfError();
    PresentationContextUtils.RequestContextManager contexts = new PresentationContextUtils.RequestContextManager();
    contexts.setContext(new StandAloneTestPresentationRequestContext(uc));
    try {
      VariformUiCommand inspect = new VariformUiCommand("INSPECTOR_UNIT");
      inspect.setSource(Collections.singletonList(ufv[0].getUfvGkey()));
      UnitInspectorController inspector = (UnitInspectorController) inspect.execute(Collections.<String, Object>singletonMap("entityname", "UnitFacilityVisit"));
      assertEquals(ufv[0].getUfvGkey(), PresentationContextUtils.getRequestContext().getAttribute(InventoryField.UFV_GKEY.getFieldId()));

      VariformUiCommand holds = new VariformUiCommand("TABLE_UNIT_FLAG_HISTORY");
      holds.setSource(Collections.singletonList(inspector.getUfvGkey()));
      ZPrimaryKeyQueryTableModel rows = (ZPrimaryKeyQueryTableModel) ((ArgoDefaultTableController) holds.execute(inspector.getAttributes())).getTable().getModel();
      assertEquals(1, rows.getSize());
      assertEquals(hold[0], ((ValueHolder) rows.getElementAt(0)).getEntityPrimaryKey());

      inspect.setSource(Collections.<Serializable>singletonList(-21L));
      try {
        inspect.execute(null);
        fail("inspected an unknown visit");
      } catch (BizFailure expected) {
        Object facility = FrameworkPresentationUtils.getEntityFieldValue("Facility", ContextHelper.getFacilityKey(uc), ArgoField.FCY_NAME);
        assertEquals(FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.UNIT_INSPECTOR_WRONG_FACILITY, facility, -21L),
            expected.getMessage());
      }
    } finally {
      contexts.clearContext();
    }
  }
}
