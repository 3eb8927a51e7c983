/*
 * Defines two planning-state constants, PLANNED and UNPLANNED, on the framework's AtomizedEnum
 * base. Static accessors pass this class's token to the inherited generic helpers, so the map,
 * list and iterator hold only these two values. Each constant has a key, a description resource
 * key and a code resource key, and has no colours or icon.
 */
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LoadingUfvPlanningStateEnum extends AtomizedEnum {

	/**
	 * The last three arguments are the background colour, foreground colour and icon path, and all
	 * are left empty.
	 */
	public static final LoadingUfvPlanningStateEnum PLANNED = new LoadingUfvPlanningStateEnum(
			"PLANNED", "atom.LoadingUfvPlanningStateEnum.PLANNED.description",
			"atom.LoadingUfvPlanningStateEnum.PLANNED.code", "", "", "");

	public static final LoadingUfvPlanningStateEnum UNPLANNED = new LoadingUfvPlanningStateEnum(
			"UNPLANNED", "atom.LoadingUfvPlanningStateEnum.UNPLANNED.description",
			"atom.LoadingUfvPlanningStateEnum.UNPLANNED.code", "", "", "");

	/**
	 * Casts the result of the inherited generic lookup back to this type. The name given must
	 * match a constant's key, such as "PLANNED".
	 */
	public static LoadingUfvPlanningStateEnum getEnum(String inName) {
		return (LoadingUfvPlanningStateEnum) getEnum(LoadingUfvPlanningStateEnum.class, inName);
	}

	public static Map getEnumMap() {
		return getEnumMap(LoadingUfvPlanningStateEnum.class);
	}

	public static List getEnumList() {
		return getEnumList(LoadingUfvPlanningStateEnum.class);
	}

	/**
	 * Returns the same list as getEnumList, only declared as a Collection.
	 */
	public static Collection getList() {
		return getEnumList(LoadingUfvPlanningStateEnum.class);
	}

	public static Iterator iterator() {
		return iterator(LoadingUfvPlanningStateEnum.class);
	}

	protected LoadingUfvPlanningStateEnum(final String inKey, final String inDescriptionResKey, final String inCodeResKey, final String inBackgroundColor, final String inForegroundColor, final String inIconIdPath) {
		super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
	}

	/**
	 * The mapping class is named as a plain string, so the compiler does not catch a rename.
	 */
	public String getMappingClassName() {
		return "com.talbero.inventory.persistence.atoms.UserTypeLoadingUfvPlanningStateEnum";
	}
}
