package com.talbero.inventory.business;

import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.util.BizViolation;

/** 
 *  Business Facade base interface for Mobile Yard use-cases.
 *
 */
public interface MobileYardInventoryFacade {

    /**
     * Bean id for this facade. Lookups by this string depend on it staying unchanged, so it must
     * match the name the bean is registered under.
     */
    public static final String BEAN_ID = "mobileYardInventoryFacade";

    /**
     * Updates Grounded Yard inventory
     *
     * @param inRequest BizRequest
     * @param inResponse BizResponse
     * @throws BizViolation
     */
    void updateGroundedInventory(BizRequest inRequest, BizResponse inResponse) throws BizViolation;

    /**
     * Updates WheelyBlock Yard inventory
     *
     * @param inRequest BizRequest
     * @param inResponse BizResponse
     * @throws BizViolation
     */
    void updateWheeledInventory(BizRequest inRequest, BizResponse inResponse) throws BizViolation;

    /**
     * Updates yard unit inventory
     * @param inRequest
     * @param inResponse
     * @throws BizViolation
     */
    void updateYardUnitInventory(BizRequest inRequest, BizResponse inResponse) throws BizViolation;

}
