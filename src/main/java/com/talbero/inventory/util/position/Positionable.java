/*
 * Holds a position type, a key and a position slot for an item placed in the yard, and answers
 * questions about it by reading fields from the database. The item can be a unit facility visit, a
 * work instruction or a TBD unit. getValueObject and getValueHolders both take one of two paths.
 * With no current Hibernate session they go through CrudDelegate with a user context; otherwise
 * they use HibernateApi directly. isVisibleInTimeFrame combines move stages and flags of work
 * instructions, including this unit's next or last unfinished one, to decide whether the item
 * shows in a time frame. Equality and hashing use type and key only, while ordering also uses the
 * slot.
 */
package com.talbero.inventory.util.position;

import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.metafields.entity.EntityIdFactory;
import com.talbero.framework.metafields.entity.MetafieldEntity;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Class that represents an item that can be positioned in the yard.
 * 
 * The position type designates the type of the positionable object being handled.
 * A positionable object can be a UFV, a Tbd unit or a Work Instruction. The position type
 * represents the type of the object and the key represents the primary key of that object.
 * So if the position type refers to a tbd unit then the key is the gkey of the tbd unit.
 * If the position type is a UFV then the key represents the UFV. If the position type
 * is Work Instruction then the key represents the WI gkey.
 */
public class Positionable implements IPositionable {

	private static final long serialVersionUID = 1560816589821175122L;

    private static final Logger LOGGER = Logger.getLogger(Positionable.class);

    private final Serializable 	_key;
    private final PositionType 	_type;
    private final String        _posSlot;
    /**
     * Cached result of hashCode, where zero means not computed yet. Threads racing to fill it
     * write the same value, so the race only repeats work.
     */
    private volatile int _hashCode;

    /**
     * Type and key must be non-null for equals, hashCode and compareTo to work, and compareTo also
     * needs a Long key. The slot may be null, which getPosBinName, compareTo and toString all
     * handle.
     */
    public Positionable(PositionType inPosType, Serializable inKey, String inPosSlot) {
    	_type = inPosType;
        _key = inKey;
        _posSlot = inPosSlot;
    }

    /**
     * Used to retrieve a value object corresponding to this object. The returned value objects
     * contains metafields that would be used during visibility requests.
     * @return The retrieved value object containing necessary fields.
     */
    @Override
    @Nullable
    public ValueObject getValueObject() {
        // Only unit facility visits and work instructions get a value object. A TBD unit matches
        // neither branch and returns null.
        ValueObject posVAO = null;
        if (isUfv()) {
            posVAO = getValueObject(getUfvFieldList());
        }
        else if (isWorkInstruction()) {
            // The work instruction list is the common unit list plus the instruction's own move
            // fields, so one call serves both the unit display and the visibility checks.
            posVAO = getValueObject(getWiFieldList());
        }
        return posVAO;
    }

    @Override
    @Nullable
    public ValueObject getValueObject(MetafieldIdList inFieldList) {

        // Retrieve entity value object:
        String entityName = null;
        ValueObject valueObject;
        // The entity name both selects what is loaded and qualifies every requested field. A TBD
        // unit leaves it null.
        if (isUfv()) {
            entityName = "UnitFacilityVisit";
        }
        else if (isWorkInstruction()) {
            entityName = "WorkInstruction";
        }
        // Check to see if running in BizTask context:
        if (HibernateApi.getInstance().getCurrentSession() == null) {
            // Without a current session the lookup needs the caller's user context. A missing
            // request context or user context is logged, and null is returned rather than an
            // exception thrown.
            RequestContext rc = PresentationContextUtils.getRequestContext();

            if (rc == null) {
                LOGGER.error("Could not find request context! Returning null value object");
                return null;
            }
            UserContext userContext = rc.getUserContext();

            if (userContext == null) {
                LOGGER.error("Could not find user context! Returning null value object");
                return null;
            }

            // Fields are qualified with the entity name before retrieval. The decorator below lets
            // callers later read them back by their plain ids.
            valueObject = CrudDelegate.retrieveValueObjectForEntity(userContext, entityName, getKey(), getQualifiedIdStringArray(inFieldList, entityName));
        }
        else {
            // With a session open, the entity's mapped class name comes from the metafield
            // dictionary and the row is loaded by key within that session. The same qualified
            // field list is then requested from it.
            MetafieldEntity entityEntry = Roastery.getMetafieldDictionary().getEntityEntry(EntityIdFactory.valueOf(entityName));
            String className = entityEntry.getClassName();
            HibernatingEntity entity = (HibernatingEntity) HibernateApi.getInstance().load(className, getKey());
            valueObject = entity.getValueObject(new MetafieldIdList(getQualifiedIdStringArray(inFieldList, entityName)));
        }
        if (valueObject != null) {
            // Wrapping makes getFieldValue qualify each id on lookup. getUfvGkey, for example, can
            // ask for the plain UnitField.WI_UFV_GKEY.
            return new PositionableValueObjectDecorator(valueObject);
        }
        return null;
    }

    /**
     * Returns a string array containing qualified fields.
     * @param inFieldList   The list of fields to be qualified.
     * @param inEntityName      The entity class name to qualify the fields with.
     * @return A string array containing qualified fields.
     */
    private String[] getQualifiedIdStringArray(MetafieldIdList inFieldList, String inEntityName){

        // Each field passes through UnitField.getQualifiedField with the given entity name before
        // the list is turned into strings.
        MetafieldIdList qualifedIdList = new MetafieldIdList();

        for(MetafieldId field : inFieldList) {
            qualifedIdList.add(UnitField.getQualifiedField(field, inEntityName));
        }
        return qualifedIdList.asQualifiedStringArray();
    }

    /**
     * Returns the list of fields for a UFV {@link ValueObject}.
     * @return the list of fields for a UFV {@link ValueObject}.
     */
    private static MetafieldIdList getUfvFieldList() {
        // Unit facility visit fields are just the common unit fields qualified with
        // "UnitFacilityVisit", with nothing type-specific added.
        return getUnitFieldList("UnitFacilityVisit");
    }

    private static MetafieldIdList getWiFieldList() {
        // The common fields arrive qualified with "WorkInstruction", but the ones added below are
        // plain ids. They are qualified only later, in getQualifiedIdStringArray.
        MetafieldIdList list = getUnitFieldList("WorkInstruction");
        list.add(UnitField.WI_UFV_GKEY);
        list.add(MovesField.WI_IS_DEFINITE_MOVE);
        list.add(MovesField.WI_IS_ALMOST_CURRENT);
        list.add(MovesField.WI_IS_ALMOST_IMMINENT);
        list.add(MovesField.WI_MOVE_STAGE);
        list.add(MovesField.WI_EC_STATE_DISPATCH);
        list.add(MovesField.WI_IS_LOCKED);
        list.add(MovesField.WI_IS_CONFIRMED);
        list.add(MovesField.WI_SEQUENCE);
        list.add(MovesCompoundField.WI_WQ_GKEY);
        list.add(MovesField.WI_WORK_QUEUE);
        return list;
    }

    /**
     * Returns a common list of unit fields for {@link ValueObject}, qualified with the given entity name.
     * @return a common list of fields for {@link ValueObject}.
     */
    private static MetafieldIdList getUnitFieldList(String inEntityName) {
        // A new list is built on each call, so getWiFieldList can append to its copy without
        // changing what getUfvFieldList returns.
        MetafieldIdList list = new MetafieldIdList();

        list.add(UnitField.getQualifiedField(UnitField.UFV_UNIT_ID, inEntityName));
        list.add(UnitField.getQualifiedField(UnitField.UE_EQ_ID_PREFIX, inEntityName));
        list.add(UnitField.getQualifiedField(UnitField.UE_EQ_ID_NBR_ONLY, inEntityName));
        list.add(UnitField.getQualifiedField(UnitField.EQ_BASIC_LENGTH, inEntityName));
        list.add(UnitField.getQualifiedField(UnitField.EQ_NOMINAL_LENGTH, inEntityName));
        list.add(UnitField.getQualifiedField(UnitField.EQ_EQTYPE_HEIGHT, inEntityName));
        list.add(UnitField.getQualifiedField(UnitField.UNIT_CATEGORY, inEntityName));
        list.add(UnitField.getQualifiedField(UnitField.UNIT_FREIGHT_KIND, inEntityName));
        list.add(UnitField.getQualifiedField(UnitField.UFV_POD_ID, inEntityName));
        list.add(UnitField.getQualifiedField(UnitField.UNIT_VISIT_STATE, inEntityName));
        list.add(UnitField.getQualifiedField(UnitField.UNIT_DRAY_STATUS, inEntityName));
        list.add(UnitField.getQualifiedField(UnitField.UNIT_DECK_RQMNT, inEntityName));
        list.add(UnitField.getQualifiedField(UnitField.UNIT_INBOND, inEntityName));
        list.add(UnitField.getQualifiedField(UnitField.UNIT_EXAM, inEntityName));
        list.add(UnitField.getQualifiedField(UnitField.UFV_TRANSIT_STATE, inEntityName));
        list.add(UnitField.getQualifiedField(UnitField.UFV_HANDLING_REASON, inEntityName));
        list.add(UnitField.getQualifiedField(UnitField.UFV_RESTOW_TYPE, inEntityName));
        list.add(UnitField.getQualifiedField(UnitField.UFV_YARD_STOWAGE_TYPE, inEntityName));
        list.add(UnitField.getQualifiedField(UnitField.UNIT_REQUIRES_POWER, inEntityName));
        list.add(UnitField.getQualifiedField(UnitField.UNIT_TEMP_REQUIRED_C, inEntityName));
        list.add(UnitField.getQualifiedField(UnitField.EQ_RFR_TYPE, inEntityName));
        list.add(UnitField.getQualifiedField(UnitField.EQ_EQTYPE_IS_SUPER_FREEZE_REEFER, inEntityName));
        list.add(UnitField.getQualifiedField(UnitField.EQ_EQTYPE_IS_CONTROLLED_ATMOSPHERE_REEFER, inEntityName));
        list.add(UnitField.getQualifiedField(UnitField.UNIT_PRIMARY_EQ_IS_STARVENT, inEntityName));
        list.add(UnitField.getQualifiedField(UnitField.UNIT_GOODS_AND_CTR_WT_KG, inEntityName));
        list.add(UnitField.getQualifiedField(UnitField.UNIT_PRIMARY_EQTYPE_ID, inEntityName));

        list.add(UnitField.getQualifiedField(UnitField.UNIT_IS_OOG, inEntityName));
        list.add(UnitField.getQualifiedField(UnitField.UNIT_OOG_TOP_CM, inEntityName));
        list.add(UnitField.getQualifiedField(UnitField.UNIT_OOG_FRONT_CM, inEntityName));
        list.add(UnitField.getQualifiedField(UnitField.UNIT_OOG_BACK_CM, inEntityName));
        list.add(UnitField.getQualifiedField(UnitField.UNIT_OOG_LEFT_CM, inEntityName));
        list.add(UnitField.getQualifiedField(UnitField.UNIT_OOG_RIGHT_CM, inEntityName));
        list.add(UnitField.getQualifiedField(UnitField.UFV_IS_SPARCS_STOPPED, inEntityName));
        list.add(UnitField.getQualifiedField(UnitField.UFV_UNIT_STOP_ROAD, inEntityName));
        list.add(UnitField.getQualifiedField(UnitField.UFV_UNIT_STOP_RAIL, inEntityName));
        list.add(UnitField.getQualifiedField(UnitField.UFV_UNIT_STOP_VESSEL, inEntityName));
        list.add(UnitField.getQualifiedField(UnitField.UFV_IS_HAZARDOUS, inEntityName));
        list.add(UnitField.getQualifiedField(UnitField.UFV_HAZARDS, inEntityName));
        list.add(UnitField.getQualifiedField(UnitField.UNIT_SPECIAL_STOW_ID, inEntityName));
        list.add(UnitField.getQualifiedField(UnitField.UNIT_SPECIAL_STOW_ID2, inEntityName));
        list.add(UnitField.getQualifiedField(UnitField.UNIT_SPECIAL_STOW_ID3, inEntityName));
        return list;
    }

    @Override
    public final Serializable getKey() {
        return _key;
    }

    @Override
    public final PositionType getType() {
        return _type;
    }

    @Override
    public final String getPosSlot() {
        return _posSlot;
    }

    @Override
    public final String getPosBinName() {
        // Cuts the slot back to the part before its last dot. "A1.02.3" gives "A1.02", a slot
        // without a dot is returned whole, and a null slot gives null.
        String result = _posSlot;
        if (_posSlot == null) {
            return null;
        }
        int lastDot = _posSlot.lastIndexOf('.');
        if (lastDot > -1) {
            result = _posSlot.substring(0, lastDot);
        }
        return result;
    }

    @Override
    public final boolean isWorkInstruction() {
        return PositionType.WORK_INSTRUCTION == _type;
    }

    @Override
    public final boolean isUfv() {
        return PositionType.UNIT_FACILITY_VISIT == _type;
    }

    @Override
    public final boolean isTbdUnit() {
        return PositionType.TBD_UNIT == _type;
    }

    @Override
    public Serializable getUfvGkey() {
        // A unit visit is its own visit, so its key is returned. A work instruction loads its
        // WI_UFV_GKEY field, and a TBD unit has no visit and gives null.
        switch (_type) {
            case UNIT_FACILITY_VISIT:
                return _key;
            case WORK_INSTRUCTION:
                // Asks for a single field to keep the lookup small, then reads it back through the
                // decorator by its plain id.
                return (Serializable) getValueObject(new MetafieldIdList(new MetafieldId[]{UnitField.WI_UFV_GKEY})).getFieldValue(UnitField.WI_UFV_GKEY);
            default:
                return null;
        }
    }

    @Override
    public Serializable getTbduGkey() {
        // A work instruction reads its WI_TBD_UNIT field as a Long, a TBD unit returns its own
        // key, and a unit visit returns null.
        switch (_type) {
            case WORK_INSTRUCTION:
                return (Long) getValueObject(new MetafieldIdList(new MetafieldId[]{MovesField.WI_TBD_UNIT})).getFieldValue(MovesField.WI_TBD_UNIT);
            case TBD_UNIT:
                return _key;
            default:
                return null;
        }
    }

    @Override
    public boolean isVisibleInTimeFrame(TimeFrame inTimeFrame) {
        // A TBD unit is never visible in any time frame. The other two types load only the fields
        // their checks read.
        switch (_type) {
            case UNIT_FACILITY_VISIT:
                // For a unit visit only the move stage of its next unfinished work instruction
                // matters. The rule lives in isUfvVisibleInTimeFrame so subclasses can share it.
                ValueHolder nextWi = getUfvNextWi(new MetafieldIdList(new MetafieldId[]{MovesField.WI_MOVE_STAGE}));
                return isUfvVisibleInTimeFrame(inTimeFrame, nextWi);
            case WORK_INSTRUCTION:
                MetafieldIdList list = new MetafieldIdList();
                list.add(MovesField.WI_IS_DEFINITE_MOVE);
                list.add(MovesField.WI_MOVE_STAGE);
                list.add(MovesField.WI_IS_ALMOST_CURRENT);
                list.add(MovesField.WI_IS_ALMOST_IMMINENT);
                list.add(MovesField.WI_IS_IMMINENT_MOVE);
                ValueHolder wiVAO = getValueObject(list);
                switch (inTimeFrame) {
                    case CURRENT: // Carry or put complete, or is almost current:
                        // In the current time frame an instruction shows once the carry or the put
                        // is complete, or when it is flagged almost current.
                        return WiMoveStageEnum.CARRY_COMPLETE.equals(wiVAO.getFieldValue(MovesField.WI_MOVE_STAGE))
                                || WiMoveStageEnum.PUT_COMPLETE.equals(wiVAO.getFieldValue(MovesField.WI_MOVE_STAGE))
                                || Boolean.TRUE.equals(wiVAO.getFieldValue(MovesField.WI_IS_ALMOST_CURRENT));
                    case IMMINENT:
                        return isVisibleInImminentTimeFrame(wiVAO);
                    case FUTURE: // Is unit's last move?
                        // In the future time frame an instruction shows only if it is the
                        // highest-numbered unfinished instruction of its unit visit. That costs
                        // two lookups: getUfvGkey loads the visit key, then the query runs.
                        ValueHolder lastWi = getUfvLastWi(new MetafieldIdList(new MetafieldId[]{MovesField.WI_GKEY}));
                        return (lastWi != null && _key.equals(lastWi.getFieldValue(MovesField.WI_GKEY)));
                    default: // Any other time frame: visible unless not staged or complete
                        // Any other frame shows instructions that have a stage other than
                        // COMPLETE. For example, PLANNED gives true, while a null stage or
                        // COMPLETE gives false.
                        WiMoveStageEnum moveStage = (WiMoveStageEnum) wiVAO.getFieldValue(MovesField.WI_MOVE_STAGE);
                        return (moveStage == null || WiMoveStageEnum.COMPLETE.equals(moveStage)) ? false : true;
                }
            default:
                return false;
        }
    }
    
    /**
     * This is the single point for business logic common to several different UFV positionables.
     * @param inTimeFrame
     * @param inNextWi
     * @return
     */
    protected boolean isUfvVisibleInTimeFrame(TimeFrame inTimeFrame, ValueHolder inNextWi) {
        // Current, imminent, stowplus and composite frames share one rule, and every other frame
        // uses the last-move rule.
        switch (inTimeFrame) {
            case CURRENT:
            case IMMINENT:
            case STOWPLUS:
            case COMPOSITE:
                // If this ufv has no further moves to make, its destination is known
                if (inNextWi != null) {
                    // With a next instruction pending, the visit shows only while that instruction
                    // is PLANNED, FETCH_UNDERWAY or CARRY_READY. A stage such as CARRY_UNDERWAY
                    // hides it.
                    WiMoveStageEnum moveStage = (WiMoveStageEnum) inNextWi.getFieldValue(MovesField.WI_MOVE_STAGE);
                    return (WiMoveStageEnum.PLANNED.equals(moveStage) || WiMoveStageEnum.FETCH_UNDERWAY.equals(moveStage)
                            || WiMoveStageEnum.CARRY_READY.equals(moveStage));
                } else {
                    return true;
                }

            default:
                // In the remaining frames the visit shows only when no unfinished instruction is
                // left, because getUfvNextWi returned null.
                return (inNextWi == null); // Last move
        }
    }

    /**
     * The order of checks matters: COMPLETE is rejected before the flags are read, so a set
     * imminent flag cannot show a completed instruction.
     */
    protected static boolean isVisibleInImminentTimeFrame(ValueHolder inWiVAO) {
        WiMoveStageEnum moveStage = (WiMoveStageEnum) inWiVAO.getFieldValue(MovesField.WI_MOVE_STAGE);

        // Don't show completed work instructions
        if (WiMoveStageEnum.COMPLETE.equals(moveStage)) {
            return false;
        }

        // If marked as almost imminent or imminent, don't need to check anything else
        if (Boolean.TRUE.equals(inWiVAO.getFieldValue(MovesField.WI_IS_ALMOST_IMMINENT))
                || Boolean.TRUE.equals(inWiVAO.getFieldValue(MovesField.WI_IS_IMMINENT_MOVE))) {
            return true;
        }

        // Planned and fetching instructions need the definite-move flag. For example, PLANNED
        // without that flag or any imminent flag gives false.
        if (WiMoveStageEnum.PLANNED.equals(moveStage) || WiMoveStageEnum.FETCH_UNDERWAY.equals(moveStage)) {
            return Boolean.TRUE.equals(inWiVAO.getFieldValue(MovesField.WI_IS_DEFINITE_MOVE)); // Planned
        }
        // Any carry or put stage is visible by itself. A null stage with no flags set matches
        // nothing and gives false.
        return (WiMoveStageEnum.CARRY_READY.equals(moveStage) || WiMoveStageEnum.CARRY_UNDERWAY.equals(moveStage)
                || WiMoveStageEnum.CARRY_COMPLETE.equals(moveStage) || WiMoveStageEnum.PUT_UNDERWAY.equals(moveStage)
                || WiMoveStageEnum.PUT_COMPLETE.equals(moveStage));
    }

    /**
     * Retrieves the most imminent 'not completed' work instruction associated with this unit.
     *
     */
    @Nullable
    private ValueHolder getUfvNextWi(MetafieldIdList inFields) {
        // Queries the unit visit's instructions, leaving out PUT_COMPLETE and COMPLETE ones. Rows
        // are sorted by ascending move number and capped at one, so the result is the
        // lowest-numbered unfinished instruction. WI_GKEY is always fetched alongside the
        // requested fields.
        DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction");
        dq.addDqField(MovesField.WI_GKEY);
        dq.addDqFields(inFields);
        dq.addDqPredicate(PredicateFactory.not(PredicateFactory.in(MovesField.WI_MOVE_STAGE,
                Arrays.asList(WiMoveStageEnum.PUT_COMPLETE, WiMoveStageEnum.COMPLETE))));
        dq.addDqPredicate(PredicateFactory.eq(UnitField.WI_UFV_GKEY, getUfvGkey()));
        dq.addDqOrdering(Ordering.asc(MovesField.WI_MOVE_NUMBER));
        dq.setMaxResults(1);
        List<ValueHolder> list = getValueHolders(dq);
        // getValueHolders returns null for no rows or failure, so both null and empty are mapped
        // to null here.
        return (list != null && !list.isEmpty()) ? list.get(0) : null;
    }

    /**
     * Retrieves the most last imminent Work Instruction in which this Positionable is
     * @return The last work instruction relating this positionable
     */
    @Nullable
    private ValueHolder getUfvLastWi(@Nullable MetafieldIdList inFields) {
        // Uses the same filter as getUfvNextWi but sorts by descending move number. It therefore
        // returns the highest-numbered unfinished instruction of the visit.
        DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction");
        dq.addDqField(MovesField.WI_GKEY);
        dq.addDqFields(inFields);
        dq.addDqPredicate(PredicateFactory.not(PredicateFactory.in(MovesField.WI_MOVE_STAGE,
                Arrays.asList(WiMoveStageEnum.PUT_COMPLETE, WiMoveStageEnum.COMPLETE))));
        dq.addDqPredicate(PredicateFactory.eq(UnitField.WI_UFV_GKEY, getUfvGkey()));
        dq.addDqOrdering(Ordering.desc(MovesField.WI_MOVE_NUMBER));
        dq.setMaxResults(1);
        List<ValueHolder> list = getValueHolders(dq);
        // With at most one row, size() - 1 is 0, so this picks that single row.
        return (list != null && !list.isEmpty()) ? list.get(list.size() - 1) : null;
    }

    @Nullable
    private List<ValueHolder> getValueHolders(DomainQuery inQuery) {
        // Retrieve entity value object:
        if (HibernateApi.getInstance().getCurrentSession() == null) {
            // This path takes the user context from FrameworkPresentationUtils, unlike
            // getValueObject, which reads it from the request context.
            UserContext userContext = FrameworkPresentationUtils.getUserContext();

            if (userContext == null) {
                LOGGER.error("Could not find user context! Returning null value holder list");
                return null;
            }
            BizResponse br = CrudDelegate.doDomainQuery(userContext, inQuery);
            // A query that reports errors is logged with its messages and treated like an empty
            // result, returning null.
            if (br.hasError()) {
                LOGGER.error("Returning null value holder list. BizResponse had errors: " + br.getMessageCollector());
                return null;
            }
            QueryResult qr = br.getQueryResult();
            if (qr != null && qr.getTotalResultCount() > 0) {
                // Copies getTotalResultCount rows into a list. A result with zero rows falls
                // through to the shared null return instead of producing an empty list.
                List<ValueHolder> list = new ArrayList<ValueHolder>(qr.getTotalResultCount());
                for (int i = 0; i < qr.getTotalResultCount(); i++) {
                    list.add(qr.getValueHolder(i));
                }
                return list;
            }
        } else {
            // Inside a session the domain query runs directly through HibernateApi, and its result
            // is copied the same way.
            QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(inQuery);
            if (qr != null && qr.getTotalResultCount() > 0) {
                List<ValueHolder> list = new ArrayList<ValueHolder>(qr.getTotalResultCount());
                for (int i = 0; i < qr.getTotalResultCount(); i++) {
                    list.add(qr.getValueHolder(i));
                }
                return list;
            }
        }
        return null;
    }


    /**
     * Positionables compare with postition slot descending, type descending, and key descending (in that order).
     */
    @Override
    public int compareTo(IPositionable inPos) {
        // Handles null slots before comparing strings. A null slot against a set one gives -1,
        // which the final negation turns into 1, so slotless items sort after slotted ones.
        int result = (_posSlot == null ? ((inPos.getPosSlot() == null) ? 0 : -1) : ((inPos.getPosSlot() == null) ? 1 : _posSlot.compareTo(inPos.getPosSlot())));
        if (result == 0) {
            // Type ties are broken by PositionType declaration order, reversed by the negation
            // below.
            result = _type.compareTo(inPos.getType());
            if (result == 0) {
                Long thisKey = (Long)_key;
                Long thatKey = (Long)inPos.getKey();
                // Equal slot and type fall back to the Long keys, in descending order. With keys 5
                // and 9, 5.compareTo(9) is -1, negated to 1, so key 9 sorts first.
                return thisKey.compareTo(thatKey) * -1;
            }
        }
        // The negation makes slot order descending. For slots "A1" and "B2" the raw result is
        // negative, so "A1" sorts after "B2".
        return result * -1;
    }

    @Override
    public boolean equals(Object inObj) {
        if (this == inObj) {
            return true;
        }
        if (!(inObj instanceof Positionable)) {
            return false;
        }
        Positionable other = (Positionable)inObj;
        // The slot is not compared, so two positionables with the same type and key are equal even
        // when their slots differ, while compareTo still tells them apart.
        return (_type == other.getType() && _key.equals(other.getKey()));
    }

    @Override
    public int hashCode() {
        int result = _hashCode;
        if (result == 0) {
            result = 17;
            // Hashes the same two fields equals compares: ((17 * 31) + type hash) * 31 + key hash.
            result = 31 * result + _type.hashCode();
            result = 31 * result + _key.hashCode();
            _hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        // Formats as type, key and slot joined by colons. A null slot prints as "null".
        return _type + ":" + _key + ":" + _posSlot;
    }

    /**
     * Value object that qualifies requested fields with its entity name on lookup.
     */
    protected static class PositionableValueObjectDecorator extends ValueObject {
        /**
         * Copies the entity class name, primary key, primary key field and all values of the
         * wrapped object, so the decorator stands in for it completely.
         */
        public PositionableValueObjectDecorator(ValueObject inValueObject) {
            super(inValueObject.getEntityClassName());
            setEntityPrimaryKey(inValueObject.getEntityPrimaryKey());
            setPrimaryKeyField(inValueObject.getPrimaryKeyField());
            appendValueObject(inValueObject);
        }
        /**
         * Builds a value object from a query row under the given entity name, copying each of the
         * row's fields.
         */
        public PositionableValueObjectDecorator(String inEntityName, ValueHolder inValueHolder) {
            super(inEntityName);
            setEntityPrimaryKey(inValueHolder.getEntityPrimaryKey());
            setPrimaryKeyField(inValueHolder.getPrimaryKeyField());
            for (MetafieldId field : inValueHolder.getFields()) {
                setFieldValue(field, inValueHolder.getFieldValue(field));
            }
        }
        @Override
        public Object getFieldValue(MetafieldId inMetaId) {
            // Qualifies the requested id with this object's entity class name before the lookup.
            // Callers can therefore pass plain ids such as MovesField.WI_MOVE_STAGE.
            return super.getFieldValue(UnitField.getQualifiedField(inMetaId, getEntityClassName()));
        }
    }  

}
