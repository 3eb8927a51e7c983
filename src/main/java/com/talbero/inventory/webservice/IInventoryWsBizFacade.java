/*
 * Declares the business-side counterparts of the host operations, plus helpers used when applying
 * entity updates. The five operation methods take a UserContext instead of scope ids, take the
 * response bean as an argument, return a MessageCollector, and are the only methods that declare
 * BizViolation. The helpers instead take a MessageCollector argument, and their types chain
 * together: the flag type found by id is what recordFlagToLogicalEntity takes, a parsed IEvent is
 * what recordEvent takes, and the lookups return Serializable gkeys, the same type those record
 * methods accept as the logical entity gkey.
 */
package com.talbero.inventory.webservice;

import com.talbero.argo.business.api.IEvent;
import com.talbero.argo.business.api.IFlagType;
import com.talbero.argo.business.atoms.FlagActionEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.webservice.utils.EntityUpdateWebserviceMessage;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.webservice.types.v1_0.EquipmentInquiryByBillOfLadingResponseWsType;
import com.talbero.inventory.webservice.types.v1_0.EquipmentInquiryResponseWsType;
import com.talbero.inventory.webservice.types.v1_0.ProposePaidThruDayResponseWsType;
import com.talbero.inventory.webservice.types.v1_0.UpdatePaidThruDayResponseWsType;
import org.jdom.Element;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

public interface IInventoryWsBizFacade {

    MessageCollector equipmentInquiry(UserContext inUserContext, String inEqId, EquipmentInquiryResponseWsType inOutResponse) throws BizViolation;

    MessageCollector updatePaidThruDay(UserContext inUserContext, String inEqId, String inChargeFor, String inPaidThruDay, Long inExtractGkey, UpdatePaidThruDayResponseWsType inOutResponse) throws BizViolation;

    MessageCollector proposePaidThruDay(UserContext inUserContext, String inEqId, String inChargeFor, String inPaidThruDay, String inProposedStartDate, Long inExtractGkey, ProposePaidThruDayResponseWsType inOutResponse) throws BizViolation;

    /**
     * Differs from the overload above only by the trailing guarantee flag, matching the two
     * proposePaidThruDay overloads of the host services.
     */
    MessageCollector proposePaidThruDay(UserContext inUserContext, String inEqId, String inChargeFor, String inPaidThruDay, String inProposedStartDate, Long inExtractGkey, ProposePaidThruDayResponseWsType inOutResponse, boolean inIsGuaranteeChargeable) throws BizViolation;

    IFlagType findHoldPermissionById(UserContext inUserContext, MessageCollector inOutMessageCollector, String inHoldPermId);

    String recordFlagToLogicalEntity(UserContext inUserContext, MessageCollector inOutMessageCollector, EntityUpdateWebserviceMessage inOutMessage, Serializable inLogicalEntityGkey, LogicalEntityEnum inLogicalEntityType, IFlagType inFlagType, FlagActionEnum inAction, String inRefId, String inNote);

    /**
     * Besides the verified properties, the unit visit gkey, the update message and the event
     * element, this also takes a facade of this same interface type as an argument.
     */
    void applyIcuProperties(UserContext inUserContext, MessageCollector inOutMessageCollector, Collection inVerifiedProps, IInventoryWsBizFacade inInvWsFacade, Serializable inUfvGkey, EntityUpdateWebserviceMessage inOutUpdateMessage, Element inEvent);

    /**
     * Returns a raw Collection, the same raw type that applyIcuProperties accepts as its verified
     * properties.
     */
    Collection validateAndPopulateProperties(UserContext inUserContext, List inPropertyElements, EntityUpdateWebserviceMessage inOutMessage, MessageCollector inOutMessageCollector);

    Serializable findEquipmentLogicalEntity(UserContext inUserContext, MessageCollector inOutMessageCollector, String inEquipmentClassName, String inEquipId);

    Serializable findUnitGkeyForUfv(UserContext inUserContext, MessageCollector inOutMessageCollector, Serializable inUfvGkey);

    IEvent parseEventElement(UserContext inUserContext, MessageCollector inOutMessageCollector, Element inEventElement);

    void recordEvent(UserContext inUserContext, MessageCollector inOutMessageCollector, IEvent inEvent, LogicalEntityEnum inLogicalEntityType, Serializable inLogicalEntityGkey);

    /**
     * InventoryWebServiceUtils has a static method of the same name, which the reefer-monitoring
     * handler calls with false for its boolean argument.
     */
    Serializable findUfvGkeyFromUnitIdentityElement(UserContext inUserContext, MessageCollector inOutMessageCollector, Element inUnitIdentityElement, boolean inCreateUnitIfNotFound, EntityUpdateWebserviceMessage inOutMessage);

    MessageCollector equipmentInquiryByBillOfLading(UserContext inUserContext, String inBillId, EquipmentInquiryByBillOfLadingResponseWsType inOutResponse) throws BizViolation;
}
