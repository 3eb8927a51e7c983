package com.talbero.argo.ulc.server.application.view.component;

import com.talbero.argo.presentation.ui.IEntityMappingWidget;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidget;

/** Stand-in for the host framework: a widget editing a rule (entity mapping) value. */
public class EntityMappingFormWidget extends AbstractFormWidget implements IEntityMappingWidget {
    public EntityMappingFormWidget(FieldUsage inFieldUsage) {
        super(inFieldUsage);
    }
}
