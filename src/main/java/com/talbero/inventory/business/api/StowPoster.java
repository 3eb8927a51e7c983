/*
 * Declares finding or creating a Unit from a stow plan XmlObject for a carrier visit, within an
 * EDI posting context. Two overloads are offered, and both can throw BizViolation.
 */
package com.talbero.inventory.business.api;

import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.Unit;

import org.apache.xmlbeans.XmlObject;

public interface StowPoster {
    public static final String BEAN_ID = "stowPoster";

    public Unit findOrCreateUnitFromStowplanBean(
            EdiPostingContext inEdiPostingContext, XmlObject inStowPlanBean, CarrierVisit inCarrierVisit)
            throws BizViolation;
    /**
     * Same as the overload above, with an added flag that asks for extra validation.
     */
    public Unit findOrCreateUnitFromStowplanBean(
            EdiPostingContext inEdiPostingContext, XmlObject inStowPlanBean, CarrierVisit inCarrierVisit, boolean inDoExtraValidation)
            throws BizViolation;
}
