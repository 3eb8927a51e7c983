/*
 * Drives the reefer requirement fields of a unit facility visit form from its extended time
 * monitors checkbox. When the checkbox is set, the four time monitor widgets are disabled. When it
 * is cleared, they are re-enabled, and if all four are still empty they are filled from the
 * matching reefer settings of the visit's line operator, together with the
 * minutes-before-unplug-warning widget. All widgets are looked up once in configure and captured
 * by the listener. Any of them may be absent from the form, so every helper checks for null.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.presentation.controller.ArgoDefaultBulkUpdateFormController;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;

/**
 * This controller sets the reefer default on the form if the fields are blank.
 *
 */
public class ReeferRequirementsFormController extends ArgoDefaultBulkUpdateFormController {

    @Override
    protected void configure() {
        super.configure();
        // Without the checkbox on the form no listener is installed, and the other widgets keep
        // whatever state the base configuration gave them.
        final ICarinaWidget extTimeWidget = getFormWidget(UnitField.UFV_GDS_RFREQ_EXTENDED_TIME_MONITORS);
        if(extTimeWidget != null) {
            final ICarinaWidget mon1Widget = getFormWidget(UnitField.UFV_GDS_RFREQ_TIME_MONITOR1);
            final ICarinaWidget mon2Widget = getFormWidget(UnitField.UFV_GDS_RFREQ_TIME_MONITOR2);
            final ICarinaWidget mon3Widget = getFormWidget(UnitField.UFV_GDS_RFREQ_TIME_MONITOR3);
            final ICarinaWidget mon4Widget = getFormWidget(UnitField.UFV_GDS_RFREQ_TIME_MONITOR4);
            final ICarinaWidget offTimeWidget = getFormWidget(UnitField.UFV_GDS_RFREQ_MINUTES_BEFORE_UNPLUG_WARNING);
            extTimeWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                @Override
                protected void safeValueChanged(CarinaFormValueEvent inEvent) {
                    Boolean isExtendedMonitorsChecked = (Boolean)extTimeWidget.getValue();
                    if(isExtendedMonitorsChecked) {
                        setEnabledWidget(mon1Widget, false);
                        setEnabledWidget(mon2Widget, false);
                        setEnabledWidget(mon3Widget, false);
                        setEnabledWidget(mon4Widget, false);
                    } else {
                        // Defaults are filled only when no monitor holds a value, so monitors the
                        // user has already entered are never overwritten by the line operator's
                        // values.
                        if(isLineReeferDefaultsRequired(mon1Widget, mon2Widget, mon3Widget, mon4Widget)) {
                            // The line operator is read from the stored visit identified by
                            // getEntityGkey, not from any value currently on the form.
                            Serializable lineGkey = (Serializable)FrameworkPresentationUtils.getEntityFieldValue(
                                    "UnitFacilityVisit", getEntityGkey(), UnitField.UFV_LINE_OPERATOR);
                            enableAndSetLineMonitorDefaultsWidget(mon1Widget, lineGkey);
                            enableAndSetLineMonitorDefaultsWidget(mon2Widget, lineGkey);
                            enableAndSetLineMonitorDefaultsWidget(mon3Widget, lineGkey);
                            enableAndSetLineMonitorDefaultsWidget(mon4Widget, lineGkey);
                            // The off-time widget is enabled and filled here, but it is not
                            // disabled in the checked branch and not touched in the branch below.
                            enableAndSetLineMonitorDefaultsWidget(offTimeWidget, lineGkey);
                        } else {
                            setEnabledWidget(mon1Widget, true);
                            setEnabledWidget(mon2Widget, true);
                            setEnabledWidget(mon3Widget, true);
                            setEnabledWidget(mon4Widget, true);
                        }
                    }
                }
            });
        }
    }

    private void setEnabledWidget(ICarinaWidget inWidget, boolean inEnable) {
        if(inWidget != null) {
            inWidget.setEnabled(inEnable);
        }
    }

    /**
     * Returns true unless some present widget holds a non-null value, and absent widgets count as
     * empty, so a form with none of the four widgets yields true. Example: monitor 1 empty and
     * monitor 2 set returns false at the second check, and monitors 3 and 4 are never read.
     */
    private boolean isLineReeferDefaultsRequired(ICarinaWidget inM1Widget, ICarinaWidget inM2Widget, ICarinaWidget inM3Widget, ICarinaWidget inM4Widget) {
        boolean isRequired = true;
        if(inM1Widget != null && inM1Widget.getValue() != null) {
            return false;
        }
        if(inM2Widget != null && inM2Widget.getValue() != null) {
            return false;
        }
        if(inM3Widget != null && inM3Widget.getValue() != null) {
            return false;
        }
        if(inM4Widget != null && inM4Widget.getValue() != null) {
            return false;
        }
        return isRequired;
    }

    /**
     * The widget is enabled even when there is no line operator. Its value is replaced only when
     * inLineGkey is non-null, and then with whatever the line operator holds, including null, so
     * the lookup can clear a field.
     */
    private void enableAndSetLineMonitorDefaultsWidget(ICarinaWidget inWidget, Serializable inLineGkey) {
        if (inWidget != null) {
            inWidget.setEnabled(true);
            MetafieldId lineMetaField = null;
            if(inLineGkey != null) {
                lineMetaField = getLineMetaFieldForUnitField(inWidget.getMetafieldId());
                Object lineMonitorValue = FrameworkPresentationUtils.getEntityFieldValue("LineOperator", inLineGkey, lineMetaField);
                inWidget.setValue(lineMonitorValue);
            }
        }
    }

    /**
     * Maps each unit visit reefer field to the line operator field that holds its default, and
     * gives null for any other field. Only the five widgets passed in from configure reach this
     * method, and each of them has a mapping.
     */
    private MetafieldId getLineMetaFieldForUnitField(MetafieldId inUnitField) {
        if (inUnitField.equals(UnitField.UFV_GDS_RFREQ_TIME_MONITOR1)) {
            return ArgoRefField.LINEOP_REEFER_TIME_MONITOR1;
        } else if (inUnitField.equals(UnitField.UFV_GDS_RFREQ_TIME_MONITOR2)) {
            return ArgoRefField.LINEOP_REEFER_TIME_MONITOR2;
        } else if (inUnitField.equals(UnitField.UFV_GDS_RFREQ_TIME_MONITOR3)) {
            return ArgoRefField.LINEOP_REEFER_TIME_MONITOR3;
        } else if (inUnitField.equals(UnitField.UFV_GDS_RFREQ_TIME_MONITOR4)) {
            return ArgoRefField.LINEOP_REEFER_TIME_MONITOR4;
        } else if (inUnitField.equals(UnitField.UFV_GDS_RFREQ_MINUTES_BEFORE_UNPLUG_WARNING)) {
            return ArgoRefField.LINEOP_REEFER_OFF_POWER_TIME_LIMIT;
        }
        return null;
    }
}
