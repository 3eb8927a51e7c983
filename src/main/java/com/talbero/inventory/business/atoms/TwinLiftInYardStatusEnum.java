/*
 * Declares the TwinLiftInYardStatusEnum instances LIFT, LIFT_LATER and LIFT_NOW. Each key equals
 * its constant name, and the colour and icon arguments are empty. Lookup, map, list and iteration
 * all hand this class to the inherited AtomizedEnum helpers of the same name. getMappingClassName
 * returns the name of a class in the persistence atoms package.
 */
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TwinLiftInYardStatusEnum extends AtomizedEnum {

    /**
     * Description and code resource keys are built as
     * atom.TwinLiftInYardStatusEnum.<constant>.description and .code.
     */
    public static final TwinLiftInYardStatusEnum LIFT = new TwinLiftInYardStatusEnum("LIFT", "atom." + "TwinLiftInYardStatusEnum.LIFT.description", "atom." + "TwinLiftInYardStatusEnum.LIFT.code", "", "", "");

    public static final TwinLiftInYardStatusEnum LIFT_LATER = new TwinLiftInYardStatusEnum("LIFT_LATER", "atom." + "TwinLiftInYardStatusEnum.LIFT_LATER.description", "atom." + "TwinLiftInYardStatusEnum.LIFT_LATER.code", "", "", "");

    public static final TwinLiftInYardStatusEnum LIFT_NOW = new TwinLiftInYardStatusEnum("LIFT_NOW", "atom." + "TwinLiftInYardStatusEnum.LIFT_NOW.description", "atom." + "TwinLiftInYardStatusEnum.LIFT_NOW.code", "", "", "");


    public static TwinLiftInYardStatusEnum getEnum(String inName) {
        // The inherited lookup's result is cast to this type, so callers get a typed instance
        // without casting.
        return (TwinLiftInYardStatusEnum) getEnum(TwinLiftInYardStatusEnum.class, inName);
    }

    public static Map getEnumMap() {
        return getEnumMap(TwinLiftInYardStatusEnum.class);
    }

    public static List getEnumList() {
        return getEnumList(TwinLiftInYardStatusEnum.class);
    }

    /**
     * Same result as getEnumList, typed as a Collection.
     */
    public static Collection getList() {
        return getEnumList(TwinLiftInYardStatusEnum.class);
    }

    public static Iterator iterator() {
        return iterator(TwinLiftInYardStatusEnum.class);
    }

    /**
     * Being protected, new instances can come only from this class, its subclasses or its package.
     */
    protected TwinLiftInYardStatusEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }

    public String getMappingClassName() {
        return "com.talbero.inventory.persistence.atoms.UserTypeTwinLiftInYardStatusEnum";
    }
}
