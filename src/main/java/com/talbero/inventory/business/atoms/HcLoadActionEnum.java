/*
 * Declares four named load-action constants, ACCEPTLOAD, MERGETBDANDLOAD, OVERRIDESLOTIFALLOWED
 * and NOOVERRIDESLOT, on the framework's AtomizedEnum base. It also gives static accessors that
 * hand this class's token to the inherited generic lookups and cast single results back to this
 * type. Because the constructor is protected, the constants shown are the only instances this file
 * creates.
 */
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HcLoadActionEnum extends AtomizedEnum {

	public static final HcLoadActionEnum ACCEPTLOAD = new HcLoadActionEnum(
			"ACCEPTLOAD", "atom.HcLoadActionEnum.ACCEPTLOAD.description",
			"atom.HcLoadActionEnum.ACCEPTLOAD.code", "", "", "");

	/**
	 * The longer keys are wrapped across lines but keep the same "atom.HcLoadActionEnum.<key>"
	 * resource-key pattern as ACCEPTLOAD.
	 */
	public static final HcLoadActionEnum MERGETBDANDLOAD = new HcLoadActionEnum(
			"MERGETBDANDLOAD",
			"atom.HcLoadActionEnum.MERGETBDANDLOAD.description",
			"atom.HcLoadActionEnum.MERGETBDANDLOAD.code", "", "", "");

	public static final HcLoadActionEnum OVERRIDESLOTIFALLOWED = new HcLoadActionEnum(
			"OVERRIDESLOTIFALLOWED",
			"atom.HcLoadActionEnum.OVERRIDESLOTIFALLOWED.description",
			"atom.HcLoadActionEnum.OVERRIDESLOTIFALLOWED.code", "", "", "");

	public static final HcLoadActionEnum NOOVERRIDESLOT = new HcLoadActionEnum(
			"NOOVERRIDESLOT",
			"atom.HcLoadActionEnum.NOOVERRIDESLOT.description",
			"atom.HcLoadActionEnum.NOOVERRIDESLOT.code", "", "", "");

	/**
	 * The name passed in is a key string such as "MERGETBDANDLOAD", and the cast is needed because
	 * the inherited lookup returns a general type.
	 */
	public static HcLoadActionEnum getEnum(String inName) {
		return (HcLoadActionEnum) getEnum(HcLoadActionEnum.class, inName);
	}

	public static Map getEnumMap() {
		return getEnumMap(HcLoadActionEnum.class);
	}

	public static List getEnumList() {
		return getEnumList(HcLoadActionEnum.class);
	}

	/**
	 * Gives the same result as getEnumList, only typed as Collection.
	 */
	public static Collection getList() {
		return getEnumList(HcLoadActionEnum.class);
	}

	public static Iterator iterator() {
		return iterator(HcLoadActionEnum.class);
	}

	/**
	 * Every constant here passes empty strings for the background colour, foreground colour and
	 * icon path.
	 */
	protected HcLoadActionEnum(final String inKey, final String inDescriptionResKey, final String inCodeResKey, final String inBackgroundColor, final String inForegroundColor, final String inIconIdPath) {
		super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
	}

	/**
	 * The persistence class is given only as a fully qualified string, so the compiler does not
	 * check that it exists.
	 */
	public String getMappingClassName() {
		return "com.talbero.inventory.persistence.atoms.UserTypeHcLoadActionEnum";
	}
}
