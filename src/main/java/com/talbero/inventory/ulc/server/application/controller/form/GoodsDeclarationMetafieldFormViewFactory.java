/*
 * Form view factory for goods declarations. It keeps the default factory behaviour, including view
 * configuration, and replaces only the layout with GoodsDeclarationLayoutStrategy, so forms built
 * here get the details panel plus documents tab arrangement.
 */
package com.talbero.inventory.ulc.server.application.controller.form;

import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.view.form.DefaultMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;

public class GoodsDeclarationMetafieldFormViewFactory extends DefaultMetafieldFormViewFactory {

    public GoodsDeclarationMetafieldFormViewFactory(Form inForm, FormAction inFormAction) {
        super(inForm, inFormAction);
    }

    protected ILayoutStrategy createLayout() {
        return new GoodsDeclarationLayoutStrategy();
    }

    @Override
    protected void configureView(IMetafieldFormView inFormView) {
        super.configureView(inFormView);
    }
}
