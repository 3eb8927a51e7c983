/*
 * Checks the guarantee and waiver forms in two hosts. The desktop commands are driven through
 * their form view and its action listeners. The web forms are reached through the unit query
 * table's actions and pressed through the ZK button's onClick listeners. Each test creates a yard
 * visit, chargeable events tied to it, and two line operators, only one of them set to OAC credit
 * status. It then opens a form, picks an event and a guarantor, and presses OK. The outcome is
 * read back as the Guarantee rows whose applied-to primary key equals the event key. Overloaded
 * fill and ok helpers serve the two form types.
 */
package com.talbero.inventory.ulc.server.application.controller.form;

import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.business.atoms.BillingExtractEntityEnum;
import com.talbero.argo.business.atoms.CreditStatusEnum;
import com.talbero.argo.business.atoms.GuaranteeOverrideTypeEnum;
import com.talbero.argo.business.atoms.GuaranteeTypeEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.extract.Guarantee;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.StandAloneTestPresentationRequestContext;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.ulc.server.application.controller.form.ShowUpdateFormCommand;
import com.talbero.framework.ulc.server.application.navigation.NavigationDefinitions;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.ulc.server.application.controller.table.UnitQueryTableViewController;
import com.talbero.inventory.ulc.server.application.navigation.InventoryNavigationNodes;
import com.ulcjava.base.application.event.IActionListener;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Button;

import static com.talbero.inventory.ulc.server.application.navigation.DesktopNavigationTest.lov;
import static org.junit.Assert.*;

/**
 * The desktop record-guarantee and record-waiver forms, opened on a unit visit as the host opens them (form id and
 * posting API), and the web forms the unit query's actions open: the unit id comes from the visit, the forms list the
 * visit's chargeable events (a STORAGE one picked needs its days), the event picked and
 * the unit become what the guarantee applies to, and OK records it through the form's API; a guarantor that is not on
 * account is refused.
 */
public class RecordGuaranteeAndWaiverFormsTest {

  /**
   * One manager per test instance: setUp installs a context and tearDown clears it, so each test
   * runs with its own user context.
   */
  private final PresentationContextUtils.RequestContextManager _contexts = new PresentationContextUtils.RequestContextManager();
  private UserContext _uc;

  @Before
  public void setUp() throws Exception {
    // A new user context per test, also used by the persistence runs and by the guarantee lookup.
    _uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    _contexts.setContext(new StandAloneTestPresentationRequestContext(_uc));
  }

  @After
  public void tearDown() {
    _contexts.clearContext();
  }

  @Test
  public void guaranteeAndWaiverAreRecordedForTheEventPicked() throws Exception {
    // Slots: 0 the visit, 1 and 2 the load and discharge events, 3 the OAC operator, 4 the
    // operator left as created. The STORAGE event's key is not kept.
    final Serializable[] keys = new Serializable[5];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      UnitFacilityVisit ufv = InventoryTestUtils.makeUfv("GNTU2500012", UfvTransitStateEnum.S40_YARD);
      keys[0] = ufv.getUfvGkey();
      keys[1] = event(ufv, "UNIT_LOAD");
      keys[2] = event(ufv, "UNIT_DISCH");
      // Created so that the event list holds three entries, including a STORAGE one.
      event(ufv, "STORAGE");
      LineOperator onAccount = LineOperator.findOrCreateLineOperator("GNT25OAC");
      // Only this operator is put on account; the GNT25CASH operator's status is not set here.
      onAccount.setBzuCreditStatus(CreditStatusEnum.OAC);
      keys[3] = onAccount.getBzuGkey();
      keys[4] = LineOperator.findOrCreateLineOperator("GNT25CASH").getBzuGkey();
    }).throwIfError();

    // The first attempt picks the load event with the operator that is not on account. OK is
    // pressed, yet no guarantee is found for the load event.
    ShowUpdateFormCommand refused = open(new RecordGuaranteeFormCommand("INV_FORM_RECORD_GUARANTEE", "invRecordGuaranteeForUfv"), keys[0]);
    fill(refused, keys[1], keys[4]).getFormWidget(ArgoExtractField.GNTE_GUARANTEE_AMOUNT).setValue(Double.valueOf(75));
    ok(refused);
    assertTrue(guarantees(keys[1]).isEmpty());

    // A fresh command for the next attempt, so nothing from the refused form is reused.
    ShowUpdateFormCommand guarantee = open(new RecordGuaranteeFormCommand("INV_FORM_RECORD_GUARANTEE", "invRecordGuaranteeForUfv"), keys[0]);
    IMetafieldForm guaranteeForm = guarantee.getFormView().getForm();
    assertEquals("GNTU2500012", guaranteeForm.getFormWidget(UnitField.UFV_UNIT_ID).getValue());
    // the visit's chargeable events: a STORAGE one picked needs its start day; the one picked is what the guarantee applies to
    Map<String, String> events = lov(guaranteeForm.getFormWidget(InventoryBizMetafield.EXTRACT_EVENT_TYPE));
    // Event types are listed in the order the events were created above.
    assertEquals(Arrays.asList("UNIT_LOAD", "UNIT_DISCH", "STORAGE"), Arrays.asList(events.keySet().toArray()));
    // Picking the STORAGE entry makes the start day required. fill then switches the pick to the
    // load event before OK.
    guaranteeForm.getFormWidget(InventoryBizMetafield.EXTRACT_EVENT_TYPE).setValue(events.get("STORAGE"), true);
    assertTrue(guaranteeForm.getFormWidget(ArgoExtractField.GNTE_GUARANTEE_START_DAY).isRequired());
    // The UNIT_LOAD entry is the event whose key is keys[1], which is why the lookup below by
    // keys[1] finds the guarantee.
    fill(guarantee, events.get("UNIT_LOAD"), keys[3]).getFormWidget(ArgoExtractField.GNTE_GUARANTEE_AMOUNT).setValue(Double.valueOf(75));
    ok(guarantee);
    List<Guarantee> recorded = guarantees(keys[1]);
    assertEquals(1, recorded.size());
    // An OAC guarantor gives an OAC guarantee. It applies to class INV with the unit id as natural
    // key, and the amount of 75 is kept as entered.
    assertEquals(GuaranteeTypeEnum.OAC, recorded.get(0).getGnteGuaranteeType());
    assertEquals(BillingExtractEntityEnum.INV, recorded.get(0).getGnteAppliedToClass());
    assertEquals("GNTU2500012", recorded.get(0).getGnteAppliedToNaturalKey());
    assertEquals(Double.valueOf(75), recorded.get(0).getGnteGuaranteeAmount());

    // The waiver goes on the discharge event with the OAC operator; the lookup afterwards goes by
    // the discharge event's key.
    ShowUpdateFormCommand waiver = open(new RecordWaiverFormCommand("INV_FORM_RECORD_WAIVER", "invRecordWaiverForUfv"), keys[0]);
    IMetafieldForm form = fill(waiver, keys[2], keys[3]);
    form.getFormWidget(ArgoExtractField.GNTE_OVERRIDE_VALUE_TYPE).setValue(GuaranteeOverrideTypeEnum.FREE_NOCHARGE, true);
    // The start and end days are both set to the current date.
    form.getFormWidget(ArgoExtractField.GNTE_GUARANTEE_START_DAY).setValue(new Date());
    form.getFormWidget(ArgoExtractField.GNTE_GUARANTEE_END_DAY).setValue(new Date());
    ok(waiver);
    recorded = guarantees(keys[2]);
    assertEquals(1, recorded.size());
    assertEquals(GuaranteeTypeEnum.WAIVER, recorded.get(0).getGnteGuaranteeType());
    assertEquals(GuaranteeOverrideTypeEnum.FREE_NOCHARGE, recorded.get(0).getGnteOverrideValueType());
  }

  /** The unit query's record-guarantee and record-waiver actions on two units open the web forms, which record for the first. */
  @Test
  public void unitActionsRecordGuaranteeAndWaiverThroughTheirForms() throws Exception {
    // Slots: 0 and 1 are two visits; 2 and 3 are the load and discharge events, both on the first
    // visit; 4 is the OAC operator; 5 is the operator left as created.
    final Serializable[] keys = new Serializable[6];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      UnitFacilityVisit ufv = InventoryTestUtils.makeUfv("GNTU3200013", UfvTransitStateEnum.S40_YARD);
      keys[0] = ufv.getUfvGkey();
      keys[1] = InventoryTestUtils.makeUfv("GNTU3200029", UfvTransitStateEnum.S40_YARD).getUfvGkey();
      keys[2] = event(ufv, "UNIT_LOAD");
      keys[3] = event(ufv, "UNIT_DISCH");
      LineOperator onAccount = LineOperator.findOrCreateLineOperator("GNT32OAC");
      onAccount.setBzuCreditStatus(CreditStatusEnum.OAC);
      keys[4] = onAccount.getBzuGkey();
      keys[5] = LineOperator.findOrCreateLineOperator("GNT32CASH").getBzuGkey();
    }).throwIfError();
    // The unit query is opened through navigation, and its controller supplies the action commands
    // used below.
    UnitQueryTableViewController units = (UnitQueryTableViewController) NavigationDefinitions.open(InventoryNavigationNodes.UnitQuery).getController();

    // Both visits are passed, and the form opened acts on keys[0], as its unit id and event list
    // show. The guarantor here is not on account, so nothing is stored.
    FormController refused = unitAction(units, ArgoUserActions.INV_RECORD_GUARANTEE, keys[0], keys[1]);
    fill(refused, keys[2], keys[5]).getFormWidget(ArgoExtractField.GNTE_GUARANTEE_AMOUNT).setValue(Double.valueOf(60));
    ok(refused);
    assertTrue(guarantees(keys[2]).isEmpty());

    FormController guarantee = unitAction(units, ArgoUserActions.INV_RECORD_GUARANTEE, keys[0], keys[1]);
    assertEquals("GNTU3200013", guarantee.getFormWidget(UnitField.UFV_UNIT_ID).getValue());
    // Only the first visit's two events are listed, in creation order.
    assertEquals(Arrays.asList("UNIT_LOAD", "UNIT_DISCH"), Arrays.asList(lov(guarantee.getFormWidget(InventoryBizMetafield.EXTRACT_EVENT_TYPE)).keySet().toArray()));
    fill(guarantee, keys[2], keys[4]).getFormWidget(ArgoExtractField.GNTE_GUARANTEE_AMOUNT).setValue(Double.valueOf(60));
    ok(guarantee);
    List<Guarantee> recorded = guarantees(keys[2]);
    assertEquals(1, recorded.size());
    assertEquals(GuaranteeTypeEnum.OAC, recorded.get(0).getGnteGuaranteeType());
    // The natural key is the first visit's unit id, not the second's.
    assertEquals("GNTU3200013", recorded.get(0).getGnteAppliedToNaturalKey());

    FormController waiver = unitAction(units, ArgoUserActions.INV_RECORD_WAIVER, keys[0], keys[1]);
    fill(waiver, keys[3], keys[4]).getFormWidget(ArgoExtractField.GNTE_OVERRIDE_VALUE_TYPE).setValue(GuaranteeOverrideTypeEnum.FREE_NOCHARGE);
    waiver.getFormWidget(ArgoExtractField.GNTE_GUARANTEE_START_DAY).setValue(new Date());
    waiver.getFormWidget(ArgoExtractField.GNTE_GUARANTEE_END_DAY).setValue(new Date());
    ok(waiver);
    recorded = guarantees(keys[3]);
    assertEquals(1, recorded.size());
    assertEquals(GuaranteeTypeEnum.WAIVER, recorded.get(0).getGnteGuaranteeType());
    assertEquals(GuaranteeOverrideTypeEnum.FREE_NOCHARGE, recorded.get(0).getGnteOverrideValueType());
  }

  /** Runs the unit query's action on the visits: the form it opens in a dialog. */
  private static FormController unitAction(UnitQueryTableViewController inUnits, UserAction inAction, Serializable... inUfvGkeys) {
    // The action's command runs on the given visit keys. The form is then taken as the last dialog
    // VariformUiCommand has recorded, so it must be read right after execute.
    inUnits.getCommand(inAction).execute("UnitFacilityVisit", inUfvGkeys);
    List<Object> dialogs = VariformUiCommand.getOpenedDialogs();
    return (FormController) dialogs.get(dialogs.size() - 1);
  }

  /**
   * Web-form fill: sets the event and the guarantor by key and returns the form, so the caller can
   * chain one more setting.
   */
  private static FormController fill(FormController inForm, Serializable inEventGkey, Serializable inCustomerGkey) {
    inForm.getFormWidget(InventoryBizMetafield.EXTRACT_EVENT_TYPE).setValue(inEventGkey);
    inForm.getFormWidget(ArgoExtractField.GNTE_GUARANTEE_CUSTOMER).setValue(inCustomerGkey);
    return inForm;
  }

  /** Presses the web form's OK button. */
  private static void ok(FormController inForm) throws Exception {
    // OK is pressed by taking the ZK button behind the framework button and firing an onClick
    // Event at each of its onClick listeners. The listeners are declared with a wildcard event
    // type, so each is cast to accept the plain Event built here.
    Button button = (Button) inForm.getButton(FrameworkUserActions.EXECUTE).getAdapterButton();
    for (EventListener<? extends Event> listener : button.getEventListeners("onClick")) {
      ((EventListener<Event>) listener).onEvent(new Event("onClick", button));
    }
  }

  private static Long event(UnitFacilityVisit inUfv, String inEventType) {
    // The event is created for the visit key with a null second argument, then given its type and
    // the unit id. Its generated key is what the guarantee lookups filter on.
    ChargeableUnitEvent cue = ChargeableUnitEvent.create(inUfv.getUfvGkey(), null);
    cue.setBexuEventType(inEventType);
    cue.setBexuEqId(inUfv.getUfvUnit().getUnitId());
    return cue.getBexuGkey();
  }

  /**
   * Executes on one visit and returns the same command, so its form view can be read.
   */
  private static ShowUpdateFormCommand open(ShowUpdateFormCommand inCommand, Serializable inUfvGkey) {
    inCommand.execute("UnitFacilityVisit", new Serializable[]{inUfvGkey});
    return inCommand;
  }

  /** Picks the event and the guarantor. */
  private static IMetafieldForm fill(ShowUpdateFormCommand inCommand, Serializable inEventGkey, Serializable inCustomerGkey) {
    // Desktop fill: the event is set with true as second argument, the guarantor without it.
    IMetafieldForm form = inCommand.getFormView().getForm();
    form.getFormWidget(InventoryBizMetafield.EXTRACT_EVENT_TYPE).setValue(inEventGkey, true);
    form.getFormWidget(ArgoExtractField.GNTE_GUARANTEE_CUSTOMER).setValue(inCustomerGkey);
    return form;
  }

  private static void ok(ShowUpdateFormCommand inCommand) {
    // Desktop OK: each listener of the EXECUTE button is called with a null event.
    for (IActionListener listener : inCommand.getFormView().getButton(FrameworkUserActions.EXECUTE).getActionListeners()) {
      listener.actionPerformed(null);
    }
  }

  /**
   * Reads in its own persistence run, matching Guarantee rows whose applied-to primary key equals
   * the event key. An empty list means nothing was recorded for that event.
   */
  private List<Guarantee> guarantees(Serializable inEventGkey) {
    return new PersistenceTemplate<List<Guarantee>>(_uc).invokeCallable(() -> (List<Guarantee>) HibernateApi.getInstance().findEntitiesByDomainQuery(
        QueryUtils.createDomainQuery("Guarantee").addDqPredicate(PredicateFactory.eq(ArgoExtractField.GNTE_APPLIED_TO_PRIMARY_KEY, inEventGkey)))).getResult();
  }
}
