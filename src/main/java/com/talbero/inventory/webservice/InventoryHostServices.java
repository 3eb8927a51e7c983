/*
 * Web service endpoints for equipment inquiry, by equipment id or by bill of lading, and for
 * updating or proposing paid-thru days. Each endpoint builds a user context scoped to the
 * operator, complex, facility and yard ids supplied by the caller. It then delegates to the
 * inventory facade bean and maps the facade's message collector into the response's
 * common-response section. getWSUserContext resolves the ids in a persistence transaction and
 * passes data through two instance fields, which each call overwrites. The inquiries catch only
 * business violations, while the paid-thru-day methods turn any exception into response messages.
 */
package com.talbero.inventory.webservice;

import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Operator;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.framework.webservice.AbstractWebservice;
import com.talbero.inventory.webservice.types.v1_0.EquipmentInquiryByBillOfLadingResponseWsType;
import com.talbero.inventory.webservice.types.v1_0.EquipmentInquiryResponseWsType;
import com.talbero.inventory.webservice.types.v1_0.ProposePaidThruDayResponseWsType;
import com.talbero.inventory.webservice.types.v1_0.ScopeCoordinateIdsWsType;
import com.talbero.inventory.webservice.types.v1_0.UpdatePaidThruDayResponseWsType;
import com.talbero.inventory.webservice.utils.InventoryWebServiceUtils;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * WS Service for equipment inquiries and for updating and proposing paid-thru-days
 */
public class InventoryHostServices extends AbstractWebservice implements IInventoryHostServices {

    /**
     * This field is set inside the persistence callback and read right after it to build the
     * scoped context.
     */
    private ScopeCoordinates _scopeCoordinates;
    /**
     * This field holds the latest caller scope ids, so that the anonymous callback in
     * getWSUserContext can read them.
     */
    private ScopeCoordinateIdsWsType _wsScopeCoordinates;

  /**
   * Equipment inquiry for the given equipment id
   * @param inScopeCoordinateIds
   * @param inEqId
   * @return EquipmentInquiryResponseWsType
   */
  @Override
  public EquipmentInquiryResponseWsType equipmentInquiry(ScopeCoordinateIdsWsType inScopeCoordinateIds, String inEqId) {

        EquipmentInquiryResponseWsType response = new EquipmentInquiryResponseWsType();
        //setting usercontext
        UserContext userContext = getWSUserContext(inScopeCoordinateIds);

        try {
          IInventoryWsBizFacade inventoryFacadeWs = (IInventoryWsBizFacade)PortalApplicationContext.getBean("inventoryWsBizFacade");
          // The facade fills the response in place and returns the collector whose messages become
          // the common response.
          MessageCollector messageCollector = inventoryFacadeWs.equipmentInquiry(userContext, inEqId, response);
          response.setCommonResponse(InventoryWebServiceUtils.mapMessageCollector2Schema(messageCollector, userContext));

        } catch (BizViolation bv) {
          // A fresh collector carries only the violation. Exceptions that are not BizViolation are
          // not caught and propagate.
          MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
          messageCollector.registerExceptions(bv);
          response.setCommonResponse(InventoryWebServiceUtils.mapMessageCollector2Schema(messageCollector, userContext));

        }

      return response;
  }

  /**
   * Chargeable units - PTD Updating Webservice caller
   * @param inScopeCoordinateIds
   * @param inEqId
   * @param inChargeFor
   * @param inPtdDate
   * @param inExtractGkey
   * @return UpdatePaidThruDayResponseWsType, or null if no equipment id is given
   */
  @Override
  @Nullable
  public UpdatePaidThruDayResponseWsType updatePaidThruDay(ScopeCoordinateIdsWsType inScopeCoordinateIds, String inEqId, String inChargeFor, String inPtdDate, Long inExtractGkey) {
    try {
      // A null equipment id gives the caller null. Any exception during the update is registered
      // as messages in the returned response.
      if (inEqId == null) {
        return null;
      }
      IInventoryWsBizFacade bizFacade = (IInventoryWsBizFacade) PortalApplicationContext.getBean("inventoryWsBizFacade");
      UpdatePaidThruDayResponseWsType inOutResponse = new UpdatePaidThruDayResponseWsType();
      // The scoped context is rebuilt separately for the facade call and for the message mapping,
      // and each call repeats the scope lookup.
      MessageCollector messages = bizFacade.updatePaidThruDay(getWSUserContext(inScopeCoordinateIds), inEqId, inChargeFor, inPtdDate, inExtractGkey, inOutResponse);
      inOutResponse.setCommonResponse(InventoryWebServiceUtils.mapMessageCollector2Schema(messages, getWSUserContext(inScopeCoordinateIds)));
      return inOutResponse;
    } catch (Exception e) {
      UpdatePaidThruDayResponseWsType errorResponse = new UpdatePaidThruDayResponseWsType();
      MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
      messageCollector.registerExceptions(e);
      // The error path maps with the service's base context instead of the scoped one, since the
      // failure may have come from the scope lookup itself.
      errorResponse.setCommonResponse(InventoryWebServiceUtils.mapMessageCollector2Schema(messageCollector, getUserContext()));
      return errorResponse;
    }
  }

  /**
   * Web service caller for estimating storage ptd, without charging the guarantee
   *
   * @param inScopeCoordinateIds
   * @param inEqId
   * @param inChargeFor
   * @param inPtdDate
   * @param inProposedStartDay
   * @param inExtractGkey
   * @return ProposePaidThruDayResponseWsType
   */
  @Override
  @Nullable
  public ProposePaidThruDayResponseWsType proposePaidThruDay(ScopeCoordinateIdsWsType inScopeCoordinateIds, String inEqId, String inChargeFor, String inPtdDate, String inProposedStartDay, Long inExtractGkey) {

    // This overload keeps the guarantee out of the charge by passing false.
    return proposePaidThruDay(inScopeCoordinateIds, inEqId, inChargeFor, inPtdDate, inProposedStartDay, inExtractGkey, false);
  }

  @Override
  @Nullable
  public ProposePaidThruDayResponseWsType proposePaidThruDay(ScopeCoordinateIdsWsType inScopeCoordinateIds, String inEqId, String inChargeFor, String inPtdDate, String inProposedStartDay, Long inExtractGkey, boolean inIsGuaranteeChargeable) {
    // The response and context are created before the try, so scope lookup failures propagate.
    // Later failures are registered in a fresh collector and returned in the response, as in
    // updatePaidThruDay. A null equipment id still returns null.
    ProposePaidThruDayResponseWsType inOutResponse = new ProposePaidThruDayResponseWsType();
    UserContext userContext = getWSUserContext(inScopeCoordinateIds);
    try {
      if (inEqId == null) {
        return null;
      }
      IInventoryWsBizFacade bizFacade = (IInventoryWsBizFacade)PortalApplicationContext.getBean("inventoryWsBizFacade");


      // The context is rebuilt here instead of reusing userContext, which repeats the scope
      // lookup.
      MessageCollector messages = bizFacade.proposePaidThruDay(getWSUserContext(inScopeCoordinateIds), inEqId, inChargeFor, inPtdDate, inProposedStartDay, inExtractGkey, inOutResponse, inIsGuaranteeChargeable);
      inOutResponse.setCommonResponse(InventoryWebServiceUtils.mapMessageCollector2Schema(messages, getWSUserContext(inScopeCoordinateIds)));

    } catch (Exception e) {
      MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
      messageCollector.registerExceptions(e);
      inOutResponse.setCommonResponse(InventoryWebServiceUtils.mapMessageCollector2Schema(messageCollector, userContext));

    }
    // A null equipment id never gets here, because that case returned null inside the try.
    return inOutResponse;
  }

  /**
   * Equipment inquiry for the given bill of lading
   *
   * @param inScopeCoordinateIds
   * @param inBillId             - Bill gkey or Bill Number
   * @return EquipmentInquiryByBillOfLadingResponseWsType
   */
  @Override
  public EquipmentInquiryByBillOfLadingResponseWsType equipmentInquiryByBillOfLading(ScopeCoordinateIdsWsType inScopeCoordinateIds, String inBillId) {

    EquipmentInquiryByBillOfLadingResponseWsType response = new EquipmentInquiryByBillOfLadingResponseWsType();
    //setting usercontext
    UserContext userContext = getWSUserContext(inScopeCoordinateIds);

    try {
      IInventoryWsBizFacade inventoryFacadeWs = (IInventoryWsBizFacade) PortalApplicationContext.getBean("inventoryWsBizFacade");
      MessageCollector messageCollector = inventoryFacadeWs.equipmentInquiryByBillOfLading(userContext, inBillId, response);
      response.setCommonResponse(InventoryWebServiceUtils.mapMessageCollector2Schema(messageCollector, userContext));
    } catch (BizViolation bv) {
      MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
      messageCollector.registerExceptions(bv);
      response.setCommonResponse(InventoryWebServiceUtils.mapMessageCollector2Schema(messageCollector, userContext));
    }
    return response;
  }

  /**
   * To create userContext for building the required responses
   * @param inScopeCoordinates
   */
  private UserContext getWSUserContext(ScopeCoordinateIdsWsType inScopeCoordinates) {

    // The callback reads the ids from this field, so it has to be set before invoke runs.
    _wsScopeCoordinates = inScopeCoordinates;
    PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
    pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {

        // Each level is looked up only when its parent was found. For example, an unknown operator
        // id yields all four coordinates null, while a known operator and complex with an unknown
        // facility yields [operator key, complex key, null, null].
        Operator opr = Operator.findOperator(_wsScopeCoordinates.getOperatorId());
        Complex cpx = null;
        if(opr != null){
          cpx = Complex.findComplex(_wsScopeCoordinates.getComplexId(), opr);
        }
        Facility fcy = null;
        if(cpx != null){
          fcy = Facility.findFacility(_wsScopeCoordinates.getFacilityId(), cpx);
        }
        Yard yard = null;
        if(fcy != null){
          yard = Yard.findYard(_wsScopeCoordinates.getYardId(), fcy);
        }

        _scopeCoordinates = new ScopeCoordinates(new Serializable[]{opr != null ? opr.getPrimaryKey() : null, cpx != null  ? cpx.getPrimaryKey() : null, fcy != null ? fcy.getPrimaryKey() : null, yard != null ? yard.getPrimaryKey() : null});
      }
    });
    UserContext wsUser = getUserContext();
    // The result keeps the user key and id of the service's base user but takes the scope that was
    // just resolved.
    return UserContextUtils.createUserContext(wsUser.getUserKey(), wsUser.getUserId(), _scopeCoordinates);

  }

}
