/*
 * Builds or updates a HazardousGoods entity from one SNX hazardous-goods element, reversing
 * SnxHazardousGoodsExporter. parseElement checks the attributes of the hazard child and gets its
 * placard through createPlacard, which finds the placard or creates it. It then saves the goods
 * and creates a SubsidiaryRisk, linked to those goods, for each risks child.
 */
package com.talbero.inventory.business.imdg;

import com.talbero.argo.business.snx.AbstractSnxEntityImporter;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.atoms.HazardsNumberTypeEnum;

import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.Namespace;
import org.jetbrains.annotations.Nullable;

/**
 * Creates an instance of the HazardousGoods
 */
public class SnxHazardousGoodsImporter extends AbstractSnxEntityImporter implements SnxHazardousGoodsBase
{
    public void parseElement(Element inHzGoodsElement) throws BizViolation
    {
        Namespace ns = inHzGoodsElement.getNamespace();
        // Hazards - start
        Element hazardElement = getRequiredChildElement(inHzGoodsElement, "hazard");

        // Records un as this element's identifier before any of the checks below can fail.
        recordIdentifier(hazardElement, "un");
        String un =  getRequiredAttributeStringValue(hazardElement, "un");
        // A UN value longer than four characters is rejected: for example "12345" fails while
        // "1158" passes. Shorter values are accepted.
        if(un.length() > 4){
            throw genericViolation("The entered value \"" + un + "\" is not allowed for \"" + "un" + "\". The maximum length for this field is 4.");
        }
        String imdgClass = getRequiredAttributeStringValue(hazardElement, "imdg");
        ImdgClass imdgClassEnum = ImdgClass.getEnum(imdgClass);
        // An unknown class string gives null here, and the import stops with a violation instead
        // of storing a null class.
        if (imdgClassEnum == null) {
            throw genericViolation("Invalid IMDG class " + imdgClass);
        }
        String       psn = getRequiredAttributeStringValue(hazardElement, "proper-name");

        Boolean placardOptional = (Boolean) getOptionalAttributeValue(hazardElement, "placard-optional", Boolean.class, null);

        Placard placard = createPlacard(hazardElement, ns);

        // haz-nbr-type is optional and defaults to the key of HazardsNumberTypeEnum.UN.
        String hazNbrType = hazardElement.getAttributeValue("haz-nbr-type", ns, HazardsNumberTypeEnum.UN.getKey());
        HazardsNumberTypeEnum hazNumberType = HazardsNumberTypeEnum.getEnum(hazNbrType);

        // The goods are created or updated before the loop, because each subsidiary risk below is
        // tied to hzGoods.
        HazardousGoods hzGoods = HazardousGoods.createOrUpdateHazardousGoods(psn, un, imdgClassEnum, placard, placardOptional, hazNumberType);

        //Subsidiary Risks
        List<Element> risksList = hazardElement.getChildren(E_RISKS, ns);
        for (Iterator<Element> iterator = risksList.iterator(); iterator.hasNext(); ) {
            Element riskElement = iterator.next();
            // Here the attribute reader converts the risk class itself, whereas the hazard's imdg
            // string is checked by hand above.
            ImdgClass subRisk = (ImdgClass)getRequiredAttributeValue(riskElement, A_RISK, ImdgClass.class);

            Boolean riskPlacardOptional = (Boolean) getOptionalAttributeValue(riskElement, A_PLACARD_OPTIONAL, Boolean.class, null);
            Placard  riskPlacard = createPlacard(riskElement, ns);

            SubsidiaryRisk.createSubsidiaryRisks(subRisk, hzGoods, riskPlacard, riskPlacardOptional);
        }
    }

    /**
     * Returns null when there is no hazard-item-placards child. When that child exists, the nested
     * hazard-item-placard, placard and placard-text are all required. Unknown text creates a new
     * Placard that uses the text as its explanation too and has no minimum weight.
     */
    @Nullable
    private Placard createPlacard(Element inElement, Namespace inNs) throws BizViolation {
        Element hzItemPlacardsElement = getOptionalChildElement(inElement, "hazard-item-placards");
        Placard placard = null;
        if (hzItemPlacardsElement != null) {
            Element hzItemPlacardElement = getRequiredChildElement(hzItemPlacardsElement, "hazard-item-placard");
            Element placardElement = getRequiredChildElement(hzItemPlacardElement, E_PLACARD);
            String placardText = getRequiredAttributeStringValue(placardElement, "placard-text");
            placard = Placard.findPlacard(placardText);
            if (placard == null) {
                placard = Placard.createPlacard(placardText, placardText, null);
            }
        }
        return(placard);
    }
}
