/*
 * Opens update form INV031 showing only the hazards widget. The view factory registers a widget
 * factory that builds an EqHazardFormWidget for GOODS_HAZARD_VAO and returns null for every other
 * field. The layout places just that field without a label. Unlike the damages command, no key or
 * equipment class lookup is done before the widget is built.
 */
package com.talbero.inventory.ulc.server.application.controller.form;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.controller.form.ShowUpdateFormCommand;
import com.talbero.framework.ulc.server.application.view.form.DefaultMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.factory.AbstractFormWidgetFactory;
import com.talbero.framework.ulc.server.application.view.panel.SingleFieldLayoutPanel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.ulc.server.application.view.component.EqHazardFormWidget;
import com.ulcjava.base.application.ULCComponent;

import java.util.Map;

public class UpdateHazardsCommand extends ShowUpdateFormCommand {

    public UpdateHazardsCommand() {
        super("INV031");
    }

    @Override
    protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
        return new DefaultMetafieldFormViewFactory(inForm, inFormAction) {

            @Override
            protected IMetafieldFormView createView() {
                IMetafieldFormView view = super.createView();
                // The factory is added to the form of the view that super.createView has just
                // returned.
                view.getForm().addFormWidgetFactory(new AbstractFormWidgetFactory() {
                    @Override
                    public IFormWidget createFormWidget(FieldUsage inFieldUsage) {
                        MetafieldId metafieldId = inFieldUsage.getMetafieldId();
                        // Every field other than the hazards field gets null from this factory.
                        if (InventoryBizMetafield.GOODS_HAZARD_VAO.equals(metafieldId)) {
                            // Passes false for the widget's second constructor flag, as the
                            // damages form does.
                            return new EqHazardFormWidget(inFieldUsage, false);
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
                        // Only the hazards field goes into the single-field panel, so other
                        // widgets in the ordered map are not placed.
                        SingleFieldLayoutPanel panel = new SingleFieldLayoutPanel(inOrderedFormWidgets);
                        panel.setFieldWithoutLabel(InventoryBizMetafield.GOODS_HAZARD_VAO);
                        return panel.getComponent();
                    }
                };
            }
        };
    }
}
