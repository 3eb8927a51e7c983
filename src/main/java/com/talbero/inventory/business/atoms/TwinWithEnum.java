/*
 * Holds the TwinWithEnum instances NONE, PREV and NEXT. Each is keyed by its own constant name,
 * with description and code resource keys and empty colour and icon values. Every static accessor
 * hands this class to the inherited AtomizedEnum helper of the same name. getMappingClassName
 * names a class in the persistence atoms package.
 */
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Twin with is used to keep whether a container is being twin lifted with the container before, or after it.
 */
public class TwinWithEnum extends AtomizedEnum {

    /**
     * Not twin-lifting
     */
    public static final TwinWithEnum NONE = new TwinWithEnum("NONE", "atom." + "TwinWithEnum.NONE.description", "atom." + "TwinWithEnum.NONE.code", "", "", "");

    /**
     * Twin-lifting with preceding container
     */
    public static final TwinWithEnum PREV = new TwinWithEnum("PREV", "atom." + "TwinWithEnum.PREV.description", "atom." + "TwinWithEnum.PREV.code", "", "", "");

    /**
     * Twin-lifting with next container
     */
    public static final TwinWithEnum NEXT = new TwinWithEnum("NEXT", "atom." + "TwinWithEnum.NEXT.description", "atom." + "TwinWithEnum.NEXT.code", "", "", "");


    public static TwinWithEnum getEnum(String inName) {
        // Casts the inherited lookup's result to TwinWithEnum so callers need no cast.
        return (TwinWithEnum) getEnum(TwinWithEnum.class, inName);
    }

    public static Map getEnumMap() {
        return getEnumMap(TwinWithEnum.class);
    }

    public static List getEnumList() {
        return getEnumList(TwinWithEnum.class);
    }

    /**
     * Returns the same list as getEnumList, typed as a Collection.
     */
    public static Collection getList() {
        return getEnumList(TwinWithEnum.class);
    }

    public static Iterator iterator() {
        return iterator(TwinWithEnum.class);
    }

    /**
     * Protected, so instances come only from this class, its subclasses or its package.
     */
    protected TwinWithEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }

    /**
     * Returns a fully qualified class name as a plain string.
     */
    public String getMappingClassName() {
        return "com.talbero.inventory.persistence.atoms.UserTypeTwinWithEnum";
    }
}
