/*
 * Sets up the update storage form. Before rendering, the line storage section is shown only when
 * the billing line storage setting has at least one value. Each widget's display mode is chosen
 * from the user's privileges: without the storage update privilege every field is view-only. The
 * paid-thru and last free day fields, and their power counterparts, still become editable when the
 * user holds their own privileges.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.presentation.controller.ArgoDefaultFormController;
import com.talbero.argo.security.ArgoPrivs;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.metafields.OverriddenFieldUsage;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.util.DisplayMode;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.business.api.UnitField;

/**
 * View update storage information form
 */

public class UnitUpdateStorageFormController extends ArgoDefaultFormController
{

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void configure()
	{
		super.configure();
	}

	@Override
	public void beforeRender()
	{
		String[] settings = InventoryConfig.BILLING_CREATE_LINE_STORAGE.getSettings(FrameworkPresentationUtils.getUserContext());
		// A null or empty settings array hides the section.
		boolean canShow = (settings != null && settings.length > 0 );
		getFormUiProcessor().showComponent("LINE_STORAGE",canShow);
		super.beforeRender();
	}

	@Override
	protected ICarinaWidget createFormWidget(final FieldUsage inFieldUsage)
	{
			OverriddenFieldUsage override = new OverriddenFieldUsage(inFieldUsage);
			final RequestContext rc = PresentationContextUtils.getRequestContext();

			if (!ArgoPrivs.UPDATE_STORAGE.isAllowed(rc.getUserContext()))
			{
				override.setDisplayMode(DisplayMode.VIEW_ONLY);
			}

			// These checks run after the view-only step, so they win. For example, a user lacking
			// UPDATE_STORAGE but holding UPDATE_PAID_THRU_DAY can still edit both paid-thru fields
			// while everything else stays view-only.
			if (((UnitField.UFV_PAID_THRU_DAY).equals(override.getMetafieldId())
			    || (UnitField.UFV_POWER_PAID_THRU_DAY).equals(override.getMetafieldId()))
			    && ArgoPrivs.UPDATE_PAID_THRU_DAY.isAllowed(rc.getUserContext()))
			{
				override.setDisplayMode(DisplayMode.EDITABLE);
			}

			if (((UnitField.UFV_LAST_FREE_DAY).equals(override.getMetafieldId())
			    || (UnitField.UFV_POWER_LAST_FREE_DAY).equals(override.getMetafieldId()))
			    && ArgoPrivs.UPDATE_LAST_FREE_DAY.isAllowed(rc.getUserContext()))
			{
				override.setDisplayMode(DisplayMode.EDITABLE);
			}

			return super.createFormWidget(override);
	}

}
