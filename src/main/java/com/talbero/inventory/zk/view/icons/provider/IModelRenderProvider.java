/*
 * Declares the calls a renderer accepts while it builds a slot icon's element. Every method except
 * the last three takes the SlotIcon being drawn; addGrossWt also takes a line number.
 */
package com.talbero.inventory.zk.view.icons.provider;

import com.talbero.inventory.zk.view.icons.SlotIcon;

/**
 * Draws the parts of a slot icon (unit shape, ids, status icons) into the element of the view it renders for.
 */
public interface IModelRenderProvider {

    void addBundleStatus(SlotIcon inIcon);

    void addCategoryIcon(SlotIcon inIcon);

    void addEqNumbers(SlotIcon inIcon);

    void addEqtypeId(SlotIcon inIcon);

    void addFreightKindIcon(SlotIcon inIcon);

    void addHazardousIcon(SlotIcon inIcon);

    void addHeightIcon(SlotIcon inIcon);

    void addLength(SlotIcon inIcon);

    void addMtyStatus(SlotIcon inIcon);

    void addMultiLiftCategoryIcon(SlotIcon inIcon);

    void addMultiLiftEqypeId(SlotIcon inIcon);

    void addMultiLiftIcon(SlotIcon inIcon);

    void addMultiOccupancyIndicator(SlotIcon inIcon);

    void addOogIcon(SlotIcon inIcon);

    void addPlanIndicatorIcon(SlotIcon inIcon);

    void addPlanTriangle(SlotIcon inIcon);

    void addPod(SlotIcon inIcon);

    void addPrefix(SlotIcon inIcon);

    void addReeferIcon(SlotIcon inIcon);

    void addSepcialAttributeElementIfExists(SlotIcon inIcon);

    void addSequence(SlotIcon inIcon);

    void addSpecialStowIcon(SlotIcon inIcon);

    void addStopIcon(SlotIcon inIcon);

    void addYardPosition(SlotIcon inIcon);

    /**
     * Provides a second way to create the unit element, next to createUnitElement below.
     */
    void createHangingUnitElement(SlotIcon inIcon);

    void createUnitElement(SlotIcon inIcon);

    void setDisplayColor(SlotIcon inIcon);

    /**
     * The int chooses the line the gross weight is written on, which is the only extra argument in
     * the interface.
     */
    void addGrossWt(SlotIcon inIcon, int inLine);

    /**
     * Declared as Object, so callers have to cast the element to the view's own type.
     */
    Object getUnitElement();

    /**
     * Takes only a flag, not the icon, so it works on the element this provider already holds.
     */
    void setShapeSelected(boolean inIsSelected);

    /**
     * Sets a named attribute on the held unit element from two strings, with no icon argument.
     */
    void setUnitElementAttribute(String inName, String inValue);
}
