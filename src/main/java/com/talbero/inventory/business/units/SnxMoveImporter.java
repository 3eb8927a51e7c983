/*
 * Applies one unit move described by an SNX element. It finds the unit facility visit from the
 * required unit-identity child. It parses the required to-position against the thread's default
 * yard, using the visit's actual inbound and outbound carrier visits and its basic length. It then
 * optionally builds move details stamped with the current time and hands both to ufv.move. When an
 * active unit is being moved onto a truck, it first rejects generic truck visits and brings a
 * created or inbound truck visit to the facility.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.snx.ISnxPositionParser;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;

import org.jdom.Element;
import org.jdom.Namespace;

public class SnxMoveImporter  extends AbstractSnxInventoryEntityImporter {

    private static final String UNIT_IDENTITY = "unit-identity";
    private static final String TO_POSITION = "to-position";
    private static final String ID = "id";
    private static final String MOVE_DETAILS = "move-details";


    /**
     * Children are looked up in the element's own namespace; a missing unit-identity or
     * to-position child raises a violation before anything is moved.
     */
    public void parseElement(Element inElement) throws BizViolation {
        Namespace ns = inElement.getNamespace();

        Element unitIdentityElement = inElement.getChild(UNIT_IDENTITY, ns);
        if(unitIdentityElement == null) {throw genericViolation("no unit-identity element");}
        recordIdentifier(unitIdentityElement, ID);

        final UnitFacilityVisit ufv = SnxUnitFinder.findUfvFromUnitIdentityElement(unitIdentityElement, false);

        Element positionElement = inElement.getChild(TO_POSITION, ns);
        if(positionElement == null) {throw genericViolation("no to-position element");}

        Yard yard = ContextHelper.getThreadDefaultYard();
        // The position parser is fetched from Roastery as the bean named "snxPositionParser" on
        // every call.
        ISnxPositionParser parser = (ISnxPositionParser) Roastery.getBean("snxPositionParser");
        LocPosition position = parser.parsePositionElement(
                positionElement, yard, ufv.getUfvActualIbCv(), ufv.getUfvObCv(), ufv.getBasicLength());



        MoveInfoBean moveInfo = null;
        Element moveDetailsElement = inElement.getChild(MOVE_DETAILS, ns);
        if (moveDetailsElement != null) {
            // moveInfo stays null when there is no move-details child, and ufv.move then receives
            // null.
            moveInfo = parseMoveDetailsElement(yard, moveDetailsElement, ArgoUtils.timeNow(), null);
        }

        // If the unit is active already and we are doing a load unit move -- normally this doesn't work, we check this here explicitly.
        if (UnitVisitStateEnum.ACTIVE.equals(ufv.getUfvVisitState()) &&
                LocTypeEnum.TRUCK.equals(position.getPosLocType())) {
            CarrierVisit cv = position.resolveOutboundCarrierVisit();
            // Don't allow generic truck visit. Because only generic truck visit does not have "location" attribute, but "location" is a mandatory parameter here.
            if (cv.isGenericCv()) {
                throw genericViolation("no location attribute, cannot load to a generic truck visit!");
            }
            // Only visits in the CREATED or INBOUND phase are arrived; a truck visit in any other
            // phase is left as it is.
            CarrierVisitPhaseEnum phase = cv.getCvVisitPhase();
            if (CarrierVisitPhaseEnum.CREATED.equals(phase) || CarrierVisitPhaseEnum.INBOUND.equals(phase)) {
                cv.arriveToFacility(null);
            }
        }

        // The move runs after the truck check, so a load onto a CREATED or INBOUND truck visit
        // finds that visit already arrived.
        ufv.move(position, moveInfo);

    }

    /**
     * Reads an attribute in the given namespace; JDOM returns null when the attribute is absent.
     */
    private static String getAttributeStrValue(Element inMoveDetailsElement, String inAttrName, Namespace inNs) {
        return inMoveDetailsElement.getAttributeValue(inAttrName, inNs);
    }
}
