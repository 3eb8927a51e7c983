/*
 * Defines three fixed constants, UN, NA and ID, on the framework's AtomizedEnum base, plus static
 * accessors that pass this class's token to the inherited generic helpers so that lookups see only
 * this type's values. Each constant carries its key, a description resource key and a code
 * resource key, and leaves its colours and icon empty.
 */
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HazardsNumberTypeEnum extends AtomizedEnum {

	/**
	 * Every resource key follows the pattern "atom." + class name + "." + key + a suffix, so keep
	 * that shape when adding a constant.
	 */
	public static final HazardsNumberTypeEnum UN = new HazardsNumberTypeEnum(
			"UN", "atom.HazardsNumberTypeEnum.UN.description",
			"atom.HazardsNumberTypeEnum.UN.code", "", "", "");

	public static final HazardsNumberTypeEnum NA = new HazardsNumberTypeEnum(
			"NA", "atom.HazardsNumberTypeEnum.NA.description",
			"atom.HazardsNumberTypeEnum.NA.code", "", "", "");

	public static final HazardsNumberTypeEnum ID = new HazardsNumberTypeEnum(
			"ID", "atom.HazardsNumberTypeEnum.ID.description",
			"atom.HazardsNumberTypeEnum.ID.code", "", "", "");

	/**
	 * The inherited lookup is typed generically over the class token, so its result is cast back
	 * to this type.
	 */
	public static HazardsNumberTypeEnum getEnum(String inName) {
		return (HazardsNumberTypeEnum) getEnum(HazardsNumberTypeEnum.class, inName);
	}

	public static Map getEnumMap() {
		return getEnumMap(HazardsNumberTypeEnum.class);
	}

	public static List getEnumList() {
		return getEnumList(HazardsNumberTypeEnum.class);
	}

	/**
	 * Returns exactly what getEnumList returns, only declared as the wider Collection type.
	 */
	public static Collection getList() {
		return getEnumList(HazardsNumberTypeEnum.class);
	}

	public static Iterator iterator() {
		return iterator(HazardsNumberTypeEnum.class);
	}

	protected HazardsNumberTypeEnum(final String inKey, final String inDescriptionResKey, final String inCodeResKey, final String inBackgroundColor, final String inForegroundColor, final String inIconIdPath) {
		super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
	}

	/**
	 * The persistence class is named here only as a string, so the compiler does not check a
	 * rename or move of it.
	 */
	public String getMappingClassName() {
		return "com.talbero.inventory.persistence.atoms.UserTypeHazardsNumberTypeEnum";
	}
}
