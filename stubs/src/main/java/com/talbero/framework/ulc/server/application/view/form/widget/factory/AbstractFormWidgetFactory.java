package com.talbero.framework.ulc.server.application.view.form.widget.factory;

import com.talbero.framework.metafields.GuiWidgetType;
import com.talbero.framework.persistence.HiberCache;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.ICarinaWidgetFactory;
import com.talbero.framework.ulc.server.application.view.form.widget.ComboBoxFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.TextFieldFormWidget;
import com.talbero.framework.util.AtomizedEnum;

/**
 * Stand-in for the host framework: makes the desktop widget of a field (a list for LOV fields, for a field referring
 * to an entity and for an atom's field, its type read along the field's path, else a text field).
 */
public abstract class AbstractFormWidgetFactory implements ICarinaWidgetFactory {
    public IFormWidget createFormWidget(FieldUsage inFieldUsage) {
        Class type = HiberCache.getFieldClass(inFieldUsage.getMetafieldId());
        if (inFieldUsage.getLovKey() != null || GuiWidgetType.LOV.equals(inFieldUsage.getWidgetType())
                || type != null && (HibernatingEntity.class.isAssignableFrom(type) || AtomizedEnum.class.isAssignableFrom(type))) {
            return new ComboBoxFormWidget(inFieldUsage);
        }
        return new TextFieldFormWidget(inFieldUsage);
    }

    public ICarinaWidget createCarinaWidget(FieldUsage inFieldUsage) {
        return createFormWidget(inFieldUsage);
    }
}
