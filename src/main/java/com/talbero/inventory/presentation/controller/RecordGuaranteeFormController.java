/*
 * Configures the guarantee recording form so that its event-type list shows the events of one unit
 * facility visit. It also makes the guarantee start and end days required when the chosen event is
 * a storage or reefer kind. configure installs the list of values first and then attaches a
 * listener that rechecks the requirement whenever the event type changes.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.presentation.controller.ArgoDefaultFormController;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.lovs.factory.ParentDependentLovKey;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.inventory.InventoryBizMetafield;

import java.io.Serializable;
import java.util.List;

/**
 * to provide event type lov based on unit gkey
 *
 */
public class RecordGuaranteeFormController extends ArgoDefaultFormController {

    /**
     * Override
     */
    protected void configure() {
        super.configure();
        setLovKeyForExtractEventType();
        createEventTypeListener();
    }

    /**
     * Create and Set LovKey for Extract Event Type
     */
    protected void setLovKeyForExtractEventType() {
        // When editing, the gkey is the form's own entity gkey. When creating, it is the first
        // gkey in the 'source' attribute of the launching VariformUiCommand, and it stays null if
        // the parent is any other object.
        Serializable gkey = null;
        ICarinaLovWidget eventTypeWidget = (ICarinaLovWidget) getFormWidget(InventoryBizMetafield.EXTRACT_EVENT_TYPE);
        if (null != eventTypeWidget && eventTypeWidget instanceof ICarinaLovWidget) {
            if (null == getEntityGkey()) {
                Object parent = getAttribute("parent");
                if (parent instanceof VariformUiCommand) {
                    List<Serializable> gkeys = (List<Serializable>) ((VariformUiCommand) parent).getAttribute("source");
                    gkey = gkeys.get(0);
                }
            } else {
                gkey = getEntityGkey();
            }
            // The argoExtractLov.ufvUnitEvent list of values is filtered by this parent gkey, and
            // it is installed even when the gkey stayed null.
            ParentDependentLovKey parentDependentLovKey = new ParentDependentLovKey("argoExtractLov.ufvUnitEvent", gkey);
            eventTypeWidget.setLovKey(parentDependentLovKey);
        }
    }

    private void createEventTypeListener() {
        final ICarinaWidget eventTypeWidget = getFormWidget(InventoryBizMetafield.EXTRACT_EVENT_TYPE);
        if (eventTypeWidget != null) {
            eventTypeWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                protected void safeValueChanged(CarinaFormValueEvent inEvent) {
                    // The selected value is treated as a ChargeableUnitEvent gkey and passed on to
                    // decide whether the day fields are required.
                    Serializable eventGkey = (Serializable) eventTypeWidget.getValue();
                    configureStartEndDays(eventGkey);
                }
            });
        }
    }

    /**
     * Looks up the event's type. STORAGE, REEFER and LINE_STORAGE make both day widgets required,
     * and any other type makes them optional. A type that resolves to null leaves their current
     * required state unchanged.
     */
    private void configureStartEndDays(final Serializable inEventGkey) {
        String eventType = (String) FrameworkPresentationUtils.getEntityFieldValue("ChargeableUnitEvent", inEventGkey, ArgoExtractField.BEXU_EVENT_TYPE);
        if (eventType != null) {
            ICarinaWidget startDayWidget = getFormWidget(ArgoExtractField.GNTE_GUARANTEE_START_DAY);
            ICarinaWidget endDayWidget = getFormWidget(ArgoExtractField.GNTE_GUARANTEE_END_DAY);
            boolean isStorageOrReefer = "STORAGE".equals(eventType) || "REEFER".equals(eventType) || "LINE_STORAGE".equals(eventType);

            if (startDayWidget != null) {
                startDayWidget.setRequired(isStorageOrReefer);
            }
            if (endDayWidget != null) {
                endDayWidget.setRequired(isStorageOrReefer);
            }
        }
    }
}
