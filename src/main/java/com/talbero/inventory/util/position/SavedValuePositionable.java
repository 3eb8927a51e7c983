package com.talbero.inventory.util.position;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;

import java.io.Serializable;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

/**
 * Wraps a value object built from the given ValueHolder and only looks fields up when a request
 * asks for ones it lacks.
 */
public class SavedValuePositionable extends Positionable {

    private ValueObject _valueObject;

    public SavedValuePositionable(final PositionType inPosType, final Serializable inKey, final String inPosSlot, final ValueHolder inValueHolder) {
        super(inPosType, inKey, inPosSlot);

        // Stays null when the position type is none of the three checked below.
        String entityName = null;
        if (isUfv()) {
            entityName = "UnitFacilityVisit";
        } else if (isWorkInstruction()) {
            entityName = "WorkInstruction";
        } else if (isTbdUnit()) {
            entityName = "TbdUnit";
        }

        _valueObject = new PositionableValueObjectDecorator(entityName, inValueHolder);
    }

    /**
     * Returns the saved value object, appending any missing fields looked up through the superclass.
     *
     * @param inFieldList either the fields you wish to report back or the sort order requested
     * @return a ValueObject with the requested fields in addition to all fields originally in the pre-existing valueObject,
     *         or null if the missing fields could not be looked up
     */
    @Override
    public ValueObject getValueObject(final MetafieldIdList inFieldList) {
        // When every requested field is already held, no lookup is done.
        if (_valueObject.getFields().containsAllFields(inFieldList)) {
            // short-circuit in case the fields are there
            return _valueObject;
        }
        ValueObject vao = super.getValueObject(inFieldList);
        if (vao == null) {
            String theFields = inFieldList.getFields().stream().map(mfId -> mfId.getFieldId()).collect(Collectors.joining(", "));
            LOGGER.error("Positionable.getValueObject(MetafieldIdList) returned null for list: " + theFields);
            // A failed lookup returns null and leaves the saved value object unchanged.
            return null;
        }
        // Appended fields stay in the saved object, so a later call for the same fields takes the
        // short-circuit above.
        _valueObject.appendValueObject(vao);
        return _valueObject;
    }

    @Override
    public ValueObject getValueObject() {
        // Returns only what is held so far and never triggers a lookup.
        return _valueObject;
    }

    @Override
    public boolean equals(final Object inO) {
        // Equality and hashing ignore the saved values and match Positionable, so a saved and a
        // plain positionable for the same position compare equal.
        return super.equals(inO);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    private static Logger LOGGER = Logger.getLogger(SavedValuePositionable.class);
}
