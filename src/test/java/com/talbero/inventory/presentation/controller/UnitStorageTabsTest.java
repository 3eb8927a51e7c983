/*
 * Each test builds unit visits inside a PersistenceTemplate transaction and carries the visit's
 * gkey out in a one-element array. It then installs a standalone test request context, opens the
 * unit inspector on the visit and reads widget values from the picked form. The request context is
 * cleared in finally, along with any setting or extension a test changed, so nothing carries into
 * the next test. The nested extension class is what the third test deploys, and its two hooks feed
 * the flex values that test reads on the storage tab.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.business.atoms.PowerChargeEnum;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.StandAloneTestPresentationRequestContext;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitStorageManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.StorageRule;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitStorageCalculation;
import com.talbero.inventory.business.units.UnitStorageTest;
import com.talbero.inventory.external.inventory.AbstractStorageCalculation;
import com.talbero.inventory.presentation.inspector.UnitInspectorControllerTest;
import com.talbero.inventory.ulc.server.application.controller.form.UnitPowerStatusCommand;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import org.junit.Test;

import static com.talbero.inventory.ulc.server.application.navigation.DesktopNavigationTest.enter;
import static org.junit.Assert.*;

/**
 * The unit inspector's storage tabs of a unit stored Feb 16 to Mar 1 under a rule of 8 free days: the storage tab shows
 * the rule and its figures (14 days, 6 owed); the line storage and power tabs, with no rule for the unit, say so. A unit
 * arrived now shows 0 dwell days there, 1 with DWELL_DAYS_CALC on.
 */
public class UnitStorageTabsTest {

  @Test
  public void storageTabsShowTheCalculatedFigures() throws Exception {
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    // A lambda can only capture effectively final locals, so the gkey assigned inside the
    // transaction travels out through this array's single slot.
    final Serializable[] ufvGkey = new Serializable[1];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      UnitFacilityVisit ufv = UnitStorageTest.storedUnit("STGU2500014", "T25 YARD_IN 8 FREE", false, UnitStorageTest.local(2, 1, 21));
      ufv.getUfvUnit().updateRequiresPower(Boolean.TRUE); // a reefer, whose inspector offers the power tab
      ufvGkey[0] = ufv.getUfvGkey();
    }).throwIfError();
    // The inspector commands read the request context, so it must be set before tab() runs and
    // cleared afterwards.
    PresentationContextUtils.RequestContextManager contexts = new PresentationContextUtils.RequestContextManager();
    contexts.setContext(new StandAloneTestPresentationRequestContext(uc));
    try {
      FormController storage = tab("FORM_STORAGE", ufvGkey[0]);
      assertEquals("T25 YARD_IN 8 FREE", storage.getFormWidget(UnitField.UFV_STORAGE_RULE_ID).getValue());
      assertEquals("8", storage.getFormWidget(InventoryBizMetafield.UFV_FREE_DAYS_FOR_RULE).getValue());
      // Storage days total 14, and owed is that minus the rule's free days: 14 − 8 = 6, the figure
      // on the next line.
      assertEquals("14", storage.getFormWidget(InventoryBizMetafield.UFV_STORAGE_DAYS_TOTAL).getValue());
      assertEquals("6", storage.getFormWidget(InventoryBizMetafield.UFV_STORAGE_DAYS_OWED).getValue());
      // When a rule applies, the storage message widget stays null; the other two tabs below show
      // LFD_NO_RULE instead.
      assertNull(storage.getFormWidget(InventoryBizMetafield.UFV_STORAGE_MSG).getValue());
      FormController lineStorage = tab("FORM_LINE_STORAGE", ufvGkey[0]);
      // This unit has no line storage rule, so the tab shows the no-rule property key as its
      // message and "n/a" for the days owed.
      assertEquals(InventoryPropertyKeys.LFD_NO_RULE, lineStorage.getFormWidget(InventoryBizMetafield.UFV_LINE_STORAGE_MSG).getValue());
      assertEquals("n/a", lineStorage.getFormWidget(InventoryBizMetafield.UFV_LINE_STORAGE_DAYS_OWED).getValue());
      FormController power = tab("FORM_POWER", ufvGkey[0]);
      assertEquals(InventoryPropertyKeys.LFD_NO_RULE, power.getFormWidget(InventoryBizMetafield.UFV_STORAGE_MSG).getValue());
      assertEquals("n/a", power.getFormWidget(InventoryBizMetafield.UFV_POWER_DAYS_OWED).getValue());
    } finally {
      contexts.clearContext();
    }
  }

  @Test
  public void dwellDaysOfAUnitArrivedNowCountTheDayOfArrivalWithTheSettingOn() throws Exception {
    final UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    final Serializable[] ufvGkey = new Serializable[1];
    new PersistenceTemplate(uc).invokeRunnable(() -> ufvGkey[0] = InventoryTestUtils.makeUfv("DWLU8000021", UfvTransitStateEnum.S40_YARD).getUfvGkey())
        .throwIfError();
    PresentationContextUtils.RequestContextManager contexts = new PresentationContextUtils.RequestContextManager();
    contexts.setContext(new StandAloneTestPresentationRequestContext(uc));
    try {
      // With the setting off, a unit that arrived now has 0 dwell days; switching it on makes the
      // arrival day count, giving 1.
      assertEquals(Long.valueOf(0), tab("FORM_STORAGE", ufvGkey[0]).getFormWidget(InventoryBizMetafield.UFV_DWELL_DAYS).getValue());
      dwellDaysCalc(uc, Boolean.TRUE);
      assertEquals(Long.valueOf(1), tab("FORM_STORAGE", ufvGkey[0]).getFormWidget(InventoryBizMetafield.UFV_DWELL_DAYS).getValue());
    } finally {
      contexts.clearContext();
      // Passing null removes the user-scope setting, so later tests see the default again.
      dwellDaysCalc(uc, null);
    }
  }

  /** Sets DWELL_DAYS_CALC at the user's scope; null removes the setting. */
  public static void dwellDaysCalc(UserContext inUc, Boolean inOn) {
    // The setting is written at the depth of the user's own scope coordinate, keyed by that
    // depth's scope-level coordinate.
    int depth = inUc.getScopeCoordinate().getDepth();
    new PersistenceTemplate(inUc).invokeRunnable(() -> ((ConfigProvider) Roastery.getBean("configProvider")).persistConfigSetting(inUc,
        InventoryConfig.DWELL_DAYS_CALC, inOn, depth, inUc.getScopeCoordinate().getScopeLevelCoord(depth))).throwIfError();
  }

  /** A storage calculation extension: before the calculation it notes the unit, after it prices the days owed. */
  public static class OwedDaysPriced extends AbstractStorageCalculation {
    /**
     * This runs before the calculation and writes "before " plus the unit id into flex string 01,
     * which the storage tab later shows.
     */
    @Override
    public void beforeUnitStorageCalculationExtension(Map inMap) {
      ((UnitStorageCalculation) inMap.get("UnitStorageCalculation")).setUfvFlexStorageString01(
          "before " + ((UnitFacilityVisit) inMap.get("UnitFacilityVisit")).getUfvUnit().getUnitId());
    }

    /**
     * This runs after the calculation, so getDaysOwed already holds the result; with 6 days owed
     * it stores 6 × 12.5 = 75.0 in flex double 01.
     */
    public void unitStorageCalculationExtension(Map inMap) {
      UnitStorageCalculation usc = (UnitStorageCalculation) inMap.get("UnitStorageCalculation");
      usc.setUfvFlexStorageDouble01(Double.valueOf(usc.getDaysOwed() * 12.5));
    }
  }

  @Test
  public void storageCalculationExtensionsFlexValuesShowOnTheStorageTab() throws Exception {
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    final Serializable[] ufvGkey = new Serializable[1];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      ufvGkey[0] = UnitStorageTest.storedUnit("STGU4800041", "T48 YARD_IN 8 FREE", false, UnitStorageTest.local(2, 1, 21)).getUfvGkey();
    }).throwIfError();
    PresentationContextUtils.RequestContextManager contexts = new PresentationContextUtils.RequestContextManager();
    contexts.setContext(new StandAloneTestPresentationRequestContext(uc));
    try {
      // Before the extension is deployed, flex double 01 has no value.
      assertNull(tab("FORM_STORAGE", ufvGkey[0]).getFormWidget(InventoryBizMetafield.UFV_FLEX_STORAGE_DOUBLE01).getValue());
      // The extension is registered under its own name for STORAGE_CALCULATION, so later storage
      // calculations on this tab run both hooks.
      new PersistenceTemplate(uc).invokeRunnable(() -> UnitStorageTest.deployExtension("T48OwedDaysPriced", "STORAGE_CALCULATION", OwedDaysPriced.class))
          .throwIfError();
      FormController storage = tab("FORM_STORAGE", ufvGkey[0]);
      assertEquals("6", storage.getFormWidget(InventoryBizMetafield.UFV_STORAGE_DAYS_OWED).getValue());
      assertEquals(Double.valueOf(75), storage.getFormWidget(InventoryBizMetafield.UFV_FLEX_STORAGE_DOUBLE01).getValue());
      assertEquals("before STGU4800041", storage.getFormWidget(InventoryBizMetafield.UFV_FLEX_STORAGE_STRING01).getValue());
    } finally {
      contexts.clearContext();
      // Undeploying in finally keeps the extension from pricing storage in other tests.
      new PersistenceTemplate(uc).invokeRunnable(() -> UnitStorageTest.undeployExtension("T48OwedDaysPriced")).throwIfError();
    }
  }

  /**
   * A reefer on the suite's power rule (POWER_CONNECT..POWER_DISCONNECT by 24-hour day, first tier 1, round-up 12 h 30 min) owes power
   * right after INV014 connects it, on its power tab and to a paid-thru day proposed within the connect's minute.
   */
  @Test
  public void powerIsOwedFromTheMinuteItIsConnected() throws Exception {
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    final Serializable[] ufvGkey = new Serializable[1];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      UnitFacilityVisit ufv = InventoryTestUtils.makeUfv("PWRU9400012", UfvTransitStateEnum.S40_YARD);
      // This finds or creates a power rule that starts counting at POWER_CONNECT and stops at
      // POWER_DISCONNECT; the lines below set it to charge by 24-hour day.
      StorageRule rule = StorageRule.findOrCreatePowerRule("T94 POWER CONNECT", true, true, false, false, "POWER_CONNECT", "POWER_DISCONNECT", null);
      rule.setSrulePowerChargeBy(PowerChargeEnum.DAY_24HOUR);
      rule.setSrulePowerFirstTierRounding(1L);
      rule.setSruleRoundUpHours(12L);
      rule.setSruleRoundUpMinutes(30L);
      LineOperator line = LineOperator.findOrCreateLineOperator("T94");
      // The line operator gets a power-rule mapping for this unit's id, which ties the rule to the
      // unit assigned to that line just below.
      line.setLinePowerRuleDto(UnitStorageTest.ruleMapping(ufv.getUfvUnit().getUnitId(), InventoryBizMetafield.POWER_RULE_TABLE_KEY, rule, 0));
      ufv.getUfvUnit().setUnitLineOperator(line);
      ufv.getUfvUnit().updateRequiresPower(Boolean.TRUE);
      ufvGkey[0] = ufv.getUfvGkey();
    }).throwIfError();
    PresentationContextUtils.RequestContextManager contexts = new PresentationContextUtils.RequestContextManager();
    contexts.setContext(new StandAloneTestPresentationRequestContext(uc));
    try {
      UnitPowerStatusCommand inv014 = new UnitPowerStatusCommand();
      // INV014 opens on the visit; entering unitIsPowered as TRUE saves the form and connects the
      // unit.
      inv014.execute("UnitFacilityVisit", ufvGkey);
      enter(inv014.getFormView(), "ufvUnit.unitIsPowered", Boolean.TRUE);
      // Right after the connect, the power tab already shows one day owed.
      assertEquals("1", tab("FORM_POWER", ufvGkey[0]).getFormWidget(InventoryBizMetafield.UFV_POWER_DAYS_OWED).getValue());
      new PersistenceTemplate(uc).invokeRunnable(() -> {
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
        UnitStorageManager usm = (UnitStorageManager) Roastery.getBean("unitStorageManager");
        // Integer division by 60000 floors the start time to its whole minute, for example
        // 12:03:45.678 becomes 12:03:00.000; that time is then passed as the calculation's second
        // argument.
        Date connectMinute = new Date(usm.getStorageDaysCalculation(ufv, null, null, "POWER").getCalculationStartTime().getTime() / 60000 * 60000);
        // Even with a time floored to at or before the connect, the calculation still returns one
        // day owed.
        assertEquals(1, usm.getStorageDaysCalculation(ufv, connectMinute, null, "POWER").getDaysOwed());
      }).throwIfError();
    } finally {
      contexts.clearContext();
    }
  }

  /**
   * The unit inspector opens on the visit and the named inspection is picked in its list; the cast
   * expects that inspection to be a form.
   */
  private static FormController tab(String inFormId, Serializable inUfvGkey) {
    return (FormController) UnitInspectorControllerTest.pick(UnitInspectorControllerTest.inspect(inUfvGkey), inFormId);
  }
}
