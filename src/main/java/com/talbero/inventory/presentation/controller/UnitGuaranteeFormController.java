package com.talbero.inventory.presentation.controller;

import com.talbero.argo.business.atoms.GuaranteeTypeEnum;
import com.talbero.framework.business.atoms.VariformMenuItemSourceEnablerEnum;
import com.talbero.framework.presentation.command.VariformUiCommand;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public class UnitGuaranteeFormController extends GuaranteeFormController{

	/**
	 * Set in initForm and read by createFormViewTitle, so the title follows the last initForm
	 * call.
	 */
	boolean _isWaiver;
	/*
	 * For an existing guarantee that is not a waiver and was not opened from a variform command,
	 * the form is reopened through the unit guarantee command instead of being initialized here.
	 */
	@Override
	public boolean initForm() {
		Object parent = getAttribute("parent");
		boolean isVarifromCmd = false;
		isVarifromCmd = parent != null && parent instanceof VariformUiCommand;

		if(GuaranteeTypeEnum.WAIVER.equals(getGnteType())) {
			_isWaiver = true;
		}

		else {
			_isWaiver = false;
		}

		// Returning false after running INV116G leaves this form uninitialized, and the command
		// opens the guarantee with this entity as its one source.
		if(getEntityGkey() != null && !isVarifromCmd && !_isWaiver) {
			/* Executes the unit guarantee command with the current entity as its single source.
			 */
			VariformUiCommand cmd = new VariformUiCommand("INV116G");
			cmd.setAttribute("enable", VariformMenuItemSourceEnablerEnum.ONE_SOURCE.getKey());
			cmd.execute(getEntityName(), new Serializable[]{(Serializable)getEntityGkey()});
			return false;
		}
		else {
			return super.initForm();
		}
	}

	/*
	 * If we have a waiver, "Guarantee" in the title is replaced by "Waiver".
	 */
	@Override
	@Nullable
	public String createFormViewTitle() {
		String title = super.createFormViewTitle();
		// replaceAll takes a regex. The word has no special characters, so every exact-case
		// occurrence of "Guarantee" is replaced.
		title = _isWaiver && title != null ? title.replaceAll(GUARANTEE, WAIVER) : title;
		return title;
	}
	
	private static final String GUARANTEE = "Guarantee";
	private static final String WAIVER = "Waiver";
}
