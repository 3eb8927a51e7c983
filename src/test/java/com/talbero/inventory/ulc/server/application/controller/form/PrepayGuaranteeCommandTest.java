package com.talbero.inventory.ulc.server.application.controller.form;

import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.StandAloneTestPresentationRequestContext;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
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
 * guarantee; an invoice owing nothing is refused and its actions are disabled.
 */
public class PrepayGuaranteeCommandTest {

  @Test
  public void prepayScreenOpensWithItsInvoiceAndRefusesANothingOwedOne() throws Exception {
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    final Serializable[] ufvGkey = new Serializable[1];
    new PersistenceTemplate(uc).invokeRunnable(() -> ufvGkey[0] = InventoryTestUtils.makeUfv("PPGU2500015", UfvTransitStateEnum.S40_YARD)
        .getUfvGkey()).throwIfError();
    PresentationContextUtils.RequestContextManager contexts = new PresentationContextUtils.RequestContextManager();
    contexts.setContext(new StandAloneTestPresentationRequestContext(uc));
    try {
      ValueObject invoice = new ValueObject("Unit");
      invoice.setFieldValue(InventoryBizMetafield.INVOICE_DRAFT_NBR, "D25");
      invoice.setFieldValue(InventoryBizMetafield.INVOICE_TOTAL, Double.valueOf(0.5));
      ArrayList items = new ArrayList();
      for (String from : new String[]{"2026-01-02T10:00:00", "2nd Jan"}) {
        ValueObject item = new ValueObject("Unit");
        item.setFieldValue(InventoryBizMetafield.CHARGE_EVENT_TYPE_ID, "STORAGE");
        item.setFieldValue(InventoryBizMetafield.EVENT_PERFORMED_FROM, from);
        item.setFieldValue(InventoryBizMetafield.TOTAL_CHARGED, "12.5");
        items.add(item);
      }
      PrepayGuaranteeCommand prepay = new PrepayGuaranteeCommand("INV121", true, invoice, new ValueObject("Unit"), items, true, true);
      prepay.execute("UnitFacilityVisit", new Serializable[]{ufvGkey[0]});
      ITableModel rows = prepay._table.getModel();
      assertEquals(2, rows.getRowCount());
      assertEquals("STORAGE", rows.getValueAt(0, 0));
      assertEquals("2026-01-02", rows.getValueAt(0, 2));
      assertEquals("UNPARSEABLE DATE: 2nd Jan", rows.getValueAt(1, 2));
      assertEquals("12.50", rows.getValueAt(1, 6));
      IMetafieldFormView view = prepay.getFormView();
      assertEquals("D25", view.getForm().getFormWidget(InventoryBizMetafield.INVOICE_DRAFT_NBR).getValue());
      assertEquals(Double.valueOf(0.5), view.getForm().getFormWidget(InventoryBizMetafield.INVOICE_TOTAL).getValue());
      ULCButton guarantee = view.getButton(ArgoUserActions.INV_PREPAY_GUARANTEE);
      assertNotNull(view.getButton(ArgoUserActions.INV_FINALIZE_INVOICE));
      assertTrue(guarantee.isEnabled());
      for (IActionListener listener : guarantee.getActionListeners()) {
        listener.actionPerformed(null);
      }
      assertFalse(guarantee.isEnabled());
    } finally {
      contexts.clearContext();
    }
  }
}
