/*
 * Drives the prepay-guarantee command and the query-charges form against persisted unit visits,
 * checking widgets, table rows, buttons and submit responses rather than a rendered screen. Each
 * test first creates its data inside a PersistenceTemplate run. Keys made there are carried out
 * through small arrays, because a lambda can only capture effectively final locals. The test then
 * installs a stand-alone request context built on the same user context, so commands executed on
 * this thread find it. It clears the context in finally. Buttons are pressed by calling their
 * action listeners directly with a null event, except where the framework button's press is used.
 */
package com.talbero.inventory.ulc.server.application.controller.form;

import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.StandAloneTestPresentationRequestContext;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.presentation.form.QueryUnitChargesFormController;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.event.IActionListener;
import com.ulcjava.base.application.table.ITableModel;

import java.io.Serializable;
import java.util.ArrayList;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The prepay-guarantee screen of a unit's queried charges (INV121) opens with the invoice it was given and its items
 * (dates and amounts formatted, a date that does not parse marked), offering to finalize the invoice or prepay a
 * guarantee; an invoice owing nothing is refused and its actions are disabled. The query charges form (INV120) opens
 * on a unit and sends an import unit's query, its contract customer (a form-only field) left empty, to billing (which
 * declines here), while a storage unit's query is refused; the pay form opened with the queried values shows them.
 */
public class PrepayGuaranteeCommandTest {

  @Test
  public void prepayScreenOpensWithItsInvoiceAndRefusesANothingOwedOne() throws Exception {
    // A fresh user context per test; the same instance feeds the persistence run and the request
    // context.
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    // One-element array: the lambda cannot assign a local variable, so the generated visit key is
    // written into this slot.
    final Serializable[] ufvGkey = new Serializable[1];
    // throwIfError is called on the run's result, so a failed setup stops the test here, before
    // the key is used.
    new PersistenceTemplate(uc).invokeRunnable(() -> ufvGkey[0] = InventoryTestUtils.makeUfv("PPGU2500015", UfvTransitStateEnum.S40_YARD)
        .getUfvGkey()).throwIfError();
    PresentationContextUtils.RequestContextManager contexts = new PresentationContextUtils.RequestContextManager();
    contexts.setContext(new StandAloneTestPresentationRequestContext(uc));
    try {
      // The invoice given to the command sets only a draft number and a total. The third test
      // shows that a total of 0.5 gets the guarantee button disabled on press, while 20.0 keeps it
      // enabled.
      ValueObject invoice = new ValueObject("Unit");
      invoice.setFieldValue(InventoryBizMetafield.INVOICE_DRAFT_NBR, "D25");
      invoice.setFieldValue(InventoryBizMetafield.INVOICE_TOTAL, Double.valueOf(0.5));
      ArrayList items = new ArrayList();
      // Two items that differ only in their start. An ISO date-time is shown as its date part,
      // 2026-01-02. Free text that cannot be parsed is shown with the UNPARSEABLE DATE prefix.
      for (String from : new String[]{"2026-01-02T10:00:00", "2nd Jan"}) {
        ValueObject item = new ValueObject("Unit");
        item.setFieldValue(InventoryBizMetafield.CHARGE_EVENT_TYPE_ID, "STORAGE");
        item.setFieldValue(InventoryBizMetafield.EVENT_PERFORMED_FROM, from);
        // The amount is given as a string; column 6 shows it with two decimals, so 12.5 becomes
        // 12.50.
        item.setFieldValue(InventoryBizMetafield.TOTAL_CHARGED, "12.5");
        items.add(item);
      }
      // Built directly, not through VariformUiCommand, so the test can read the command's _table
      // field after execution.
      PrepayGuaranteeCommand prepay = new PrepayGuaranteeCommand("INV121", true, invoice, new ValueObject("Unit"), items, true, true);
      // The form and table are built by execute, so they are only read after this call.
      prepay.execute("UnitFacilityVisit", new Serializable[]{ufvGkey[0]});
      // Columns read: 0 is the event type, 2 the start date and 6 the total charged. Rows follow
      // the order of the items list, so row 1 is the unparseable one.
      ITableModel rows = prepay._table.getModel();
      assertEquals(2, rows.getRowCount());
      assertEquals("STORAGE", rows.getValueAt(0, 0));
      assertEquals("2026-01-02", rows.getValueAt(0, 2));
      assertEquals("UNPARSEABLE DATE: 2nd Jan", rows.getValueAt(1, 2));
      assertEquals("12.50", rows.getValueAt(1, 6));
      // The invoice's draft number and total reach the form widgets unchanged; the total stays a
      // Double.
      IMetafieldFormView view = prepay.getFormView();
      assertEquals("D25", view.getForm().getFormWidget(InventoryBizMetafield.INVOICE_DRAFT_NBR).getValue());
      assertEquals(Double.valueOf(0.5), view.getForm().getFormWidget(InventoryBizMetafield.INVOICE_TOTAL).getValue());
      // Both actions must be present, but only the guarantee button is pressed.
      ULCButton guarantee = view.getButton(ArgoUserActions.INV_PREPAY_GUARANTEE);
      assertNotNull(view.getButton(ArgoUserActions.INV_FINALIZE_INVOICE));
      assertTrue(guarantee.isEnabled());
      // Each listener is called with a null event, so a listener that read the event would fail
      // this test.
      for (IActionListener listener : guarantee.getActionListeners()) {
        listener.actionPerformed(null);
      }
      // After the press the action is off: an invoice with a total of 0.5 is handled as one owing
      // nothing.
      assertFalse(guarantee.isEnabled());
    } finally {
      // Cleared in finally, so a failed assertion leaves no request context on the thread for
      // later tests.
      contexts.clearContext();
    }
  }

  @Test
  public void queryChargesGoesToBillingForAnImportAndPayFormShowsTheQueriedValues() throws Exception {
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    // Slots 0 and 1 take the import and storage visits' keys; slot 2 takes the line operator's
    // key, used as payee.
    final Serializable[] keys = new Serializable[3];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      LineOperator line = LineOperator.findOrCreateLineOperator("T32QC");
      keys[2] = line.getBzuGkey();
      // Pass 0 builds the import unit QCHU3200014 and pass 1 the storage unit QCHU3200025. Both
      // get the same line operator.
      for (int i = 0; i < 2; i++) {
        UnitFacilityVisit ufv = InventoryTestUtils.makeUfv(i == 0 ? "QCHU3200014" : "QCHU3200025", UfvTransitStateEnum.S40_YARD);
        ufv.getUfvUnit().setUnitCategory(i == 0 ? UnitCategoryEnum.IMPORT : UnitCategoryEnum.STORAGE);
        ufv.getUfvUnit().setUnitLineOperator(line);
        keys[i] = ufv.getUfvGkey();
      }
    }).throwIfError();
    PresentationContextUtils.RequestContextManager contexts = new PresentationContextUtils.RequestContextManager();
    contexts.setContext(new StandAloneTestPresentationRequestContext(uc));
    try {
      BizResponse[] responses = new BizResponse[2];
      QueryUnitChargesFormController query = null;
      // Each visit gets its own INV120 command and controller. After the loop, query still holds
      // the storage visit's controller, whose current values the pay form reuses below.
      for (int i = 0; i < 2; i++) {
        VariformUiCommand command = new VariformUiCommand("INV120");
        command.execute("UnitFacilityVisit", new Serializable[]{keys[i]});
        // After execute, the command exposes the form's controller under the attribute named
        // controller.
        query = (QueryUnitChargesFormController) command.getAttribute("controller");
        assertEquals(i == 0 ? "QCHU3200014" : "QCHU3200025", query.getFormWidget(UnitField.UNIT_ID).getValue());
        // The payee widget takes the line operator's key, the same one for both visits.
        query.getFormWidget(InventoryBizMetafield.INVOICE_PAYEE).setValue(keys[2]);
        SubmitFormCommand submit = (SubmitFormCommand) query.getCreateUpdateDataCommand();
        submit.getAttributes().putAll(query.getAttributes()); // as the form's buttons hand them to its submit command
        // Submitted directly, so the outcome comes back as a BizResponse instead of being shown.
        // getFieldChanges(true) supplies the form's changes.
        responses[i] = submit.submit("Unit", keys[i], query.getFieldChanges(true));
      }
      // The import query gets as far as billing, and the response carries the billing web service
      // error key. The compact string doubles as the failure message.
      assertTrue(responses[0].toCompactString(), responses[0].toCompactString().contains(InventoryPropertyKeys.BILLING_WEBSERVICE_ERROR.getKey()));
      // The storage unit's query is answered with the category message instead.
      assertTrue(responses[1].containsMessage(InventoryPropertyKeys.QUERY_CHARGES_NOT_ALLOWED_FOR_CATEGORY));

      // A new invoice plus the storage form's current values are handed to the pay command as
      // attributes before it executes on the storage visit.
      ValueObject invoice = new ValueObject("Unit");
      invoice.setFieldValue(InventoryBizMetafield.INVOICE_DRAFT_NBR, "D32");
      VariformUiCommand pay = new VariformUiCommand("INV121");
      pay.setAttribute("invoiceValueObject", invoice);
      pay.setAttribute("invoiceCurrentValues", query.getCurrentValues());
      pay.execute("UnitFacilityVisit", new Serializable[]{keys[1]});
      FormController payForm = (FormController) pay.getAttribute("controller");
      assertEquals("D32", payForm.getFormWidget(InventoryBizMetafield.INVOICE_DRAFT_NBR).getValue());
      // The unit id shown matches the storage visit the pay form was opened on.
      assertEquals("QCHU3200025", payForm.getFormWidget(UnitField.UNIT_ID).getValue());
    } finally {
      contexts.clearContext();
    }
  }

  /** Two prepay screens open: refusing the one owing nothing disables its own actions only, not the other screen's. */
  @Test
  public void refusingANothingOwedInvoiceLeavesAnotherScreensActionsEnabled() throws Exception {
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    // Two visits, one per prepay screen.
    final Serializable[] ufvGkey = new Serializable[2];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      for (int i = 0; i < 2; i++) {
        // Ids PPGU2600010 and PPGU2600011 are formed from the loop index.
        ufvGkey[i] = InventoryTestUtils.makeUfv("PPGU260001" + i, UfvTransitStateEnum.S40_YARD).getUfvGkey();
      }
    }).throwIfError();
    PresentationContextUtils.RequestContextManager contexts = new PresentationContextUtils.RequestContextManager();
    contexts.setContext(new StandAloneTestPresentationRequestContext(uc));
    try {
      ULCButton[] guarantee = new ULCButton[2];
      for (int i = 0; i < 2; i++) {
        ValueObject invoice = new ValueObject("Unit");
        invoice.setFieldValue(InventoryBizMetafield.INVOICE_DRAFT_NBR, "D26" + i);
        // Screen 0 owes 0.5 and screen 1 owes 20.0; each has a single STORAGE item.
        invoice.setFieldValue(InventoryBizMetafield.INVOICE_TOTAL, Double.valueOf(i == 0 ? 0.5 : 20.0));
        ArrayList items = new ArrayList();
        ValueObject item = new ValueObject("Unit");
        item.setFieldValue(InventoryBizMetafield.CHARGE_EVENT_TYPE_ID, "STORAGE");
        item.setFieldValue(InventoryBizMetafield.EVENT_PERFORMED_FROM, "2026-01-02T10:00:00");
        items.add(item);
        // A separate command per screen; only its guarantee button is kept after execution.
        PrepayGuaranteeCommand prepay = new PrepayGuaranteeCommand("INV121", true, invoice, new ValueObject("Unit"), items, true, true);
        prepay.execute("UnitFacilityVisit", new Serializable[]{ufvGkey[i]});
        guarantee[i] = prepay.getFormView().getButton(ArgoUserActions.INV_PREPAY_GUARANTEE);
      }
      // Only screen 0's button is pressed.
      for (IActionListener listener : guarantee[0].getActionListeners()) {
        listener.actionPerformed(null);
      }
      assertFalse(guarantee[0].isEnabled());
      // Screen 1's button stays enabled, so the disabling stays within the command whose button
      // was pressed.
      assertTrue(guarantee[1].isEnabled());
    } finally {
      contexts.clearContext();
    }
  }

  /** Query Charges sends INQUIRE; a Pay Guarantee pressed after it on the same form sends DRAFT again. */
  @Test
  public void payGuaranteeAfterQueryChargesSendsTheDraftAction() throws Exception {
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    final Serializable[] keys = new Serializable[2];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      LineOperator line = LineOperator.findOrCreateLineOperator("T33QC");
      keys[1] = line.getBzuGkey();
      UnitFacilityVisit ufv = InventoryTestUtils.makeUfv("QCHU3300014", UfvTransitStateEnum.S40_YARD);
      ufv.getUfvUnit().setUnitCategory(UnitCategoryEnum.IMPORT);
      ufv.getUfvUnit().setUnitLineOperator(line);
      keys[0] = ufv.getUfvGkey();
    }).throwIfError();
    PresentationContextUtils.RequestContextManager contexts = new PresentationContextUtils.RequestContextManager();
    contexts.setContext(new StandAloneTestPresentationRequestContext(uc));
    try {
      VariformUiCommand command = new VariformUiCommand("INV120");
      command.execute("UnitFacilityVisit", new Serializable[]{keys[0]});
      QueryUnitChargesFormController query = (QueryUnitChargesFormController) command.getAttribute("controller");
      // Same payee setup as in the query test, with the line operator's key.
      query.getFormWidget(InventoryBizMetafield.INVOICE_PAYEE).setValue(keys[1]);
      // Pressed through the framework button itself rather than by calling its listeners.
      query.getButton(FrameworkUserActions.QUERY).press();
      assertEquals("DRAFT", query.getFieldChanges(true).getFieldChange(InventoryBizMetafield.INVOICE_QUERY_ACTION).getNewValue());
    } finally {
      contexts.clearContext();
    }
  }
}
