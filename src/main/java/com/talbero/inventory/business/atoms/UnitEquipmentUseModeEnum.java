/*
 * Defines the fixed set of unit equipment use modes as static instances of the framework's
 * AtomizedEnum, each built from a key plus resource-bundle keys for its description and code text.
 * Every static accessor passes this class literal to the matching AtomizedEnum helper, so callers
 * reach the shared lookup machinery without naming the base class. getMappingClassName links the
 * enum to its persistence-side type.
 */
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UnitEquipmentUseModeEnum extends AtomizedEnum {

    /**
     * Each instance passes empty strings for background colour, foreground colour and icon path.
     * Only the key and the two resource keys carry values here.
     */
    public static final UnitEquipmentUseModeEnum OPERATOR = new UnitEquipmentUseModeEnum("OPERATOR", "atom.UnitEquipmentUseModeEnum.OPERATOR.description", "atom.UnitEquipmentUseModeEnum.OPERATOR.code", "", "", "");
    public static final UnitEquipmentUseModeEnum POOL = new UnitEquipmentUseModeEnum("POOL", "atom.UnitEquipmentUseModeEnum.POOL.description", "atom.UnitEquipmentUseModeEnum.POOL.code", "", "", "");
    public static final UnitEquipmentUseModeEnum SUBLEASE = new UnitEquipmentUseModeEnum("SUBLEASE", "atom.UnitEquipmentUseModeEnum.SUBLEASE.description", "atom.UnitEquipmentUseModeEnum.SUBLEASE.code", "", "", "");
    public static final UnitEquipmentUseModeEnum UNKNOWN = new UnitEquipmentUseModeEnum("UNKNOWN", "atom.UnitEquipmentUseModeEnum.UNKNOWN.description", "atom.UnitEquipmentUseModeEnum.UNKNOWN.code", "", "", "");

    public static UnitEquipmentUseModeEnum getEnum(String inName) {
        return (UnitEquipmentUseModeEnum) getEnum(UnitEquipmentUseModeEnum.class, inName);
    }

    public static Map getEnumMap() {
        return AtomizedEnum.getEnumMap(UnitEquipmentUseModeEnum.class);
    }

    public static List getEnumList() {
        return AtomizedEnum.getEnumList(UnitEquipmentUseModeEnum.class);
    }

    /**
     * Makes the same getEnumList call as getEnumList above, so both return the same result, only
     * typed here as a Collection.
     */
    public static Collection getList() {
        return AtomizedEnum.getEnumList(UnitEquipmentUseModeEnum.class);
    }

    public static Iterator iterator() {
        return AtomizedEnum.iterator(UnitEquipmentUseModeEnum.class);
    }

    protected UnitEquipmentUseModeEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }

    /**
     * The class is named by a plain string, so the compiler cannot catch it if that persistence
     * class is renamed or moved. Any such change must be mirrored here by hand.
     */
    public String getMappingClassName() {
        return "com.talbero.inventory.persistence.atoms.UserTypeUnitEquipmentUseModeEnum";
    }
}
