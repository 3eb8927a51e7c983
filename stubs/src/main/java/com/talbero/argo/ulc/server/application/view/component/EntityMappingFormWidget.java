package com.talbero.argo.ulc.server.application.view.component;

import com.talbero.argo.presentation.ui.IEntityMappingWidget;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.BorderedMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidget;
import com.talbero.framework.util.internationalization.PropertyKey;

/**
 * Stand-in for the host framework: a widget editing a rule (entity mapping) value: its rule
 * dialog holds a widget per predicate field and per value field; nothing is drawn.
 */
public class EntityMappingFormWidget extends AbstractFormWidget implements IEntityMappingWidget {
    private final EntityMappingViewController _viewController = new EntityMappingViewController();
    private PropertyKey _title;
    private boolean _showApplyButton = true;

    public EntityMappingFormWidget(FieldUsage inFieldUsage) {
        super(inFieldUsage);
    }

    public EntityMappingViewController getEntityMappingViewController() {
        return _viewController;
    }

    public void setMetafields(MetafieldIdList inPredicateFields, boolean inShowPredicates, MetafieldIdList inValueFields, PropertyKey inTitle) {
        _title = inTitle;
        _viewController.addFields(inPredicateFields);
        _viewController.addFields(inValueFields);
    }

    public void setViewOnly(boolean inViewOnly) {
        setEnabled(!inViewOnly);
    }

    public void setShowApplyButton(boolean inShow) {
        _showApplyButton = inShow;
    }

    public ICarinaWidget getMetafieldFormWidget(MetafieldId inField) {
        return _viewController.getMetafieldDialog().getFormWidget(inField);
    }

    /** The controller of the rule dialog. */
    public static class EntityMappingViewController {
        private final BorderedMetafieldFormView _dialog = new BorderedMetafieldFormView();

        private void addFields(MetafieldIdList inFields) {
            if (inFields != null) {
                for (MetafieldId field : inFields) {
                    _dialog.addFormWidget(ViewHelper.createDefaultWidget(field));
                }
            }
        }

        public BorderedMetafieldFormView getMetafieldDialog() {
            return _dialog;
        }
    }
}
