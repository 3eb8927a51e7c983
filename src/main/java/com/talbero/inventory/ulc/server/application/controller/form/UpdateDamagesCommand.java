/*
 * Opens update form INV032 showing only a unit's damages widget. The view factory adds a widget
 * factory that builds an equipment-class-aware damages widget for UNIT_DAMAGE_VAO and returns null
 * for every other field. The layout places that one field without a label. The equipment class is
 * looked up from the unit only when exactly one primary key was used most recently, and is null
 * otherwise; it is then handed to the widget, which returns it from getEqClass.
 */
package com.talbero.inventory.ulc.server.application.controller.form;

import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.controller.form.ShowUpdateFormCommand;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.DefaultMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.factory.AbstractFormWidgetFactory;
import com.talbero.framework.ulc.server.application.view.panel.SingleFieldLayoutPanel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.ulc.server.application.view.component.EqDamageFormWidget;
import com.ulcjava.base.application.ULCComponent;

import java.io.Serializable;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class UpdateDamagesCommand extends ShowUpdateFormCommand {

    public UpdateDamagesCommand() {
        super("INV032");
    }

    @Override
    protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
        return new DefaultMetafieldFormViewFactory(inForm, inFormAction) {

            @Override
            protected IMetafieldFormView createView() {
                IMetafieldFormView view = super.createView();
                // The factory is registered on the form of the view that super.createView just
                // built.
                view.getForm().addFormWidgetFactory(new AbstractFormWidgetFactory() {
                    @Nullable
                    @Override
                    public IFormWidget createFormWidget(FieldUsage inFieldUsage) {
                        MetafieldId metafieldId = inFieldUsage.getMetafieldId();
                        // Stays null for a missing key array, an empty one or a multi-unit
                        // selection. Example: one key yields that unit's UE_EQ_CLASS, while two
                        // keys yield null.
                        EquipClassEnum equipClass = null;
                        // The keys are read when each widget is created, so the class reflects the
                        // keys that are most recent at that moment.
                        Serializable[] eqsPk = UpdateDamagesCommand.this.getMostRecentPrimaryKeys();
                        // This lookup runs for every field usage, before the check for the damages
                        // field.
                        if (eqsPk != null && eqsPk.length == 1) {
                            // The field value is cast to EquipClassEnum, so a value of any other
                            // type would throw ClassCastException.
                            equipClass = (EquipClassEnum) ViewHelper.getEntityFieldValue(
                                    "Unit", eqsPk[0], UnitField.UE_EQ_CLASS);

                        }
                        if (InventoryBizMetafield.UNIT_DAMAGE_VAO.equals(metafieldId)) {
                            // Passes false for the new-row-mode flag of the parent widget.
                            return new EquipClassAwareEqDamagesFormWidget(equipClass, inFieldUsage, false);
                        }
                        return null;
                    }
                });
                return view;
            }

            @Override
            protected ILayoutStrategy createLayout() {
                return new NullSafeLayoutStrategy() {
                    @Override
                    protected ULCComponent safeLayout(Map inOrderedFormWidgets) {
                        SingleFieldLayoutPanel panel = new SingleFieldLayoutPanel(inOrderedFormWidgets);
                        panel.setFieldWithoutLabel(InventoryBizMetafield.UNIT_DAMAGE_VAO);
                        return panel.getComponent();
                    }
                };
            }
        };
    }

    /**
     * Holds the equipment class fixed at creation time and overrides getEqClass to return it,
     * which can be null.
     */
    private static class EquipClassAwareEqDamagesFormWidget extends EqDamageFormWidget {
        private EquipClassEnum _equipClassEnum;

        private EquipClassAwareEqDamagesFormWidget(EquipClassEnum inEquipClassEnum,
                                                   FieldUsage inFieldUsage,
                                                   boolean inOpenInNewRowMode) {
            super(inFieldUsage, inOpenInNewRowMode);
            _equipClassEnum = inEquipClassEnum;
        }

        @Override
        protected EquipClassEnum getEqClass() {
            return _equipClassEnum;
        }
    }
}
