package com.talbero.inventory.util.position;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.business.TimeFrame;

import java.io.Serializable;

/**
 * Something that stands at a position: a unit facility visit, a work instruction or a unit still to be decided.
 */
public interface IPositionable {

    /**
     * The kind of object a positionable stands for.
     */
    enum PositionType {
        UNIT_FACILITY_VISIT,
        WORK_INSTRUCTION,
        TBD_UNIT
    }

    ValueObject getValueObject();

    ValueObject getValueObject(MetafieldIdList inFieldList);

    Serializable getKey();

    PositionType getType();

    String getPosSlot();

    String getPosBinName();

    boolean isWorkInstruction();

    boolean isUfv();

    boolean isTbdUnit();

    Serializable getUfvGkey();

    Serializable getTbduGkey();

    boolean isVisibleInTimeFrame(TimeFrame inTimeFrame);

    int compareTo(IPositionable inPos);
}
