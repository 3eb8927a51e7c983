/*
 * Holds the data for one yard slot in a section or scan view and drives an IModelRenderProvider
 * that builds the visible element. The static factory methods pick a subclass from the icon
 * format, construct it, call buildIcon, mark selection on the renderer and return the renderer's
 * unit element. Construction resolves work-instruction context through the inventory facade: the
 * previous work-instruction slot for work-instruction positions and, unless the caller supplies
 * it, the next work-instruction values for unit visit positions. Subclasses choose detail elements
 * through the grouped helpers here or direct renderer calls, and each call passes the icon itself.
 */
package com.talbero.inventory.zk.view.icons;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.metafields.ValueSource;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.IconFormatEnum;
import com.talbero.inventory.portal.IInventoryBizFacade;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.inventory.zk.view.icons.provider.IModelRenderProvider;

import java.awt.Rectangle;

import org.jetbrains.annotations.Nullable;

/**
 * Class to represent a yard slot in a section view sensitive to a specific PosAnnotation value object.
 */

public abstract class SlotIcon {
    protected final IPositionable _pos;
    protected final ValueObject _posVAO;
    /**
     * Next work instruction for a unit visit position, either fetched in the constructor or
     * supplied by the caller. It is null for any other position when fetched, and a null value
     * makes isUfvPlanned false.
     */
    protected final ValueHolder _nextWiValueHolder;
    /**
     * Slot of the previous work-instruction position. It is looked up only for work-instruction
     * positions and is null otherwise.
     */
    protected final String _prevWiPosSlot;
    protected final Rectangle _slotRec;
    protected final TimeFrame _timeFrame;
    protected final boolean _isHangingUnit;
    protected final MetafieldId _displayByField;
    protected final int _occupantCount;
    /**
     * Not final. The static factory methods build through it and then read the finished element
     * back from the same provider.
     */
    protected IModelRenderProvider _renderer;



    public static final String FONT = "10px Tahoma";
    public static final String FONT_BOLD = "bold 10px Tahoma";
    public static final String COLOR_BLACK = "black";
    public static final String COLOR_WHITE = "white";
    public static final String COLOR_YELLOW = "yellow";
    public static final int MAX_HAZARD_ICONS = 2;
    public static final int ZOOM_FACTOR = 3;
    /**
     * Attribute name under which buildIcon stores the position's slot on the unit element.
     */
    protected static final String POS_SLOT = "posSlot";




    /**
     * Picks the subclass from the icon format. Any other format falls back to StandardSlotIcon,
     * including null, because equals on an enum constant returns false for null. The occupant
     * count is fixed at 0 and no holder is passed, so the icon looks up the next work instruction
     * itself. The steps run in order: build the element, mark selection, return the element.
     */
    @Nullable
    public static Object getSectionViewElement(IconFormatEnum inIconFormat, IPositionable inPos, ValueObject inPosVao,
                                               Rectangle inSlotRect, TimeFrame inTimeFrame, MetafieldId inDisplayByField,
                                               boolean inIsHangingUnit, boolean inIsSelected, IModelRenderProvider
                                                       inModelRenderer) {
        SlotIcon slotIcon;
        if (IconFormatEnum.EQUIPMENT_ID.equals(inIconFormat)) {
            slotIcon = new EqIdSlotIcon(inPosVao, inPos, inSlotRect, inTimeFrame, inDisplayByField, inIsHangingUnit, 0 ,inModelRenderer);
        } else if (IconFormatEnum.SEQUENCE.equals(inIconFormat)) {
            slotIcon = new SeqSlotIcon(inPosVao, inPos, inSlotRect, inTimeFrame, inDisplayByField, inIsHangingUnit,0,  inModelRenderer);
        } else if (IconFormatEnum.MULTI_LIFT.equals(inIconFormat)) {
            slotIcon = new MultiSlotIcon(inPosVao, inPos, inSlotRect, inTimeFrame, inDisplayByField, inIsHangingUnit, 0, inModelRenderer);
        } else {
            slotIcon = new StandardSlotIcon(inPosVao, inPos, inSlotRect, inTimeFrame, inDisplayByField, inIsHangingUnit, 0, inModelRenderer);
        }

        slotIcon.buildIcon();
        slotIcon._renderer.setShapeSelected(inIsSelected);

        return slotIcon._renderer.getUnitElement();
    }

    /**
     * Same subclass choice and step order as the overload above, but the caller supplies the next
     * work-instruction holder and the occupant count. For example, with SEQUENCE a count of 2
     * shows the multi-occupancy indicator.
     */
    public static Object getSectionViewElement(IconFormatEnum inIconFormat, IPositionable inPos, ValueObject inPosVao, Rectangle inSlotRect,
                                               TimeFrame inTimeFrame, MetafieldId inDisplayByField, boolean inIsHangingUnit, boolean inIsSelected,
                                               ValueHolder inWIValueHolder,int inOccupantCount, IModelRenderProvider inModelRenderer) {
        SlotIcon slotIcon;
        if (IconFormatEnum.EQUIPMENT_ID.equals(inIconFormat)) {
            slotIcon = new EqIdSlotIcon(inPosVao, inPos, inSlotRect, inTimeFrame, inDisplayByField, inIsHangingUnit, inWIValueHolder , inOccupantCount, inModelRenderer);
        } else if (IconFormatEnum.SEQUENCE.equals(inIconFormat)) {
            slotIcon = new SeqSlotIcon(inPosVao, inPos, inSlotRect, inTimeFrame, inDisplayByField, inIsHangingUnit, inWIValueHolder, inOccupantCount, inModelRenderer);
        } else if (IconFormatEnum.MULTI_LIFT.equals(inIconFormat)) {
            slotIcon = new MultiSlotIcon(inPosVao, inPos, inSlotRect, inTimeFrame, inDisplayByField, inIsHangingUnit, inWIValueHolder, inOccupantCount, inModelRenderer);
        } else {
            slotIcon = new StandardSlotIcon(inPosVao, inPos, inSlotRect, inTimeFrame, inDisplayByField, inIsHangingUnit, inWIValueHolder, inOccupantCount, inModelRenderer);
        }

        slotIcon.buildIcon();
        slotIcon._renderer.setShapeSelected(inIsSelected);

        return slotIcon._renderer.getUnitElement();
    }

    /**
     * Always builds a ScanSlotIcon with the caller's occupant count, which looks up the next work
     * instruction itself. The same build, select and return steps then follow.
     */
    @Nullable
    public static Object getSectionScanViewElement(IconFormatEnum inIconFormat, IPositionable inPos, ValueObject inPosVao, Rectangle inSlotRect, TimeFrame inTimeFrame,
                                               MetafieldId inDisplayByField, boolean inIsHangingUnit, boolean inIsSelected, int inOccupantCount, IModelRenderProvider inModelRenderer) {
        SlotIcon slotIcon;
        slotIcon = new ScanSlotIcon(inPosVao, inPos, inSlotRect, inTimeFrame, inDisplayByField, inIsHangingUnit, inOccupantCount, inModelRenderer);

        slotIcon.buildIcon();
        slotIcon._renderer.setShapeSelected(inIsSelected);

        return slotIcon._renderer.getUnitElement();
    }

    /**
     * Fields are assigned before the two helper calls because both helpers read _pos. Each helper
     * may call the inventory facade, so building one icon can cost up to two lookups.
     */
    SlotIcon(ValueObject inPosVao, IPositionable inPos, Rectangle inSlotRect, TimeFrame inTimeFrame,
                    MetafieldId inDisplayByField, boolean inIsHangingUnit, int inOccupantCount , IModelRenderProvider inModelRenderer) {
        _pos = inPos;
        _slotRec = inSlotRect;
        _posVAO = inPosVao;
        _timeFrame = inTimeFrame;
        _isHangingUnit = inIsHangingUnit;
        _displayByField = inDisplayByField;
        _occupantCount = inOccupantCount;
        _prevWiPosSlot = getPrevWiPosSlotHelper();
        _nextWiValueHolder = getNextWiValueHolderHelper();
        _renderer = inModelRenderer;
    }


    /**
     * Takes the next work-instruction holder as given, even when null, so only the previous-slot
     * lookup can reach the facade.
     */
    SlotIcon(ValueObject inPosVao, IPositionable inPos, Rectangle inSlotRect, TimeFrame inTimeFrame,
                    MetafieldId inDisplayByField, boolean inIsHangingUnit, ValueHolder inWIValueHolder, int inOccupantCount , IModelRenderProvider inModelRenderer) {
        _pos = inPos;
        _slotRec = inSlotRect;
        _posVAO = inPosVao;
        _timeFrame = inTimeFrame;
        _isHangingUnit = inIsHangingUnit;
        _displayByField = inDisplayByField;
        _occupantCount = inOccupantCount;
        _prevWiPosSlot = getPrevWiPosSlotHelper();
        _nextWiValueHolder = inWIValueHolder;
        _renderer = inModelRenderer;
    }

    /**
     * Returns null with no facade call unless the position is a work instruction. Otherwise it
     * asks the facade for the previous position's slot, using the current user context, the
     * position key and its unit visit gkey.
     */
    @Nullable
    protected final String getPrevWiPosSlotHelper() {
        String posSlot = null;

        if (_pos.isWorkInstruction()) {
            IInventoryBizFacade inventoryBizFacade = (IInventoryBizFacade) PortalApplicationContext.getBean("inventoryBizFacade");

            posSlot = inventoryBizFacade.getPreviousWiPosition(
                    FrameworkPresentationUtils.getUserContext(), _pos.getKey(), _pos.getUfvGkey());
        }
        return posSlot;
    }

    /**
     * Returns null with no facade call unless the position is a unit visit. Otherwise it fetches
     * the next work instruction's values for the fields named by getNextWiFieldList.
     */
    @Nullable
    protected final ValueHolder getNextWiValueHolderHelper() {
        ValueHolder vh = null;

        if (_pos.isUfv()) {
            IInventoryBizFacade inventoryBizFacade = (IInventoryBizFacade) PortalApplicationContext.getBean("inventoryBizFacade");

            vh = inventoryBizFacade.getNextWiValueHolder(
                    FrameworkPresentationUtils.getUserContext(), _pos.getKey(), getNextWiFieldList());
        }
        return vh;
    }

    /**
     * Requests the sequence, the work-instruction position's slot as a compound field, and the
     * dispatch state, which shouldHaveFilteredBkg reads from the holder.
     */
    protected MetafieldIdList getNextWiFieldList() {
        MetafieldId wiPosSlot = MetafieldIdFactory.getCompoundMetafieldId(MovesField.WI_POSITION, MovesField.POS_SLOT);
        return (new MetafieldIdList(new MetafieldId[]{MovesField.WI_SEQUENCE, wiPosSlot, MovesField.WI_EC_STATE_DISPATCH}));
    }

    /**
     * Add additional icon elements specific to the model
     */
    public abstract void addDetails();

    /**
     * Each of the four stop flags counts as false when absent, so the result is true if any
     * present flag is true. A present value that is not a Boolean fails the cast.
     */
    public boolean hasStopIcon() {
        Boolean isStoppedRail = (Boolean) _posVAO.getFieldValue(UnitField.UFV_UNIT_STOP_RAIL);
        Boolean isStoppedRoad = (Boolean) _posVAO.getFieldValue(UnitField.UFV_UNIT_STOP_ROAD);
        Boolean isStoppedVessel = (Boolean) _posVAO.getFieldValue(UnitField.UFV_UNIT_STOP_VESSEL);
        Boolean isSparcsStopped = (Boolean) _posVAO.getFieldValue(UnitField.UFV_IS_SPARCS_STOPPED);

        isStoppedRail = isStoppedRail != null ? isStoppedRail : false;
        isStoppedRoad = isStoppedRoad != null ? isStoppedRoad : false;
        isStoppedVessel = isStoppedVessel != null ? isStoppedVessel : false;
        isSparcsStopped = isSparcsStopped != null ? isSparcsStopped : false;
        return (isStoppedRail || isStoppedRoad || isStoppedVessel || isSparcsStopped);
    }

    /**
     * Looser than hasStopIcon: null or any non-Boolean value returns false instead of failing.
     */
    public boolean getBoolValueFromVao(MetafieldId inMfId) {
        Object value = _posVAO.getFieldValue(inMfId);

        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return false;
    }

    /**
     * setDisplayColor runs first. Then either the hanging or the normal unit element is created,
     * and the slot attribute is written last, after the element is created.
     */
    protected void buildIcon() {

        _renderer.setDisplayColor(this);

        if (_isHangingUnit) {
            _renderer.createHangingUnitElement(this);
        } else {
            _renderer.createUnitElement(this);
        }

        _renderer.setUnitElementAttribute(POS_SLOT, _pos.getPosSlot());
    }


    /**
     * Trace: a planned unit visit in the COMPOSITE time frame returns true at once, and in any
     * other time frame it checks its next work-instruction holder. A work-instruction position
     * checks its own VAO. Either holder gives true when dispatch or ITV dispatch is Boolean.TRUE.
     * A null or false value, an unplanned unit visit, or any other position gives false.
     */
    public boolean shouldHaveFilteredBkg() {
        ValueSource wiValueHolder = null;
        if (_pos.isUfv() && isUfvPlanned()) {
            if (TimeFrame.COMPOSITE.equals(_timeFrame)) {
                return true;
            }
            wiValueHolder = _nextWiValueHolder;
        } else if (_pos.isWorkInstruction()) {
            wiValueHolder = _posVAO;
        }

        if (wiValueHolder != null &&
                    (Boolean.TRUE.equals(wiValueHolder.getFieldValue(MovesField.WI_EC_STATE_DISPATCH)) ||
                            Boolean.TRUE.equals(wiValueHolder.getFieldValue(MovesField.WI_EC_STATE_ITV_DISPATCH)))) {
            return true;
        }

        return false;
    }

    /**
     * True only for a unit visit position whose next work-instruction holder is present.
     */
    public boolean isUfvPlanned() {
        return ((_pos.isUfv() && _nextWiValueHolder != null));
    }

    /**
     * Adds all details unless overridden to remove them
     */
    void addStandardDetails() {
        // Fixed order: pod, equipment type, height, gross weight with argument 0 and occupancy,
        // followed by the planning, category and special groups.
        _renderer.addPod(this);
        _renderer.addEqtypeId(this);
        _renderer.addHeightIcon(this);
        _renderer.addGrossWt(this, 0);
        _renderer.addMultiOccupancyIndicator(this);
        addStandardPlanningDetails();
        addStandardCategoryDetails();
        addStandardSpecialDetails();
    }

    /**
     * Prefix followed by the equipment numbers. The equipment-id and sequence variants call this.
     */
    void addStandardContainerIdDetails() {
        _renderer.addPrefix(this);
        _renderer.addEqNumbers(this);
    }

    void addStandardPlanningDetails() {
        _renderer.addPlanIndicatorIcon(this);
        _renderer.addPlanTriangle(this);
    }

    void addStandardCategoryDetails() {
        _renderer.addStopIcon(this);
        _renderer.addCategoryIcon(this);
    }

    /**
     * Shared by the standard, equipment-id and sequence variants. ScanSlotIcon repeats part of
     * this group but adds no bundle status or freight kind.
     */
    void addStandardSpecialDetails() {
        _renderer.addBundleStatus(this);
        _renderer.addMtyStatus(this);
        _renderer.addFreightKindIcon(this);
        _renderer.addSpecialStowIcon(this);
        _renderer.addOogIcon(this);
        _renderer.addHazardousIcon(this);
        _renderer.addReeferIcon(this);
        _renderer.addSepcialAttributeElementIfExists(this);
    }

    /**
     * Within these files, only MultiSlotIcon calls this. Gross weight is added here with argument
     * 1, as in EqIdSlotIcon.
     */
    void addMultiLiftDetails() {
        _renderer.addMultiLiftEqypeId(this);
        _renderer.addMultiLiftCategoryIcon(this);
        _renderer.addMultiLiftIcon(this);
        _renderer.addYardPosition(this);
        _renderer.addGrossWt(this, 1);
    }

    /**
     * Accessors return values captured at construction, so none of them triggers a facade lookup.
     */
    public ValueObject getPosVAO() {
        return _posVAO;
    }

    public IPositionable getPositionable() {
        return _pos;
    }

    public Rectangle getRectangle() { return _slotRec; }

    public MetafieldId getDisplayByField() {
        return _displayByField;
    }

    public ValueHolder getNextWiValueHolder() {
        return _nextWiValueHolder;
    }

    public String getPrevWiPosSlot() {
        return _prevWiPosSlot;
    }

    public TimeFrame getTimeFrame() {
        return _timeFrame;
    }

    public int getOccupantCount() {
       return _occupantCount;
    }



}
