/*
 * Copies the hazard-item-placard children of an SNX element onto a HazardItem. Each child becomes
 * a new HazardItemPlacard, which is attached to the item before its optional description and
 * placard text are set. Only parseHazardItemPlacardElement does this work; the generic
 * parseElement entry point refuses all calls.
 */
package com.talbero.inventory.business.imdg;

import com.talbero.argo.business.snx.AbstractSnxEntityImporter;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;

import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * It Parses the SNX Hazard item placards to the domain Objects
 */
public class SnxHazardItemPlacardParser  extends AbstractSnxEntityImporter{
    public void parseHazardItemPlacardElement(Element inElement, HazardItem inHazardItem) throws BizViolation
    {
        List hazPlacardList = inElement.getChildren("hazard-item-placard", inElement.getNamespace());
        for (Iterator itr = hazPlacardList.iterator(); itr.hasNext();)
        {
            Element hzrdiPlacardElement = (Element)itr.next();
            HazardItemPlacard hzrdiplacard = new HazardItemPlacard();
            // The placard is attached before its properties are filled in. If the required
            // placard-text check below throws, the item already holds a partly filled placard.
            inHazardItem.addPlacard(hzrdiplacard);
            
            setOptionalStringProperty(hzrdiPlacardElement, "description", hzrdiplacard, InventoryField.HZRDIP_DESCRIPTION);
            
            Element placardElement = getOptionalChildElement(hzrdiPlacardElement, "placard");
            if (placardElement != null) 
            {
                // placard-text is required only when a placard child is present. Without that
                // child, the placard field stays unset.
                setRequiredProperty(placardElement, "placard-text", hzrdiplacard, InventoryField.HZRDIP_PLACARD);
            }
        }

    }

    public void parseElement(Element inElement) throws BizViolation
    {
        throw new UnsupportedOperationException("use parseHazardItemPlacardElement");
    } 
}
