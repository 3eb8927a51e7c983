/*
 * Defines three constants, YES, NO and UNKNOWN, on the framework's AtomizedEnum base. Unlike the
 * other atoms, each constant also passes a named background colour. Static accessors hand this
 * class's token to the inherited generic helpers and cast single lookups back to this type.
 */
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PlacardedEnum extends AtomizedEnum {

	/**
	 * The fourth argument is the background colour, given as a colour word, and each of the three
	 * constants uses a different one. The foreground colour and icon path stay empty.
	 */
	public static final PlacardedEnum YES = new PlacardedEnum("YES",
			"atom.PlacardedEnum.YES.description",
			"atom.PlacardedEnum.YES.code", "darkgoldenrod", "", "");

	public static final PlacardedEnum NO = new PlacardedEnum("NO",
			"atom.PlacardedEnum.NO.description",
			"atom.PlacardedEnum.NO.code", "deepskyblue", "", "");

	public static final PlacardedEnum UNKNOWN = new PlacardedEnum("UNKNOWN",
			"atom.PlacardedEnum.UNKNOWN.description",
			"atom.PlacardedEnum.UNKNOWN.code", "lightcoral", "", "");

	/**
	 * Casts the result of the inherited generic lookup to this type, using a key such as
	 * "UNKNOWN".
	 */
	public static PlacardedEnum getEnum(String inName) {
		return (PlacardedEnum) getEnum(PlacardedEnum.class, inName);
	}

	public static Map getEnumMap() {
		return getEnumMap(PlacardedEnum.class);
	}

	public static List getEnumList() {
		return getEnumList(PlacardedEnum.class);
	}

	/**
	 * Returns the same result as getEnumList, only typed as Collection.
	 */
	public static Collection getList() {
		return getEnumList(PlacardedEnum.class);
	}

	public static Iterator iterator() {
		return iterator(PlacardedEnum.class);
	}

	protected PlacardedEnum(final String inKey, final String inDescriptionResKey, final String inCodeResKey, final String inBackgroundColor, final String inForegroundColor, final String inIconIdPath) {
		super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
	}

	/**
	 * The persistence class is named only by a string, so nothing checks at compile time that it
	 * exists.
	 */
	public String getMappingClassName() {
		return "com.talbero.inventory.persistence.atoms.UserTypePlacardedEnum";
	}
}
