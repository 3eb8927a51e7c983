/*
 * Enumerates the work queue kinds DISCH, LOAD, YARD and PROJECTION as AtomizedEnum instances
 * backed by resource keys. The static lookup, list, map and iterator methods all forward to
 * AtomizedEnum with this class literal, and getMappingClassName supplies the persistence type
 * name.
 */
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WqTypeEnum extends AtomizedEnum
{
	/**
	 * The key equals the field name for every instance here, and none sets colours or an icon.
	 */
	public static final WqTypeEnum DISCH  	= new WqTypeEnum("DISCH", "atom.WqTypeEnum.DISCH.description", "atom.WqTypeEnum.DISCH.code", "", "", "");
	public static final WqTypeEnum LOAD  	= new WqTypeEnum("LOAD", "atom.WqTypeEnum.LOAD.description", "atom.WqTypeEnum.LOAD.code", "", "", "");
	public static final WqTypeEnum YARD  	= new WqTypeEnum("YARD", "atom.WqTypeEnum.YARD.description", "atom.WqTypeEnum.YARD.code", "", "", "");
    public static final WqTypeEnum PROJECTION = new WqTypeEnum("PROJECTION", "atom.WqTypeEnum.PROJECTION.description", "atom.WqTypeEnum.PROJECTION.code", "", "", "");

	public static WqTypeEnum getEnum(String inName)
	{
		return (WqTypeEnum) getEnum(WqTypeEnum.class, inName);
	}

	public static Map getEnumMap()
	{
		return AtomizedEnum.getEnumMap(WqTypeEnum.class);
	}

	public static List getEnumList()
	{
		return AtomizedEnum.getEnumList(WqTypeEnum.class);
	}

	/**
	 * Returns the same getEnumList result as above, only typed as a Collection.
	 */
	public static Collection getList()
	{
		return AtomizedEnum.getEnumList(WqTypeEnum.class);
	}

	public static Iterator iterator() {
		return AtomizedEnum.iterator(WqTypeEnum.class);
	}

	protected WqTypeEnum(String inKey, 
						 String inDescriptionResKey, 
						 String inCodeResKey, 
						 String inBackgroundColor, 
						 String inForegroundColor, 
						 String inIconIdPath) 
	{
		super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
	}

	/**
	 * A plain string, so a renamed persistence class is not caught at compile time.
	 */
	public String getMappingClassName() 
	{
		return "com.talbero.inventory.persistence.atoms.UserTypeWqTypeEnum";
	}
}
