/*
 * Tests for the unit's reefer forms and the storage rule forms. Each test sets up its data in a
 * PersistenceTemplate, opens a form through a VariformUiCommand, through the unit inspector, or
 * through the StorageRule navigation node. It then sets widgets or enters values, saves through
 * the form's create/update command, and reads the stored entities back in a fresh template. setUp
 * binds a standalone request context for _uc before every test, and tearDown clears it, so each
 * test opens its forms within a bound context.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.business.atoms.CalendarTypeEnum;
import com.talbero.argo.business.atoms.PowerChargeEnum;
import com.talbero.argo.business.calendar.ArgoCalendar;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.presentation.ui.inspector.DefaultArgoInspectorController;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.StandAloneTestPresentationRequestContext;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.controller.form.ShowUpdateFormCommand;
import com.talbero.framework.ulc.server.application.navigation.NavigationDefinitions;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.ReeferRecord;
import com.talbero.inventory.business.units.ReeferRqmnts;
import com.talbero.inventory.business.units.StorageRule;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitStorageTest;
import com.talbero.inventory.presentation.inspector.UnitInspectorControllerTest;
import com.talbero.inventory.ulc.server.application.controller.table.StorageRuleTypeTableViewController;
import com.talbero.inventory.ulc.server.application.navigation.InventoryNavigationNodes;
import com.talbero.inventory.web.InventoryGuiMetafield;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static com.talbero.inventory.ulc.server.application.navigation.DesktopNavigationTest.collectLogged;
import static com.talbero.inventory.ulc.server.application.navigation.DesktopNavigationTest.enter;
import static com.talbero.inventory.ulc.server.application.navigation.DesktopNavigationTest.lov;
import static org.junit.Assert.*;

/**
 * The unit's reefer requirements form shows the unit's set point and reefer record table once its controller has read
 * the unit, and saves a new set point; the reefer requirements form takes the line's monitor defaults when extended
 * monitors are turned off, and a save that fails leaves none of its changes; a reading recorded on a unit is stored for
 * it, one that is refused is not; the reefer monitoring list holds a reefer past its monitoring time, not a unit needing no power, and a yard
 * area's reefer list is read without error; a new
 * storage rule's form starts with its check boxes off (calendar and power fields disabled), lists the STORAGE calendars
 * and, once power is ticked, the POWER ones; a power rule needs its charge unit, and the rule is saved with the calendar
 * picked. On the desktop update form, unticking free days clears the calendar saved; a rule left ticked keeps its own, and
 * ticking power there without its charge unit is refused, as is clearing a power rule's charge unit. The screen's delete
 * refuses a rule a line's storage or power rule table maps, and deletes one no line maps.
 */
public class ReeferAndStorageRuleFormsTest {

  /**
   * JUnit makes a new instance for each test, so each test gets its own context manager and user
   * context.
   */
  private final PresentationContextUtils.RequestContextManager _contexts = new PresentationContextUtils.RequestContextManager();
  private UserContext _uc;

  @Before
  public void setUp() throws Exception {
    _uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    _contexts.setContext(new StandAloneTestPresentationRequestContext(_uc));
  }

  @After
  public void tearDown() {
    _contexts.clearContext();
  }

  @Test
  public void reeferRequirementsShowTheUnitsSetPoint() throws Exception {
    // keys[0] is the visit gkey the form is opened on, and keys[1] is the unit gkey the reefer
    // record table is expected to show.
    final Serializable[] keys = new Serializable[2];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      UnitFacilityVisit ufv = InventoryTestUtils.makeUfv("RFRU2500016", UfvTransitStateEnum.S40_YARD);
      // ensureGdsReeferRqmnts gives the goods a reefer requirements record to hold the -18 set
      // point.
      ufv.getUfvUnit().getUnitGoods().ensureGdsReeferRqmnts().setRfreqTempRequiredC(Double.valueOf(-18));
      ufv.getUfvUnit().updateRequiresPower(Boolean.TRUE);
      keys[0] = ufv.getUfvGkey();
      keys[1] = ufv.getUfvUnit().getUnitGkey();
    }).throwIfError();
    // picked in the reefer inspection of the unit's inspector
    FormController form = (FormController) UnitInspectorControllerTest.pick(
        (DefaultArgoInspectorController) UnitInspectorControllerTest.pick(UnitInspectorControllerTest.inspect(keys[0]), "INSPECTOR_REEFER"), "FORM_REEFER_REQUIREMENTS");
    // The minimum limit was never set, so it must read null, and the record table key must be the
    // unit's gkey rather than the visit's.
    assertEquals(Double.valueOf(-18), form.getFormWidget(UnitField.UFV_GDS_RFREQ_TEMP_SET_POINT_C).getValue());
    assertNull(form.getFormWidget(UnitField.UFV_GDS_RFREQ_TEMP_LIMIT_MIN_C).getValue());
    assertEquals(keys[1], form.getFormWidget(InventoryGuiMetafield.UNIT_REEFER_RECORD_TABLE_KEY).getValue());

    form.getFormWidget(UnitField.UFV_GDS_RFREQ_TEMP_SET_POINT_C).setValue(Double.valueOf(-20));
    // The create/update command saves the widget values held in the form's attributes;
    // reeferRqmnts then rereads them in a new template.
    form.getCreateUpdateDataCommand().execute(form.getAttributes());
    assertEquals(Double.valueOf(-20), reeferRqmnts(keys[0]).getRfreqTempRequiredC());
  }

  @Test
  public void lineDefaultsAreTakenAndAFailedSaveLeavesNothing() throws Exception {
    final Serializable[] ufvKeys = new Serializable[2];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      LineOperator line = LineOperator.findOrCreateLineOperator("T32RF");
      // The line's first time monitor is two hours past the epoch (2 × 3600000 ms), and its
      // off-power limit is 45.
      line.setLineopReeferTimeMonitor1(new Date(2 * 3600000L));
      line.setLineopReeferOffPowerTimeLimit(45);
      for (int i = 0; i < 2; i++) {
        UnitFacilityVisit ufv = InventoryTestUtils.makeUfv(i == 0 ? "RFDU3200017" : "RFDU3200022", UfvTransitStateEnum.S40_YARD);
        ufv.getUfvUnit().setUnitLineOperator(line);
        // Both units start with extended monitors on, so unticking the box on the form is a real
        // change.
        ufv.getUfvUnit().getUnitGoods().ensureGdsReeferRqmnts().setRfreqExtendedTimeMonitors(Boolean.TRUE);
        ufvKeys[i] = ufv.getUfvGkey();
      }
    }).throwIfError();
    for (int i = 0; i < 2; i++) {
      VariformUiCommand command = new VariformUiCommand("INV013");
      command.execute("UnitFacilityVisit", new Serializable[]{ufvKeys[i]});
      FormController form = (FormController) command.getAttribute("controller");
      // After the box is unticked, the form must show 45 minutes before the unplug warning, the
      // line's off-power limit.
      form.getFormWidget(UnitField.UFV_GDS_RFREQ_EXTENDED_TIME_MONITORS).setValue(Boolean.FALSE, true);
      assertEquals(Integer.valueOf(45), form.getFormWidget(UnitField.UFV_GDS_RFREQ_MINUTES_BEFORE_UNPLUG_WARNING).getValue());
      // Only the second visit gets the text "45 min" in place of a number, so only its save is
      // expected to fail.
      if (i == 1) {
        form.getFormWidget(UnitField.UFV_GDS_RFREQ_MINUTES_BEFORE_UNPLUG_WARNING).setValue("45 min");
      }
      form.getCreateUpdateDataCommand().execute(form.getAttributes());
    }
    // The first save stored both the line default and the unticked box.
    assertEquals(Integer.valueOf(45), reeferRqmnts(ufvKeys[0]).getRfreqMinutesBeforeUnplugWarning());
    assertEquals(Boolean.FALSE, reeferRqmnts(ufvKeys[0]).getRfreqExtendedTimeMonitors());
    // The second visit is left exactly as set up: extended monitors still on and no time monitor
    // copied from the line.
    assertEquals(Boolean.TRUE, reeferRqmnts(ufvKeys[1]).getRfreqExtendedTimeMonitors());
    assertNull(reeferRqmnts(ufvKeys[1]).getRfreqTimeMonitor1());
  }

  @Test
  public void readingIsRecordedOnTheUnit() throws Exception {
    final UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];
    new PersistenceTemplate(_uc).invokeRunnable(() -> ufv[0] = InventoryTestUtils.makeUfv("RFRU3200018", UfvTransitStateEnum.S40_YARD)).throwIfError();
    // Two passes: the numeric reading -17.5 is expected to be stored, and the text "cold" is not.
    for (Object returnTmp : new Object[]{Double.valueOf(-17.5), "cold"}) {
      VariformUiCommand command = new VariformUiCommand("FORM_REEFER_RECORD");
      command.execute("UnitFacilityVisit", new Serializable[]{ufv[0].getUfvGkey()});
      FormController form = (FormController) command.getAttribute("controller");
      form.getFormWidget(InventoryField.RFREC_TIME).setValue(new Date());
      form.getFormWidget(InventoryField.RFREC_RETURN_TMP).setValue(returnTmp);
      form.getCreateUpdateDataCommand().execute(form.getAttributes());
    }
    // Queries ReeferRecord rows by the unit gkey, so only this unit's records are counted.
    List records = new PersistenceTemplate<List>(_uc).invokeCallable(() -> HibernateApi.getInstance().findEntitiesByDomainQuery(
        QueryUtils.createDomainQuery("ReeferRecord").addDqPredicate(PredicateFactory.eq(InventoryField.RFREC_UNIT, ufv[0].getUfvUnit().getUnitGkey()))))
        .getResult();
    // One record, and it holds -17.5, which shows the "cold" reading left none behind.
    assertEquals(1, records.size());
    assertEquals(Double.valueOf(-17.5), ((ReeferRecord) records.get(0)).getRfrecReturnTmp());
  }

  /**
   * Reads the reefer requirements of the visit's unit goods in a fresh template, so callers see
   * what was saved.
   */
  private ReeferRqmnts reeferRqmnts(final Serializable inUfvGkey) {
    return new PersistenceTemplate<ReeferRqmnts>(_uc).invokeCallable(() ->
        UnitFacilityVisit.hydrate(inUfvGkey).getUfvUnit().getUnitGoods().getGdsReeferRqmnts()).getResult();
  }

  @Test
  public void reeferDueForMonitoringIsListed() throws Exception {
    final UnitFacilityVisit[] ufvs = new UnitFacilityVisit[2];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      for (int i = 0; i < 2; i++) {
        ufvs[i] = InventoryTestUtils.makeUfv(i == 0 ? "RFMU2500015" : "RFMU2500020", UfvTransitStateEnum.S40_YARD);
        // Only the first unit requires power; both get a first monitor time one hour in the past.
        ufvs[i].getUfvUnit().setUnitRequiresPower(i == 0);
        ufvs[i].getUfvUnit().getUnitGoods().ensureGdsReeferRqmnts().setRfreqTimeMonitor1(new Date(System.currentTimeMillis() - 3600000L));
      }
    }).throwIfError();
    // The finder returns an array, which is wrapped so the gkeys can be checked with contains.
    List<Serializable> due = new PersistenceTemplate<List<Serializable>>(_uc).invokeCallable(() ->
        Arrays.asList(((UnitFinder) Roastery.getBean("unitFinder")).findReefersInAllYardAreaNeedingAttention())).getResult();
    assertTrue(due.contains(ufvs[0].getUfvGkey()));
    assertFalse(due.contains(ufvs[1].getUfvGkey()));
    // The yard-area call reports through the collector rather than by throwing, so the test checks
    // hasError and puts the messages in the failure text.
    MessageCollector messages = MessageCollectorFactory.createMessageCollector();
    new PersistenceTemplate(_uc).invokeRunnable(() -> ((UnitManager) Roastery.getBean("unitManager"))
        .getReeferUnitsInYardAreaNeedingAttention(_uc, messages, "RFM25", true, null)).throwIfError();
    assertFalse(String.valueOf(messages.getMessages()), messages.hasError());
  }

  @Test
  public void newPowerRuleNeedsItsChargeUnitAndIsSaved() throws Exception {
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      // Two STORAGE calendars and one POWER calendar, so the calendar list can show which type it
      // is filtering for.
      ArgoCalendar.findOrCreateCalendar(CalendarTypeEnum.STORAGE, "T49 STORAGE A", null, false);
      ArgoCalendar.findOrCreateCalendar(CalendarTypeEnum.STORAGE, "T49 STORAGE B", null, false);
      ArgoCalendar.findOrCreateCalendar(CalendarTypeEnum.POWER, "T49 POWER", null, false);
    }).throwIfError();
    VariformUiCommand command = new VariformUiCommand("FORM_STORAGE_RULE");
    // Executing with an empty attribute map opens the form for a new rule.
    command.execute(new HashMap<String, Object>());
    FormController form = (FormController) command.getAttribute("controller");
    assertEquals(Boolean.FALSE, form.getFormWidget(InventoryField.SRULE_IS_RULE_FOR_POWER).getValue());
    assertFalse(form.getFormWidget(InventoryField.SRULE_CALENDAR).isEnabled());
    assertFalse(form.getFormWidget(InventoryField.SRULE_POWER_CHARGE_BY).isEnabled());

    form.getFormWidget(InventoryField.SRULE_ID).setValue("T25 POWER RULE");
    form.getFormWidget(InventoryField.SRULE_START_DAY).setValue("YARD_IN");
    form.getFormWidget(InventoryField.SRULE_END_DAY).setValue("YARD_OUT");
    // Free days are ticked with the second argument true before the calendar list is read.
    form.getFormWidget(InventoryField.SRULE_IS_FREEDAYS_INCLUDED).setValue(Boolean.TRUE, true);
    // lov maps each calendar id to its option value; the value for "T49 POWER" is what gets set
    // into the widget below.
    Map<String, String> calendars = lov(form.getFormWidget(InventoryField.SRULE_CALENDAR));
    assertTrue(calendars.toString(), calendars.keySet().containsAll(Arrays.asList("T49 STORAGE A", "T49 STORAGE B")) && !calendars.containsKey("T49 POWER"));
    // Ticking power enables the charge unit and swaps the list to the POWER calendars only.
    form.getFormWidget(InventoryField.SRULE_IS_RULE_FOR_POWER).setValue(Boolean.TRUE, true);
    assertTrue(form.getFormWidget(InventoryField.SRULE_POWER_CHARGE_BY).isEnabled());
    calendars = lov(form.getFormWidget(InventoryField.SRULE_CALENDAR));
    assertTrue(calendars.toString(), calendars.containsKey("T49 POWER") && !calendars.containsKey("T49 STORAGE A"));
    form.getFormWidget(InventoryField.SRULE_CALENDAR).setValue(calendars.get("T49 POWER"), true);
    try {
      // getFieldChanges(true) checks the form; with power ticked and no charge unit it must throw
      // a BizViolation with the required-field key.
      form.getFieldChanges(true);
      fail("a power rule without its charge unit was taken");
    } catch (BizViolation e) {
      assertEquals(PropertyKeyFactory.valueOf("VALIDATION__REQUIRED_FIELD"), e.getMessageKey());
    }
    form.getFormWidget(InventoryField.SRULE_POWER_CHARGE_BY).setValue(PowerChargeEnum.HOUR);
    // Once the charge unit is set, the same form saves; the rule is then looked up by its id to
    // confirm the power flag, the charge unit, the start day and the calendar.
    form.getCreateUpdateDataCommand().execute(form.getAttributes());
    StorageRule rule = new PersistenceTemplate<StorageRule>(_uc).invokeCallable(() -> StorageRule.findStorageRule("T25 POWER RULE")).getResult();
    assertEquals(Boolean.TRUE, rule.getSruleIsRuleForPower());
    assertEquals(PowerChargeEnum.HOUR, rule.getSrulePowerChargeBy());
    assertEquals("YARD_IN", rule.getSruleStartDay());
    assertEquals("T49 POWER", rule.getSruleCalendar().getArgocalId());
  }

  @Test
  public void calendarClearedOnTheUpdateFormIsSaved() throws Exception {
    // Each rule is created with its own STORAGE calendar, "T73 STORAGE 0" to "T73 STORAGE 2".
    final StorageRule[] rules = new StorageRule[3];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      for (int i = 0; i < rules.length; i++) {
        rules[i] = StorageRule.findOrCreateStorageRule("T73 FREE " + i, true, true, true, false, "YARD_IN", "YARD_OUT",
            ArgoCalendar.findOrCreateCalendar(CalendarTypeEnum.STORAGE, "T73 STORAGE " + i, null, false));
      }
    }).throwIfError();
    IMetafieldFormView form = null;
    // Each pass opens a fresh update form from the StorageRule screen, so after the loop form
    // holds the update form of rule 2.
    for (int i = 0; i < rules.length; i++) {
      ShowUpdateFormCommand update = (ShowUpdateFormCommand) ((StorageRuleTypeTableViewController) NavigationDefinitions.open(
          InventoryNavigationNodes.StorageRule).getController()).getCommand(FrameworkUserActions.UPDATE);
      update.execute("StorageRule", new Serializable[]{rules[i].getSruleGkey()});
      form = update.getFormView();
      // Rules 0 and 1 have free days unticked; rule 2 instead has gratis ticked, which leaves its
      // free days alone.
      enter(form, i < 2 ? "sruleIsFreedaysIncluded" : "sruleIsGratisIncluded", i < 2 ? Boolean.FALSE : Boolean.TRUE);
    }
    // On rule 2's form, ticking power without a charge unit must be refused.
    enter(form, "sruleIsRuleForPower", Boolean.TRUE);
    for (int i = 0; i < rules.length; i++) {
      // Rules 0 and 1 lost their calendars along with free days, while rule 2 keeps "T73 STORAGE
      // 2".
      assertEquals(i < 2 ? null : "T73 STORAGE 2", rules[i].getSruleCalendar() == null ? null : rules[i].getSruleCalendar().getArgocalId());
      // Only rule 2 ends with both free days and gratis ticked.
      assertEquals(i == 2, rules[i].getSruleIsFreedaysIncluded() && rules[i].getSruleIsGratisIncluded());
    }
    // The refused power tick left rule 2 a non-power rule.
    assertFalse(rules[2].getSruleIsRuleForPower());
  }

  @Test
  public void powerRuleSavedOnTheUpdateFormKeepsItsChargeUnit() throws Exception {
    final StorageRule[] rule = new StorageRule[1];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      rule[0] = StorageRule.createPowerStorageRule("T74 POWER RULE", "POWER_CONNECT", "POWER_DISCONNECT",
          ArgoCalendar.findOrCreateCalendar(CalendarTypeEnum.POWER, "T74 POWER", null, false));
      // The power rule starts with HOUR as its charge unit.
      rule[0].setSrulePowerChargeBy(PowerChargeEnum.HOUR);
    }).throwIfError();
    ShowUpdateFormCommand update = (ShowUpdateFormCommand) ((StorageRuleTypeTableViewController) NavigationDefinitions.open(
        InventoryNavigationNodes.StorageRule).getController()).getCommand(FrameworkUserActions.UPDATE);
    update.execute("StorageRule", new Serializable[]{rule[0].getSruleGkey()});
    // Entering null for the charge unit of a power rule is refused, so HOUR is kept.
    enter(update.getFormView(), "srulePowerChargeBy", null);
    assertEquals(PowerChargeEnum.HOUR, rule[0].getSrulePowerChargeBy());
  }

  @Test
  public void ruleALineMapsIsNotDeleted() throws Exception {
    final StorageRule[] rules = new StorageRule[3];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      for (int i = 0; i < rules.length; i++) {
        // Rule 1 is a power rule, and rules 0 and 2 are storage rules; none of them has a
        // calendar.
        rules[i] = i == 1 ? StorageRule.createPowerStorageRule("T94 RULE 1", "POWER_CONNECT", "POWER_DISCONNECT", null)
            : StorageRule.findOrCreateStorageRule("T94 RULE " + i, "YARD_IN", "YARD_OUT", null);
      }
      LineOperator line = LineOperator.findOrCreateLineOperator("T94L");
      // The line maps rule 0 in its storage rule table and rule 1 in its power rule table, while
      // rule 2 stays unmapped.
      line.setLineStorageRuleDto(UnitStorageTest.ruleMapping("T94U", InventoryBizMetafield.STORAGE_RULE_TABLE_KEY, rules[0], 0));
      line.setLinePowerRuleDto(UnitStorageTest.ruleMapping("T94U", InventoryBizMetafield.POWER_RULE_TABLE_KEY, rules[1], 0));
    }).throwIfError();
    List<Object> shown = new ArrayList<Object>();
    // collectLogged attaches an appender to the MessageDialog logger that gathers the dialog text
    // into shown; the appender is removed in the finally block.
    AppenderSkeleton dialogs = collectLogged(MessageDialog.class, shown);
    try {
      ((StorageRuleTypeTableViewController) NavigationDefinitions.open(InventoryNavigationNodes.StorageRule).getController()).getCommand(FrameworkUserActions.DELETE)
          .execute("StorageRule", new Serializable[]{rules[0].getSruleGkey(), rules[1].getSruleGkey(), rules[2].getSruleGkey()});
    } finally {
      Logger.getLogger(MessageDialog.class).removeAppender(dialogs);
    }
    // The dialog must name rule 1 and the line T94L as the reference that blocked the delete.
    assertTrue(shown.toString(), shown.toString().contains(ViewHelper.getTranslation(InventoryPropertyKeys.STORAGE_RULE_ID_REFERENCED, "T94 RULE 1", "T94L")));
    // Rules 0 and 1 must still be found after the delete, and rule 2 must be gone; id is final so
    // the lambda can capture it.
    for (int i = 0; i < rules.length; i++) {
      final String id = "T94 RULE " + i;
      assertEquals(id, i < 2, new PersistenceTemplate<StorageRule>(_uc).invokeCallable(() -> StorageRule.findStorageRule(id)).getResult() != null);
    }
  }
}
