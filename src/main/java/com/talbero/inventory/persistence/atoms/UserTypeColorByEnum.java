/*
 * Maps ColorByEnum values to and from persistence by handing the enum class to the generic
 * EnumUserType base.
 */
package com.talbero.inventory.persistence.atoms;

import com.talbero.framework.persistence.util.EnumUserType;
import com.talbero.inventory.business.atoms.ColorByEnum;

/**
 * Persistent mapping for {@link com.talbero.inventory.business.atoms.ColorByEnum}.
 */
public class UserTypeColorByEnum extends EnumUserType
{
	public UserTypeColorByEnum()
	{
		super(ColorByEnum.class);
	}
}
