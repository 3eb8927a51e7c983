/*
 * Checks the prepay-guarantee form through its real command, with no browser. Each test first
 * saves a customer and storage charges on a yard unit in one persistence run. It then installs a
 * standalone request context and builds invoice item rows in text. It opens the form, checks that
 * the customer widget holds the payee and fires the OK button's click listeners. Finally it reads
 * back the guarantees saved for each charge. The context is set before any form opens and cleared
 * in a finally block, so a failing form does not leave it behind for later tests.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.business.atoms.CreditStatusEnum;
import com.talbero.argo.business.atoms.GuaranteeTypeEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.extract.Guarantee;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.StandAloneTestPresentationRequestContext;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.GuaranteeManager;
import com.talbero.inventory.business.units.InventoryTestUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Button;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The prepay-guarantee form of the pay-invoice screen (FORM_PAID_GUARANTEE, GuaranteeInvoiceController), opened as the screen
 * opens it: the customer is the invoice's payee; its OK records a PRE_PAY guarantee of that customer for each charge, with
 * the charge's days as the screen holds them, in text; a day that is no date is refused.
 */
public class GuaranteeInvoiceControllerTest {

  @Test
  public void prepayRecordsAGuaranteeWithTheDaysOfEachCharge() throws Exception {
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    final LineOperator[] customer = new LineOperator[1];
    final ChargeableUnitEvent[] cues = new ChargeableUnitEvent[3];
    // Locals are one-element arrays because the lambda may only capture effectively final
    // variables; the runnable fills them, and throwIfError rethrows any failure before the form is
    // used.
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      customer[0] = LineOperator.findOrCreateLineOperator("T28OAC");
      customer[0].setBzuCreditStatus(CreditStatusEnum.OAC);
      Long ufvGkey = InventoryTestUtils.makeUfv("PPYU2800011", UfvTransitStateEnum.S40_YARD).getUfvGkey();
      // Each of the three storage charges on the same visit is later offered in exactly one prepay
      // row, so each can be checked separately.
      for (int i = 0; i < cues.length; i++) {
        cues[i] = new ChargeableUnitEvent();
        cues[i].setBexuEventType(GuaranteeManager.STORAGE);
        cues[i].setBexuUfvGkey(ufvGkey);
        HibernateApi.getInstance().save(cues[i]);
      }
    }).throwIfError();
    PresentationContextUtils.RequestContextManager contexts = new PresentationContextUtils.RequestContextManager();
    StandAloneTestPresentationRequestContext context = new StandAloneTestPresentationRequestContext(uc);
    contexts.setContext(context);
    try {
      // The first charge carries date-time text and the second date-only text, so both forms of
      // day must be accepted and parsed.
      prepay(context, customer[0], charge(cues[0], "2026-12-01T00:00:00", "2026-12-03T00:00:00"), charge(cues[1], "2026-12-05", "2026-12-06"));
      // This charge goes through its own OK because its end day is no valid date; the test expects
      // no guarantee for it, without mixing it with the accepted rows.
      prepay(context, customer[0], charge(cues[2], "2026-12-01T00:00:00", "2026-13-45"));
    } finally {
      contexts.clearContext();
    }
    // get(0) throws if nothing was saved for the charge, so an empty result fails the test here.
    Guarantee first = guaranteesOf(cues[0]).get(0);
    assertEquals(GuaranteeTypeEnum.PRE_PAY, first.getGnteGuaranteeType());
    assertEquals(customer[0], first.getGnteGuaranteeCustomer());
    // The expected days come from the same XmlUtil parse of the same text, so the assertions
    // compare parsed values, not strings.
    assertEquals(XmlUtil.toDate("2026-12-01T00:00:00", null), first.getGnteGuaranteeStartDay());
    assertEquals(XmlUtil.toDate("2026-12-03T00:00:00", null), first.getGnteGuaranteeEndDay());
    assertEquals(XmlUtil.toDate("2026-12-06", null), guaranteesOf(cues[1]).get(0).getGnteGuaranteeEndDay());
    assertTrue(guaranteesOf(cues[2]).isEmpty());
  }

  /** Two storage periods of one charge that do not follow on each other are both recorded, as two guarantees. */
  @Test
  public void prepayRecordsEachOfTwoSeparatePeriodsOfOneCharge() throws Exception {
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    final LineOperator[] customer = new LineOperator[1];
    final ChargeableUnitEvent[] cue = new ChargeableUnitEvent[1];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      customer[0] = LineOperator.findOrCreateLineOperator("T28OAC");
      customer[0].setBzuCreditStatus(CreditStatusEnum.OAC);
      cue[0] = new ChargeableUnitEvent();
      cue[0].setBexuEventType(GuaranteeManager.STORAGE);
      cue[0].setBexuUfvGkey(InventoryTestUtils.makeUfv("PPYU2800027", UfvTransitStateEnum.S40_YARD).getUfvGkey());
      HibernateApi.getInstance().save(cue[0]);
    }).throwIfError();
    PresentationContextUtils.RequestContextManager contexts = new PresentationContextUtils.RequestContextManager();
    StandAloneTestPresentationRequestContext context = new StandAloneTestPresentationRequestContext(uc);
    contexts.setContext(context);
    try {
      // Both rows name the same charge with a gap between the periods, so a count of 2 shows the
      // second period was not merged into or dropped for the first.
      prepay(context, customer[0], charge(cue[0], "2026-12-01T00:00:00", "2026-12-03T00:00:00"), charge(cue[0], "2026-12-10T00:00:00", "2026-12-12T00:00:00"));
    } finally {
      contexts.clearContext();
    }
    assertEquals(2, guaranteesOf(cue[0]).size());
  }

  /** The charge as a row of the invoice items table, its values in text. */
  private static ValueObject charge(ChargeableUnitEvent inCue, String inStartDay, String inEndDay) {
    ValueObject row = new ValueObject("Unit");
    // The row's extract gkey is text while gkey is the raw Long, matching how the items table
    // holds these fields.
    row.setFieldValue(MetafieldIdFactory.valueOf("chargeEntityId"), "PPYU2800011");
    row.setFieldValue(MetafieldIdFactory.valueOf("gkey"), inCue.getBexuGkey());
    row.setFieldValue(InventoryBizMetafield.EXTRACT_GKEY, String.valueOf(inCue.getBexuGkey()));
    row.setFieldValue(InventoryBizMetafield.CHARGE_EVENT_TYPE_ID, GuaranteeManager.STORAGE);
    row.setFieldValue(InventoryBizMetafield.TOTAL_CHARGED, "75.0");
    row.setFieldValue(ArgoExtractField.GNTE_GUARANTEE_START_DAY, inStartDay);
    row.setFieldValue(ArgoExtractField.GNTE_GUARANTEE_END_DAY, inEndDay);
    row.setFieldValue(ArgoExtractField.GNTE_QUANTITY, "3.0");
    return row;
  }

  /** Opens the form on the invoice's items and presses OK, as the pay-invoice screen's prepay button and the user do. */
  private static void prepay(StandAloneTestPresentationRequestContext inContext, LineOperator inPayee, ValueObject... inItems) throws Exception {
    // Invoice items reach the form through a request-context attribute, while the payee goes in
    // the command's parameter map.
    inContext.setAttribute("invoiceItemValueObject", Arrays.asList(inItems));
    VariformUiCommand command = new VariformUiCommand("FORM_PAID_GUARANTEE");
    command.execute(Collections.<String, Object>singletonMap("invoicePayeeGkey", inPayee.getBzuGkey()));
    FormController form = (FormController) command.getAttribute("controller");
    // The customer widget must already hold the payee's gkey before OK, since the guarantee takes
    // its customer from the form.
    assertEquals(inPayee.getBzuGkey(), form.getFormWidget(ArgoExtractField.GNTE_GUARANTEE_CUSTOMER).getValue());
    // OK is pressed by calling every onClick listener of the underlying ZK button directly; the
    // unchecked cast is needed because the listeners come back typed with a wildcard.
    Button ok = (Button) form.getButton(FrameworkUserActions.EXECUTE).getAdapterButton();
    for (EventListener<? extends Event> listener : ok.getEventListeners("onClick")) {
      ((EventListener<Event>) listener).onEvent(new Event("onClick", ok));
    }
    // The form is disposed after each use, so a second prepay in the same test opens a fresh form.
    form.dispose();
  }

  /**
   * Guarantees are matched to a charge by their applied-to primary key equal to its gkey; the list
   * is empty when none was recorded.
   */
  private static List<Guarantee> guaranteesOf(ChargeableUnitEvent inCue) {
    return HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("Guarantee")
        .addDqPredicate(PredicateFactory.eq(ArgoExtractField.GNTE_APPLIED_TO_PRIMARY_KEY, inCue.getBexuGkey())));
  }
}
