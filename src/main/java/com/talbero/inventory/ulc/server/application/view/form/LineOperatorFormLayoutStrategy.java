/*
 * Builds the line operator form as a top block of identity, flag and contact fields above a strip
 * of tabs holding related tables and rule panes, taking every widget from the map passed to
 * safeLayout. The top block places fields alternately in a left and a right column. It adds the
 * hazardous carrier certificate number only when the current request's metafield dictionary knows
 * that field and it is not hidden, and ends with notes spanning both columns. Ten boolean flags,
 * all true by default and set through public setters, decide which tabs appear and whether three
 * rule panes can be edited. They are read during layout, so they must be set before safeLayout
 * runs.
 */
package com.talbero.inventory.ulc.server.application.view.form;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.api.ArgoCompoundField;
import com.talbero.framework.metafields.IMetafieldDictionary;
import com.talbero.framework.metafields.Metafield;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.panel.AbstractLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.MultipleFieldLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.SingleFieldLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TabLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TabPanel;
import com.talbero.framework.ulc.server.application.view.panel.TopBottomLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TwoColumnMultipleFieldLayoutPanel;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryPropertyKeys;
import com.ulcjava.base.application.ULCComponent;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class LineOperatorFormLayoutStrategy extends NullSafeLayoutStrategy {

  /**
   * Stacks the field block from createTopPanel above the tab strip from createTabPanel, both
   * reading from the same widget map, and returns the combined panel's component rather than the
   * panel wrapper.
   */
  protected ULCComponent safeLayout(Map inOrderedFormWidgets) {
    TopBottomLayoutPanel panel = new TopBottomLayoutPanel();
    panel.setTopPanel(createTopPanel(inOrderedFormWidgets));
    panel.setBottomPanel(createTabPanel(inOrderedFormWidgets));
    return panel.getComponent();
  }


  /**
   * Fields go in left/right pairs, giving rows such as ID beside business unit, name beside credit
   * status and SCAC beside BIC; the call order sets the on-screen order within each column.
   */
  private AbstractLayoutPanel createTopPanel(Map inWidgets) {
    TwoColumnMultipleFieldLayoutPanel panel = new TwoColumnMultipleFieldLayoutPanel(inWidgets);
    panel.setTitle(ArgoPropertyKeys.LINE_OP_INFO_TITLE);
    panel.addLeftFieldAndLabel(ArgoRefField.BZU_ID);
    panel.addRightFieldAndLabel(ArgoRefField.BZU_BIZU);
    panel.addLeftFieldAndLabel(ArgoRefField.BZU_NAME);
    panel.addRightFieldAndLabel(ArgoRefField.BZU_CREDIT_STATUS);

    panel.addLeftFieldAndLabel(ArgoRefField.BZU_SCAC);
    panel.addRightFieldAndLabel(ArgoRefField.BZU_BIC);

    panel.addLeftFieldAndLabel(ArgoRefField.BZU_IS_EQ_OPERATOR);
    panel.addRightFieldAndLabel(ArgoRefField.BZU_IS_EQ_OWNER);
    panel.addLeftFieldAndLabel(ArgoRefField.BZU_PER_UNIT_GUARANTEE_LIMIT);
    panel.addRightFieldAndLabel(ArgoCompoundField.BZU_CT_EMAIL);

    panel.addLeftFieldAndLabel(ArgoCompoundField.BZU_CT_NAME);
    panel.addRightFieldAndLabel(ArgoCompoundField.BZU_CT_ADDR1);

    panel.addLeftFieldAndLabel(ArgoCompoundField.BZU_CT_ADDR2);
    panel.addRightFieldAndLabel(ArgoCompoundField.BZU_CT_ADDR3);

    panel.addLeftFieldAndLabel(ArgoCompoundField.BZU_CT_CITY);
    panel.addRightFieldAndLabel(ArgoCompoundField.BZU_CT_COUNTRY);

    panel.addLeftFieldAndLabel(ArgoCompoundField.BZU_CT_STATE);
    panel.addRightFieldAndLabel(ArgoCompoundField.BZU_CT_MAIL_CODE);

    panel.addLeftFieldAndLabel(ArgoCompoundField.BZU_CT_TEL);
    panel.addRightFieldAndLabel(ArgoCompoundField.BZU_CT_FAX);

    panel.addLeftFieldAndLabel(ArgoCompoundField.BZU_CT_SMS);
    panel.addRightFieldAndLabel(ArgoCompoundField.BZU_CT_WEBSITE);

    // The dictionary is fetched from the current request context on every layout, so whether the
    // certificate row appears follows the field's state at the moment the form is built.
    IMetafieldDictionary iMetafieldDictionary = UlcRequestContextFactory.currentUlcRequestContext().getIMetafieldDictionary();
    Metafield metafield = iMetafieldDictionary.findMetafield(ArgoRefField.LINEOP_D_O_T_HAZ_CARRIER_CERT_NBR);
    // A null lookup result or a hidden metafield skips the row with no replacement, so the left
    // column simply ends one field earlier.
    if (metafield != null && !metafield.isHidden()) {
        panel.addLeftFieldAndLabel(ArgoRefField.LINEOP_D_O_T_HAZ_CARRIER_CERT_NBR);
    }

    // Notes is added last and spans both columns, so it sits below every paired row, including the
    // optional certificate field.
    panel.addSpanBothColumnsFieldAndLabel(ArgoRefField.BZU_NOTES);

    return panel;
  }

  /**
   * Tabs are added in a fixed order: agents, shipping line details, storage rules, power rules,
   * POD rule, trucking company, gate restrictions. Each is added only when its allowed flag is
   * true, so with the storage and power flags false the strip holds five tabs. If every flag is
   * false, the tab layout is returned with no tabs at all.
   */
  private AbstractLayoutPanel createTabPanel(Map inWidgets) {
    TabLayoutPanel panel = new TabLayoutPanel();
    if (_agentsTabAllowed) {
      panel.addTab(new TabPanel(ArgoPropertyKeys.AGENT_TITLE, createLineAgentPane(inWidgets)));
    }
    if (_bookingRulesTabAllowed) {
      // The shipping line details tab is built by createLineRulesPane and is gated by the booking
      // rules flag.
      panel.addTab(new TabPanel(InventoryPropertyKeys.SHIPPING_LINE_DETAILS, createLineRulesPane(inWidgets)));
    }
    if (_storageRulesTabAllowed) {
      panel.addTab(new TabPanel(InventoryPropertyKeys.SHIPPING_STORAGE_RULES, createStorageRulesPane(inWidgets)));
    }
    if (_powerRulesTabAllowed) {
      panel.addTab(new TabPanel(InventoryPropertyKeys.SHIPPING_POWER_RULES, createPowerRulesPane(inWidgets)));
    }
    if (_podRuleTabAllowed) {
      panel.addTab(new TabPanel(ArgoPropertyKeys.PODRULE_TITLE, createPodrulePane(inWidgets)));
    }
    if (_truckCoTabTabAllowed) {
      panel.addTab(new TabPanel(ArgoPropertyKeys.ARGO_TRUCKING_COMPANY_TITLE, createTruckingCompanyPane(inWidgets)));
    }
    if (_gateRestTabAllowed) {
      panel.addTab(new TabPanel(ArgoPropertyKeys.GATE_RESTRICTIONS, createGateRestrictionsPane(inWidgets)));
    }
    return panel;
  }

  /**
   * Each of the gate restriction, agent, POD rule and trucking company panes holds one unlabelled
   * table widget, looked up in the widget map by its table key.
   */
  private AbstractLayoutPanel createGateRestrictionsPane(Map inWidgets) {
    SingleFieldLayoutPanel panel = new SingleFieldLayoutPanel(inWidgets);
    panel.setFieldWithoutLabel(ArgoBizMetafield.GATE_RESTRICT_TABLE_KEY);
    return panel;
  }

  private AbstractLayoutPanel createLineAgentPane(Map inWidgets) {
    SingleFieldLayoutPanel panel = new SingleFieldLayoutPanel(inWidgets);
    panel.setFieldWithoutLabel(ArgoBizMetafield.REP_AGENT_TABLE_KEY);
    return panel;
  }

  private AbstractLayoutPanel createPodrulePane(Map inWidgets) {
    SingleFieldLayoutPanel panel = new SingleFieldLayoutPanel(inWidgets);
    panel.setFieldWithoutLabel(ArgoBizMetafield.PODRULE_TABLE_KEY);
    return panel;
  }

  private AbstractLayoutPanel createTruckingCompanyPane(Map inWidgets) {
    SingleFieldLayoutPanel panel = new SingleFieldLayoutPanel(inWidgets);
    panel.setFieldWithoutLabel(ArgoBizMetafield.LINEOP_TRUCKING_COMPANY_TABLE_KEY);
    return panel;
  }

  /**
   * Adds ten labelled booking and order rule fields. When _bookingRulesEnabled is false, the pane
   * is still built and shown, but its component is disabled through ViewHelper, so the values stay
   * visible and cannot be changed.
   */
  @Nullable
  private AbstractLayoutPanel createLineRulesPane(Map inWidgets) {
    MultipleFieldLayoutPanel panel = new MultipleFieldLayoutPanel(inWidgets);
    panel.addFieldAndLabel(ArgoRefField.LINEOP_BKG_UNIQUE);
    panel.addFieldAndLabel(ArgoRefField.LINEOP_IS_ORDER_NBR_UNIQUE);
    panel.addFieldAndLabel(ArgoRefField.LINEOP_BKG_ADHOC);
    panel.addFieldAndLabel(ArgoRefField.LINEOP_BKG_IS_NOT_VALIDATED);
    panel.addFieldAndLabel(ArgoRefField.LINEOP_USE_PIN_NBR);
    panel.addFieldAndLabel(ArgoRefField.LINEOP_GEN_PIN_NBR);
    panel.addFieldAndLabel(ArgoRefField.LINEOP_ROLL_LATE_CTR);
    panel.addFieldAndLabel(ArgoRefField.LINEOP_ORDER_ITEM_NOT_UNIQUE);
    panel.addFieldAndLabel(ArgoRefField.LINEOP_BKG_USAGE);
    panel.addFieldAndLabel(ArgoRefField.LINEOP_BKG_ROLL);

    // This flag matters only when the tab is allowed, because this method runs only from
    // createTabPanel when _bookingRulesTabAllowed is true.
    if (!_bookingRulesEnabled) {
      ViewHelper.setEnabled(panel.getComponent(), false);
    }
    return panel;
  }

  @Nullable
  private AbstractLayoutPanel createStorageRulesPane(Map inWidgets) {
    SingleFieldLayoutPanel panel = new SingleFieldLayoutPanel(inWidgets);
    panel.setFieldWithoutLabel(InventoryBizMetafield.LINE_STORAGE_RULE_DTO);
    if (!_storageRulesEnabled) {
      ViewHelper.setEnabled(panel.getComponent(), false);
    }
    return panel;
  }

  @Nullable
  private AbstractLayoutPanel createPowerRulesPane(Map inWidgets) {
    SingleFieldLayoutPanel panel = new SingleFieldLayoutPanel(inWidgets);
    panel.setFieldWithoutLabel(InventoryBizMetafield.LINE_POWER_RULE_DTO);
    if (!_powerRulesEnabled) {
      ViewHelper.setEnabled(panel.getComponent(), false);
    }
    return panel;
  }

  /**
   * The allowed setters decide whether a tab exists at all, while the setIsEnabled setters below
   * only disable a tab that is shown; both must be called before safeLayout to take effect.
   */
  public void setIsAllowedBookingRulesTab(boolean inIsAllowed) {
    _bookingRulesTabAllowed = inIsAllowed;
  }

  public void setIsAllowedStorageRulesTab(boolean inIsAllowed) {
    _storageRulesTabAllowed = inIsAllowed;
  }

  public void setIsAllowedPowerRulesTab(boolean inIsAllowed) {
    _powerRulesTabAllowed = inIsAllowed;
  }

  /**
   * Gates the POD rule tab in the same way as the other allowed flags.
   */
  public void setIsAllowedPodRule(boolean inIsAllowed) {
    _podRuleTabAllowed = inIsAllowed;
  }
  public void setIsAllowedTruckingCompanyTab(boolean inIsAllowed) {
    _truckCoTabTabAllowed = inIsAllowed;
  }

  public void setIsAllowedGateRestrictionsTab(boolean inIsAllowed) {
    _gateRestTabAllowed = inIsAllowed;
  }

  public void setIsAllowedAgentsTab(boolean inIsAllowed) {
    _agentsTabAllowed = inIsAllowed;
  }

  /**
   * Disables, rather than removes, the booking rules pane; it has no effect once
   * setIsAllowedBookingRulesTab(false) has removed that tab.
   */
  public void setIsEnabledBookingRulesTab(boolean inIsEnabled) {
    _bookingRulesEnabled = inIsEnabled;
  }

  public void setIsEnabledStorageRulesTab(boolean inIsEnabled) {
    _storageRulesEnabled = inIsEnabled;
  }

  public void setIsEnabledPowerRulesTab(boolean inIsEnabled) {
    _powerRulesEnabled = inIsEnabled;
  }

  /**
   * Every flag starts true, so a strategy used without calling any setter shows all seven tabs
   * with every rule pane enabled.
   */
  private boolean _bookingRulesTabAllowed = true;
  private boolean _storageRulesTabAllowed = true;
  private boolean _powerRulesTabAllowed = true;
  private boolean _podRuleTabAllowed = true;
  private boolean _truckCoTabTabAllowed = true;
  private boolean _gateRestTabAllowed = true;
  private boolean _agentsTabAllowed = true;
  private boolean _bookingRulesEnabled = true;
  private boolean _storageRulesEnabled = true;
  private boolean _powerRulesEnabled = true;
}
