/*
 * Prepares attributes for a unit bulk update form: subclasses supply the groups, and
 * includeDirective defaults to 0 when absent before the base form initializes.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.presentation.ui.FlexFieldEnhancedBulkUpdateFormController;

import java.util.Set;

public abstract class UnitFlexFieldEnhancedBulkUpdateFormController extends FlexFieldEnhancedBulkUpdateFormController{

  @Override
  public boolean initForm() {
    setAttribute("groups", getGroups());

    Object includeDirective = getAttribute("includeDirective");
    includeDirective = includeDirective == null ? 0 : includeDirective;
    setAttribute("includeDirective", includeDirective);
    return super.initForm();
  }

  public abstract Set  getGroups();
}
