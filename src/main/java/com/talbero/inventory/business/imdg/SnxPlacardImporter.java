/*
 * Imports one SNX placard element, keyed by its required placard-text. When no placard has that
 * text, a new Placard is created; otherwise the existing one gets its explanation and min-wt-kg
 * updated from the element. Custom flex fields are applied in both cases.
 */
package com.talbero.inventory.business.imdg;

import com.talbero.argo.business.snx.AbstractSnxEntityImporter;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;

import org.jdom.Element;

/**
 * Creates an instance of the Placard
 *
 */
public class SnxPlacardImporter extends AbstractSnxEntityImporter implements SnxPlacardBase
{
    public void parseElement(Element inElement) throws BizViolation
	{ 
		recordIdentifier(inElement, "placard-text");
		String text = getRequiredAttributeStringValue(inElement,"placard-text");
        Placard placard = Placard.findPlacard(text);
        boolean isCreating = (placard == null); 
        if(isCreating)
        {
			// On create, a missing explanation or min-wt-kg is passed to createPlacard as null.
			String explanation = getOptionalAttributeString(inElement, "explanation", null);
            Double miniumWeight = (Double) getOptionalAttributeValue(inElement, "min-wt-kg", Double.class, null);
            placard = Placard.createPlacard(text, explanation,miniumWeight  );
        }
        else
        {
            setOptionalStringProperty(inElement, "explanation", placard, InventoryField.PLACARD_FURTHER_EXPLANATION);
            setOptionalProperty(inElement, "min-wt-kg", placard, InventoryField.PLACARD_MIN_WT_KG);
        }
        parseCustomDynamicFlexFields(placard, inElement);
    }
}
