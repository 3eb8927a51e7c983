package com.talbero.inventory.presentation.controller;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.util.FieldValue;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.business.atoms.PredicateVerbEnum;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.StandAloneTestPresentationRequestContext;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.StorageRule;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The unit inspector's storage tabs of a unit stored Feb 16 to Mar 1 under a rule of 8 free days: the storage tab shows
 * the rule and its figures (14 days, 6 owed); the line storage and power tabs, with no rule for the unit, say so.
 */
public class UnitStorageTabsTest {

  @Test
  public void storageTabsShowTheCalculatedFigures() throws Exception {
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    final Serializable[] ufvGkey = new Serializable[1];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      StorageRule rule = StorageRule.findOrCreateStorageRule("T25 YARD_IN 8 FREE", "YARD_IN", "YARD_OUT", null);
      Container ctr = Container.findOrCreateContainer("STGU2500014", "2200", DataSourceEnum.TESTING);
      ValueObject vao = new ValueObject("EntityMappingPredicate");
      vao.setFieldValue(ArgoField.EMAPP_METAFIELD, MetafieldIdFactory.valueOf("ufvUnit.unitId"));
      vao.setFieldValue(ArgoField.EMAPP_VERB, PredicateVerbEnum.EQ);
      vao.setFieldValue(ArgoField.EMAPP_VALUE, ctr.getEqIdFull());
      vao.setFieldValue(ArgoBizMetafield.EMAPP_MAPPED_VALUES, new FieldValue[]{
          new FieldValue(InventoryBizMetafield.STORAGE_RULE_TABLE_KEY, rule.getSruleGkey(), rule.getSruleId()),
          new FieldValue(InventoryBizMetafield.UFV_FREE_DAYS_FOR_RULE, Long.valueOf(8), "8")});
      LineOperator line = LineOperator.findOrCreateLineOperator("STG25");
      line.setLineStorageRuleDto(vao);
      UnitManager mngr = (UnitManager) Roastery.getBean("unitManager");
      UnitFacilityVisit ufv = mngr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, "S25", "stored");
      ufv.getUfvUnit().setUnitLineOperator(line);
      RectifyParms parms = new RectifyParms();
      parms.setUfvTransitState(UfvTransitStateEnum.S70_DEPARTED);
      parms.setTimeIn(day(1, 16));
      parms.setTimeOut(day(2, 1));
      parms.setTimeOfLoading(day(2, 1));
      mngr.rectifyUfv(ufv, parms);
      ufvGkey[0] = ufv.getUfvGkey();
    }).throwIfError();
    PresentationContextUtils.RequestContextManager contexts = new PresentationContextUtils.RequestContextManager();
    contexts.setContext(new StandAloneTestPresentationRequestContext(uc));
    try {
      FormController storage = tab("FORM_STORAGE", ufvGkey[0]);
      assertEquals("T25 YARD_IN 8 FREE", storage.getFormWidget(UnitField.UFV_STORAGE_RULE_ID).getValue());
      assertEquals("8", storage.getFormWidget(InventoryBizMetafield.UFV_FREE_DAYS_FOR_RULE).getValue());
      assertEquals("14", storage.getFormWidget(InventoryBizMetafield.UFV_STORAGE_DAYS_TOTAL).getValue());
      assertEquals("6", storage.getFormWidget(InventoryBizMetafield.UFV_STORAGE_DAYS_OWED).getValue());
      assertNull(storage.getFormWidget(InventoryBizMetafield.UFV_STORAGE_MSG).getValue());
      FormController lineStorage = tab("FORM_LINE_STORAGE", ufvGkey[0]);
      assertEquals(InventoryPropertyKeys.LFD_NO_RULE, lineStorage.getFormWidget(InventoryBizMetafield.UFV_LINE_STORAGE_MSG).getValue());
      assertEquals("n/a", lineStorage.getFormWidget(InventoryBizMetafield.UFV_LINE_STORAGE_DAYS_OWED).getValue());
      FormController power = tab("FORM_POWER", ufvGkey[0]);
      assertEquals(InventoryPropertyKeys.LFD_NO_RULE, power.getFormWidget(InventoryBizMetafield.UFV_STORAGE_MSG).getValue());
      assertEquals("n/a", power.getFormWidget(InventoryBizMetafield.UFV_POWER_DAYS_OWED).getValue());
    } finally {
      contexts.clearContext();
    }
  }

  private static FormController tab(String inFormId, Serializable inUfvGkey) {
    VariformUiCommand command = new VariformUiCommand(inFormId);
    command.execute("UnitFacilityVisit", new Serializable[]{inUfvGkey});
    return (FormController) command.getAttribute("controller");
  }

  private static Date day(int inMonth, int inDay) {
    Calendar cal = Calendar.getInstance();
    cal.clear();
    cal.set(2006, inMonth, inDay, inDay == 16 ? 1 : 21, 0);
    return cal.getTime();
  }
}
