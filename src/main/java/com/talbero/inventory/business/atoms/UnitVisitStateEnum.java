/*
 * Lists the states a unit visit can be in as AtomizedEnum instances. Each carries description and
 * code resource keys and a background colour name. Class-level lookup, list, map and iterator
 * access all hand this class literal to AtomizedEnum, and getMappingClassName ties the enum to its
 * persistence-side type.
 */
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UnitVisitStateEnum extends AtomizedEnum
{
	/**
	 * Keys put a digit before the state name, so the stored key for ACTIVE is "1ACTIVE", not
	 * "ACTIVE". Compared as text, "1ACTIVE" < "2ADVISED" < "3DEPARTED" < "4RETIRED".
	 */
	public static final UnitVisitStateEnum ACTIVE = new UnitVisitStateEnum("1ACTIVE", "atom.UnitVisitStateEnum.ACTIVE.description", "atom.UnitVisitStateEnum.ACTIVE.code",  "gold", "", "");
	public static final UnitVisitStateEnum ADVISED = new UnitVisitStateEnum("2ADVISED", "atom.UnitVisitStateEnum.ADVISED.description", "atom.UnitVisitStateEnum.ADVISED.code",  "powderblue", "", "");
	public static final UnitVisitStateEnum DEPARTED = new UnitVisitStateEnum("3DEPARTED", "atom.UnitVisitStateEnum.DEPARTED.description", "atom.UnitVisitStateEnum.DEPARTED.code",  "lightslategrey", "", "");
	public static final UnitVisitStateEnum RETIRED = new UnitVisitStateEnum("4RETIRED", "atom.UnitVisitStateEnum.RETIRED.description", "atom.UnitVisitStateEnum.RETIRED.code",  "peru", "", "");
	
	/**
	 * inName goes unchanged to the base lookup, and this class literal chooses which set of
	 * instances is searched.
	 */
	public static UnitVisitStateEnum getEnum(String inName)
	{
		return (UnitVisitStateEnum) getEnum(UnitVisitStateEnum.class, inName);
	}

	public static Map getEnumMap()
	{
		return AtomizedEnum.getEnumMap(UnitVisitStateEnum.class);
	}

	public static List getEnumList()
	{
		return AtomizedEnum.getEnumList(UnitVisitStateEnum.class);
	}

	public static Collection getList()
	{
		return AtomizedEnum.getEnumList(UnitVisitStateEnum.class);
	}

	public static Iterator iterator() {
		return AtomizedEnum.iterator(UnitVisitStateEnum.class);
	}

	/**
	 * The constructor is protected rather than private, so a subclass can still add further
	 * instances.
	 */
	protected UnitVisitStateEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor, String inIconIdPath) 
	{
		super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
	}

	// for Hibernate
	public String getMappingClassName() {
		return "com.talbero.inventory.persistence.atoms.UserTypeUnitVisitStateEnum";
	}
}
