package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keys equal the constant names, e.g. CURRENT has key "CURRENT" and description resource
 * "atom.TimeFrameEnum.CURRENT.description"; colors and icon path are left empty.
 */
public class TimeFrameEnum extends AtomizedEnum {


    /**
     * Denotes a current or ongoing time period.  The exact meaning of "current"
     * depends on the context in which this term is used, but in general it
     * refers to any present time at or before the current time.
     */
    public static final TimeFrameEnum CURRENT = new TimeFrameEnum("CURRENT", "atom." + "TimeFrameEnum.CURRENT.description", "atom." + "TimeFrameEnum.CURRENT.code", "", "", "");

    public static final TimeFrameEnum IMMINENT = new TimeFrameEnum("IMMINENT", "atom." + "TimeFrameEnum.IMMINENT.description", "atom." + "TimeFrameEnum.IMMINENT.code", "", "", "");

    /**
     * Denotes a future time period.  The exact meaning of "future" depends on
     * the context in which this term is used, but in general it refers to any
     * time strictly in the future after the current time.
     */
    public static final TimeFrameEnum FUTURE = new TimeFrameEnum("FUTURE", "atom." + "TimeFrameEnum.FUTURE.description", "atom." + "TimeFrameEnum.FUTURE.code", "", "", "");

    /**
     * Denotes a (possibly disjunct) composite time range covering multiple
     * non-congruent time frames.  The exact frames that are
     * included in this range depends on how the term is used, but it always
     * refers to a non-contiguous range of time.
     */
    public static final TimeFrameEnum COMPOSITE = new TimeFrameEnum("COMPOSITE", "atom." + "TimeFrameEnum.COMPOSITE.description", "atom." + "TimeFrameEnum.COMPOSITE.code", "", "", "");

    /**
     * The cast holds because the lookup is scoped to TimeFrameEnum.class.
     */
    public static TimeFrameEnum getEnum(String inName) {
        return (TimeFrameEnum) getEnum(TimeFrameEnum.class, inName);
    }

    public static Map getEnumMap() {
        return getEnumMap(TimeFrameEnum.class);
    }

    public static List getEnumList() {
        return getEnumList(TimeFrameEnum.class);
    }

    /**
     * Gives the same list as getEnumList, typed only as a Collection.
     */
    public static Collection getList() {
        return getEnumList(TimeFrameEnum.class);
    }

    public static Iterator iterator() {
        return iterator(TimeFrameEnum.class);
    }

    /**
     * Protected, so new values can come only from this package or from subclasses.
     */
    protected TimeFrameEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }

    /**
     * This class name is a plain string, so the compiler does not catch a rename or move of that
     * class.
     */
    public String getMappingClassName() {
        return "com.talbero.inventory.persistence.atoms.UserTypeTimeFrameEnum";
    }
}
