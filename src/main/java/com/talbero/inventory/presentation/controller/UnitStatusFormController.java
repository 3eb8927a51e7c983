/*
 * Customises the unit status form. While widgets are created, it decides whether the
 * bill-of-lading and order-number fields render as links. While values are set, it reformats the
 * hazards, verified gross weight and service-order fields. Only on forms flagged with the
 * inspectorForm attribute does it attach click listeners, which open dialogs for hazards, service
 * orders, the bill of lading and the arrival or departure order. Order clicks go through
 * executeOrderCommand, which asks the inventory facade for the order subtype, checks the matching
 * privilege and opens that subtype's inspector.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.security.ArgoPrivs;
import com.talbero.framework.metafields.Measured;
import com.talbero.framework.metafields.Metafield;
import com.talbero.framework.portal.AttributeUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.DestinationEnum;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaEventListener;
import com.talbero.framework.util.ConversionUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.unit.MeasurementUnit;
import com.talbero.framework.util.unit.UnitUtils;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.portal.IInventoryBizFacade;
import com.talbero.inventory.web.InventoryGuiMetafield;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.NumberFormat;

import org.jetbrains.annotations.NotNull;

public class UnitStatusFormController extends UnitBaseFormController {

    /**
     * Used by executeOrderCommand: the *_INSPECTOR values name the inspector forms opened, and the
     * remaining names are passed as the third argument of isActionAllowed.
     */
    public final static String BOOKING = "Booking";
    public final static String BOOKING_INSPECTOR = "BOOKING_INSPECTOR";
    public final static String ORD_ERO_INSPECTOR = "ORD_ERO_INSPECTOR";
    public final static String RAIL_ORDER_INSPECTOR = "RAIL_ORDER_INSPECTOR";
    public final static String EDO_INSPECTOR = "EDO_INSPECTOR";
    public final static String ELO_INSPECTOR = "ELO_INSPECTOR";
    public final static String EQUIPMENT_DELIVERY_ORDER = "EQUIPMENT_DELIVERY_ORDER";
    public final static String EQUIPMENT_LOADOUT_ORDER = "EQUIPMENT_LOADOUT_ORDER";
    public final static String RAIL_ORDER = "RAIL_ORDER";
    public final static String EQUIPMENT_RECEIVE_ORDER = "EQUIPMENT_RECEIVE_ORDER";
    /**
     * A bill-of-lading number ending in this suffix is not shown as a link.
     */
    private static final String PLUS = "+";
    private static final String SERVICE_ORDERS_VARIFORM_ID = "TABLE_UNIT_INSPECTOR_SERVICE_ORDERS";

    /**
     * The link attribute is set on the field usage before the base class builds the widget, so
     * these steps must stay ahead of super.createFormWidget. A BL number ending in + gets false,
     * while one without the suffix keeps whatever the usage already carried. Order numbers link
     * only when the matching order gkey exists.
     */
    protected ICarinaWidget createFormWidget(FieldUsage inFieldUsage) {
       if (UnitField.UFV_UNIT_GDS_BL_NBR.equals(inFieldUsage.getMetafieldId())) {

          // check if it has "+" appended to it
           final String blNbr = (String) FrameworkPresentationUtils.getEntityFieldValue(
                   "Unit", getUnitGkey(), UnitField.UNIT_GDS_BL_NBR);
           if (blNbr != null && blNbr.endsWith(PLUS)) {
               inFieldUsage.setAttribute("appearAsALinkInInspectorView", false);
           }
       } else if (UnitField.UFV_ARRIVAL_ORDER_NBR.equals(inFieldUsage.getMetafieldId())) {
           inFieldUsage.setAttribute("appearAsALinkInInspectorView", getArrivalOrderGkey() != null);

       } else if (UnitField.UFV_DEPARTURE_ORDER_NBR.equals(inFieldUsage.getMetafieldId())) {

           inFieldUsage.setAttribute("appearAsALinkInInspectorView", getDepartureOrderGkey() != null);

       }
       return super.createFormWidget(inFieldUsage);
     }

    @Override
    public void setWidgetValue(ICarinaWidget inWidget, Object inValue) {

       if (InventoryGuiMetafield.UNIT_HAZARDS.equals(inWidget.getMetafieldId())) {

          // Without a hazards gkey nothing is set here, neither the incoming value nor the base
          // behaviour.
          if (getHazardsGkey() != null) { // has hazards info. show that

              inWidget.setValue(FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.INSPECTOR_HAZARDS));
          }
      } else if (InventoryField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS.equals(inWidget.getMetafieldId())) {
          // The weight is set only when the metafield declares a measurement and a value exists;
          // otherwise this method sets nothing.
          Metafield metafield = FrameworkPresentationUtils.getMetafield(inWidget.getMetafieldId());
          if (metafield != null && inValue != null && metafield.getMeasured() != null) {
              Measured measured = metafield.getMeasured();
              final MeasurementUnit dataUnit = measured.getDataUnit();
              final MeasurementUnit userUnit = measured.getUserUnit();
              final NumberFormat numberFormat = NumberFormat.getInstance(
                      PresentationContextUtils.getRequestContext().getLocale());

              // Converts from the data unit to the user unit, rounds to one decimal with the
              // framework's default rounding mode, then formats in the request locale. For
              // example, 1234.5 with equal units is shown as 1,234.5 in an English locale. The
              // value must be a Double.
              double converted = UnitUtils.convertTo((Double) inValue, dataUnit, userUnit);
              BigDecimal big = BigDecimal.valueOf(converted);
              big = big.setScale(1, ConversionUtils.getDefaultDecimalRoundingMode());

              String stringValue = numberFormat.format(big.doubleValue());
              inWidget.setValue(stringValue);
          }

      } else if (InventoryGuiMetafield.UNIT_SERVICE_ORDERS_ID.equals(inWidget.getMetafieldId())) {
          // A value with the "[ORDERS] " prefix has it stripped and the translated orders label
          // appended. For example, "[ORDERS] 3" becomes "3", a space and the label, or "3 " when
          // no translation exists.
          String current = inValue != null ? inValue.toString() : null;
          if (current != null && current.startsWith("[ORDERS] ")) {
              current = current.substring("[ORDERS] ".length(), current.length());

              String ordersLabel = FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.ORDERS);
              ordersLabel = ordersLabel == null? "" : ordersLabel;
              current = current.concat(" ").concat(ordersLabel);

          }
          // Only a rewritten value is set directly; a null or unprefixed value goes through the
          // base class.
          if (inValue != null && !inValue.equals(current)) {
              inWidget.setValue(current);
          } else {
              super.setWidgetValue(inWidget, inValue);
          }
      } else {
          super.setWidgetValue(inWidget, inValue);
      }

    }

    protected void configure() {
        super.configure();
        

        // Listeners are wired only for inspector forms, and a missing attribute counts as false.
        // Each configure step skips a widget the form does not contain.
        if (AttributeUtils.getAttributeAsBooleanOrDefault(this.getAttribute("inspectorForm"), false)) {
            configureUnitOrder();
            configureBillOfLading();
            configureHazardWidget();
            configureServiceOrdersWidget();
        }

    }

    /**
     * Only when the unit has hazards does a click open the hazards table as a modal dialog over
     * the parent window, keyed by the visit gkey.
     */
    private void configureHazardWidget() {
       ICarinaWidget hzrdWidget = getFormWidget(InventoryGuiMetafield.UNIT_HAZARDS);
       if (hzrdWidget != null && getHazardsGkey() != null) {
             hzrdWidget.addEventListener(new AbstractCarinaEventListener() {

                @Override
                protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
                 VariformUiCommand hazardInfo = new VariformUiCommand(
                         "TABLE_UNIT_INSPECTOR_HAZARDS");
                 hazardInfo.setAttribute("destination", DestinationEnum.DIALOG);
                 hazardInfo.setAttribute("modalDialog", true);
                 hazardInfo.setParent(getParentWindow());
                 hazardInfo.execute("UnitFacilityVisit", new Serializable[]{getUfvGkey()});
                }
          });
       }
    }

    /**
     * Unlike the hazards listener, this one is attached whenever the widget exists. A click opens
     * the service orders table modally for the visit gkey.
     */
    private void configureServiceOrdersWidget() {
       ICarinaWidget serviceOrdersWidget = getFormWidget(InventoryGuiMetafield.UNIT_SERVICE_ORDERS_ID);
       if (serviceOrdersWidget != null) {
          serviceOrdersWidget.addEventListener(new AbstractCarinaEventListener() {

              @Override
              protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {

              VariformUiCommand command = new VariformUiCommand(SERVICE_ORDERS_VARIFORM_ID);
              command.setAttribute("destination", DestinationEnum.DIALOG);
              command.setAttribute("modalDialog", true);
              command.setParent(getParentWindow());
              command.execute("ServiceOrder", new Serializable[]{getUfvGkey()});

              }
          });
       }
    }

    /**
     * A click opens the bill-of-lading inspector in a non-modal dialog, but only if the unit has a
     * BL number, true bills of lading are on for the user, and a BL gkey exists. The gkey is
     * captured when configure runs, not at click time.
     */
    private void configureBillOfLading() {
        String blNbr = (String) FrameworkPresentationUtils.getEntityFieldValue("Unit", getUnitGkey(), UnitField.UNIT_GDS_BL_NBR);
        if (blNbr != null) {
            boolean truBLs = InventoryConfig.TRUE_BILLS_OF_LADING.isOn(FrameworkPresentationUtils.getUserContext());
            if (truBLs) {
                final Serializable blGkey = getBlGkey();
                if (blGkey != null) {
                    ICarinaWidget blWidget = getFormWidget(UnitField.UFV_UNIT_GDS_BL_NBR);
                    if (blWidget != null) {
                        blWidget.addEventListener(new AbstractCarinaEventListener() {
                            protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
                                VariformUiCommand command = new VariformUiCommand("BILL_OF_LADING_INSPECTOR");
                                command.setAttribute("destination", DestinationEnum.DIALOG);
                                command.setAttribute("modalDialog", false);
                                command.execute(null, new Serializable[]{blGkey});
                            }
                        });
                    }
                }
            }
        }
    }
    /**
     * The arrival and departure listeners read their order gkey when clicked, not when attached,
     * and pass it to executeOrderCommand.
     */
    private void configureUnitOrder() {
        ICarinaWidget orderWidget;

        orderWidget = getFormWidget(UnitField.UFV_ARRIVAL_ORDER_NBR);
        if (orderWidget != null) {
            orderWidget.addEventListener(new AbstractCarinaEventListener() {
                @Override
                protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {

                        executeOrderCommand(getArrivalOrderGkey());
                    }
                });
            }
        orderWidget = getFormWidget(UnitField.UFV_DEPARTURE_ORDER_NBR);
        if (orderWidget != null) {
            orderWidget.addEventListener(new AbstractCarinaEventListener() {

                @Override
                protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
                    executeOrderCommand(getDepartureOrderGkey());
                }
            });
        }
    }


    /**
     * Chooses the inspector from the order's subtype. ELO, EDO, RAIL and ERO each map to their own
     * privilege and inspector, and any other subtype, including a null answer, is treated as an
     * export booking. A fresh message collector is created for each call to the facade.
     */
    private static void executeOrderCommand(@NotNull final Serializable inOrderGkey) {
        final IInventoryBizFacade invBizFacade = (IInventoryBizFacade) PortalApplicationContext.getBean("inventoryBizFacade");
        final UserContext userContext = FrameworkPresentationUtils.getUserContext();

        final MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        final EquipmentOrderSubTypeEnum orderType = invBizFacade.getSubTypeForEquipmentOrder(userContext, messageCollector, inOrderGkey);
        IBaseCommand command = null;

        if (EquipmentOrderSubTypeEnum.ELO.equals(orderType)) {
            if (FrameworkPresentationUtils.isActionAllowed(ArgoPrivs.INSPECT_ELO, ArgoUserActions.ORD_INSPECT_ELO, EQUIPMENT_LOADOUT_ORDER,
                    new Serializable[]{inOrderGkey})) {
                command = new VariformUiCommand(ELO_INSPECTOR);
            }
        } else if (EquipmentOrderSubTypeEnum.EDO.equals(orderType)) {
            if (FrameworkPresentationUtils.isActionAllowed(ArgoPrivs.INSPECT_EDO, ArgoUserActions.ORD_INSPECT_EDO, EQUIPMENT_DELIVERY_ORDER,
                    new Serializable[]{inOrderGkey})) {
                command = new VariformUiCommand(EDO_INSPECTOR);
            }
        } else if (EquipmentOrderSubTypeEnum.RAIL.equals(orderType)) {
            if (FrameworkPresentationUtils.isActionAllowed(ArgoPrivs.INSPECT_RAILORDER, ArgoUserActions.ORD_INSPECT_RAIL_ORDER, RAIL_ORDER,
                    new Serializable[]{inOrderGkey})) {
                command = new VariformUiCommand(RAIL_ORDER_INSPECTOR);
            }
        } else if (EquipmentOrderSubTypeEnum.ERO.equals(orderType)) {
            if (FrameworkPresentationUtils.isActionAllowed(ArgoPrivs.INSPECT_ERO, ArgoUserActions.ORD_INSPECT_ERO, EQUIPMENT_RECEIVE_ORDER,
                    new Serializable[]{inOrderGkey})) {
                command = new VariformUiCommand(ORD_ERO_INSPECTOR);
            }
        } else {
            if (FrameworkPresentationUtils.isActionAllowed(ArgoPrivs.INSPECT_EXPORT_BOOKING, ArgoUserActions.ORD_INSPECT_EXPORT_BOOKING, BOOKING,
                    new Serializable[]{inOrderGkey})) {
                command = new VariformUiCommand(BOOKING_INSPECTOR);
            }
        }

        // If the privilege check failed, command stays null and the click does nothing; otherwise
        // the inspector opens in a non-modal dialog for the order gkey.
        if (command != null) {
            command.setAttribute("modalDialog", false);
            command.setAttribute("destination", DestinationEnum.DIALOG);
            command.execute(null, new Serializable[]{inOrderGkey});
        }
    }
}
