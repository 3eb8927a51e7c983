package com.talbero.argo.ulc.server.application.view.component;

/** Stand-in for the host framework: TODO. */
public class EntityMappingFormWidget extends com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidget implements com.talbero.argo.presentation.ui.IEntityMappingWidget {
}
